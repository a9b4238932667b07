/*
 * Reads stored record 0 and, when it exists, sends it with the OEM id and OS type as the query of
 * a statistics request, then drops the response.
 */
package unnamed;

/**
 * 广告统计：把用户信息报给 ad.player.example/adstats.aspx，应答不用
 */
final class AdStatsTask implements Runnable {

    public final void run() {
        String info = ServiceClient.readRecord(0);
        // With no stored record there is nothing to report, so no request is made.
        if (info == null) {
            return;
        }
        HttpLoader loader = new HttpLoader();
        loader.download("http://ad.player.example/adstats.aspx?" + info + "&o="
                + ServiceClient.getOemId() + "&os=" + ServiceClient.osType, AppConfig.connectionMode);
        loader.release();
    }
}
