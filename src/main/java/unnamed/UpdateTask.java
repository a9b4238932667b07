/*
 * Runnable that asks the update endpoint whether a newer client exists and applies the answer. It
 * sets AppConfig.updateRunning, makes sure a user record exists, and builds a signed, lowercased
 * request URL. That URL is read through ServiceClient.updateConnection under a 30-second
 * UpdateTimeout. A parsed ClientUpdateInfo supplies idUser and hosts to ServiceClient and selects
 * a forced update, an optional update, a no-update notice or a server message. Any failure shows
 * message 15, and updateRunning is cleared on each exit path.
 */
package unnamed;

import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

final class UpdateTask implements Runnable {
	private final int appVersion;
    private final boolean skipTimeSync;

    UpdateTask(int version, boolean skipTimeSync) {
        this.appVersion = version;
        this.skipTimeSync = skipTimeSync;
    }

    public final void run() {
        AppConfig.updateRunning = true;
        String param = "";
        Md5Hasher md5Hash = new Md5Hasher();
        String userInfo = ServiceClient.readRecord(0);
        // On the first run there is no record yet; saveUserInfo writes one so userId can be sliced
        // from the UID= prefix below.
        if (userInfo == null) {
            // 还没有用户信息：先生成并保存
            ServiceClient.saveUserInfo(0);
            userInfo = ServiceClient.readRecord(0);
        }
        String userId;
        try{
        userId = userInfo.substring(4,userInfo.indexOf("&D="));
        }catch(Exception e){
        	userId = "";
        }
        String sign = md5Hash.hash("SIGN_SALT_PLACEHOLDER23" + userId
                + ServiceClient.getOemId() + appVersion + ServiceClient.osType + (ServiceClient
                .getIdUser() != null ? ServiceClient.getIdUser() : "").toLowerCase());
        // appVersion is both hashed and sent as ver; ddnew reports fullscreenFlag as 1 or 0 before
        // the date step may clear it.
        String url = "http://g.player.example/newmkg/update.aspx?"
                + "netver=" + ServiceClient.NETVER + "&model="
                + ServiceClient.model + "&userid=" + userId + "&oemid="
                + ServiceClient.getOemId() + "&ver=" + appVersion + "&os=" + ServiceClient.osType
                + (ServiceClient.getIdUser() != null ? ("&IdUser=" + ServiceClient.getIdUser())
                        : "")
                + "&MD5=" + sign + "&ipaddr=x"
                + "&ddnew=" + (AppConfig.fullscreenFlag ? 1 : 0);

        param = url.toLowerCase();
        ClientUpdateParser parser = new ClientUpdateParser();
        InputStream is;
        Notifier.show(AppConfig.messages[14]);
        Timer timer = new Timer();
        try {
            // The timer closes updateConnection after 30 seconds; every path below cancels it once
            // the request returns or fails.
            timer.schedule(new UpdateTimeout(this), 30 * 1000);
            is = ServiceClient.updateConnection.open(param, null, AppConfig.connectionMode);
            if (is == null) {
                timer.cancel();
                Notifier.show(AppConfig.messages[15]);
                AppConfig.updateRunning = false;
                return;
            }
            parser.parse(is);
            timer.cancel();
            ClientUpdateInfo info = parser.getResult();
            if (info != null) {
                // These run before the type switch, so later URL builders sign with the returned
                // idUser and use the returned hosts whatever the outcome.
                ServiceClient.setIdUser(info.getIdUser());
                ServiceClient.setImageHost(info.getImageHost());
                ServiceClient.setKrcHost(info.getKrcHost());
                // Type 2 marks the update forced and type 0 leaves it optional; both store the
                // link and push popup 17. Type 1 shows message 16, and any other type shows the
                // server's own message.
                switch (info.getType()) {
                    case 2:
                        AppConfig.updateForced = true;
                        AppConfig.updateUrl = info.getLink();
                        AppConfig.popups.pushFromTable(17);
                        break;
                    case 1:
                        Notifier.show(AppConfig.messages[16]);
                        break;
                    case 0:
                        AppConfig.updateUrl = info.getLink();
                        AppConfig.popups.pushFromTable(17);
                        break;
                    default:
                        Notifier.show(info.getMessage());
                }

                // When the task is started by startUpdate this flag is true and the block is
                // skipped. Otherwise today's local date, with Calendar's zero-based month, is
                // stored in Scheduler, fullscreenFlag is cleared, and the state is saved.
                if (!skipTimeSync) {
                    final TimeZone tz = TimeZone.getDefault();
                    final Calendar calendar = Calendar.getInstance(tz);
                    Scheduler.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    AppConfig.fullscreenFlag = false;
                    Scheduler.save();
                }
            } else {
                Notifier.show(AppConfig.messages[15]);
            }
        } catch (Exception e) {
            timer.cancel();
	        Notifier.show(AppConfig.messages[15]);
            AppConfig.updateRunning = false;
            return;
        }
        AppConfig.updateRunning = false;
    }
}
