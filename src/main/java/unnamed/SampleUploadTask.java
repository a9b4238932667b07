/*
 * Posts the stored user-info record as the request body to the sample address. It closes without
 * reading the reply and does nothing when no record is stored.
 */
package unnamed;

/**
 * 上传用户信息样本（POST 到 g.player.example/newmkg/sample.aspx），应答不用
 */
final class SampleUploadTask implements Runnable {

    public final void run() {
        String info = ServiceClient.readRecord(0);
        if (info == null) {
            return;
        }
        HttpLoader loader = new HttpLoader();
        // getBytes() uses the platform's default encoding.
        loader.open("http://g.player.example/newmkg/sample.aspx?os=" + ServiceClient.osType,
                info.getBytes(), AppConfig.connectionMode);
        loader.close();
    }
}
