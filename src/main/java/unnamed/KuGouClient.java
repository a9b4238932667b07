/*
 * Fetches an SMS ordering directive on a new thread and stores the parsed response in one of two
 * AppConfig fields. The ring flag, fixed at construction, chooses the field; only the two static
 * starters create instances.
 */
package unnamed;

import java.io.InputStream;

/**
 * 取短信订购指令的任务：startCyTask 取下载订购的指令
 * （AppConfig.activeDownload），startDaTask 取彩铃订购的指令（AppConfig.pendingDownload）。
 * 应答为 ResponseParser2 的格式：&lt;errcode val/&gt; &lt;directive&gt; &lt;port&gt; &lt;message&gt;
 */
public class KuGouClient implements Runnable {

    /** true 取彩铃指令 */
    private final boolean ring;

    private KuGouClient(boolean ring) {
        this.ring = ring;
    }

    public static void startCyTask() {
        new Thread(new KuGouClient(false)).start();
    }

    public static void startDaTask() {
        new Thread(new KuGouClient(true)).start();
    }

    public void run() {
        // A missing user id is sent as an empty parameter rather than the text null.
        String userId = ServiceClient.getUserId();
        String url = "http://3g.player.example/minidoor/CommonInterface/GetDirective.aspx?netver=23"
                + "&userid=" + (userId != null ? userId : "") + "&model=" + ServiceClient.model
                + "&ver=" + 29600 + "&oemid=" + ServiceClient.getOemId() + "&os=" + ServiceClient.osType
                + "&type=" + (ring ? "da" : "cy");
        HttpLoader loader = new HttpLoader();
        try {
            // The whole URL is lower-cased before sending, including parameter values such as the
            // model.
            InputStream in = loader.open(url.toLowerCase(), null, AppConfig.connectionMode);
            // When the request fails, the AppConfig field keeps its previous value.
            if (in != null) {
                ResponseParser2 parser = new ResponseParser2();
                parser.parse(in);
                if (ring) {
                    AppConfig.pendingDownload = parser.getResponse();
                } else {
                    AppConfig.activeDownload = parser.getResponse();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loader is closed after success or an exception alike; each run uses its own loader,
        // so parallel runs do not share a connection.
        loader.close();
    }
}
