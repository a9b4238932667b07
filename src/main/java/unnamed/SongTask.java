/*
 * Requests the song list with user id, model, version, OEM id, OS type and the encoded issue, over
 * the shared ServiceClient.clickConnection. On success, it writes the reply to songlist.xml and
 * stores today's date in the Scheduler as the issue, saving it at once. On failure, nothing is
 * written.
 */
package unnamed;

import java.util.Calendar;

/**
 * 取歌曲栏目（GetSongList.aspx，ItemParser 的格式），存到 KuGou/data/songlist.xml，
 * 并把今天的日期记为期号；用 ServiceClient.clickConnection 加载
 */
final class SongTask implements Runnable {

    private final String issue;

    SongTask(int version, String issue) {
        this.issue = issue;
    }

    public final void run() {
        String userId = ServiceClient.getUserId();
        String url = "http://3g.player.example/minidoor/CommonInterface/GetSongList.aspx?netver=23"
                + "&userid=" + (userId != null ? userId : "") + "&model=" + ServiceClient.model
                + "&ver=" + ServiceClient.CLIENTVER + "&oemid=" + ServiceClient.getOemId() + "&os="
                + ServiceClient.osType + "&issue=" + UrlEncoder.encode(issue, "UTF-8");
        HttpLoader loader = ServiceClient.clickConnection;
        // The whole URL is lowercased, including the encoded issue.
        loader.download(url.toLowerCase(), AppConfig.connectionMode);
        if (loader.isDownloaded()) {
            FileStore.write(AppConfig.rootDir + "KuGou/data/songlist.xml", loader.getData());
            Calendar cal = Calendar.getInstance();
            // Calendar months start at 0, hence the +1, giving an eight-digit year-month-day
            // number.
            Scheduler.setIssue("" + (cal.get(Calendar.YEAR) * 10000
                    + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH)));
            Scheduler.save();
        }
        // Released on success and on failure alike.
        loader.release();
    }
}
