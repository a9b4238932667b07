/*
 * Runnable that reports one user action (ok flag, song id, channel type, download flag) to the
 * button-click endpoint over the shared ServiceClient.clickConnection. It takes userId from the
 * stored user record and signs it with an MD5 over a fixed key, userId, OEM id, CLIENTVER and
 * osType. The request is guarded by a 30-second timer whose ButtonClickTimeout closes that
 * connection.
 */
package unnamed;

import java.io.InputStream;
import java.util.Timer;

final class ButtonClickTask implements Runnable {
	private final int okFlag;
	private final String songId;
	private final String channelType;
	private final int isDownload;

	ButtonClickTask(int ok, String songid, String channeltype, int isdownload) {
		this.okFlag = ok;
		this.songId = songid;
		this.channelType = channeltype;
		this.isDownload = isdownload;
	}

	public final void run() {
		final String rChannelLink = "http://3g.player.example/minidoor/CommonInterface/GetButtonClick.aspx?netver=23&userid=";
		String userInfo = ServiceClient.readRecord(0);
		String userId;
		try{
		userId = userInfo.substring(4,userInfo.indexOf("&D="));
		}catch(Exception e){
			userId = "";
		}
		Md5Hasher md5 = new Md5Hasher();
		StringBuffer params = new StringBuffer();
		// Unlike the other signed requests, idUser is part of neither this hash nor the URL.
		params.append("SIGN_SALT_PLACEHOLDER23").append(userId).append(
				ServiceClient.getOemId()).append(ServiceClient.CLIENTVER).append(ServiceClient.osType);
		String sign = md5.hash(params.toString());
		String param = rChannelLink + userId + "&model=" + ServiceClient.model
				+ "&ver=" + ServiceClient.CLIENTVER + "&oemid=" + ServiceClient.getOemId()
				+ "&os=" + ServiceClient.osType + "&MD5=" + sign + "&ok="
				+ okFlag + "&Songid=" + songId + "&ChannelType=" + channelType
				+ "&IsDownload=" + isDownload;
		// Lowercasing covers the whole URL, including songId and channelType, and happens after
		// the hash is computed.
		param = param.toLowerCase();
		Timer timer = new Timer();
		try {
			timer.schedule(new ButtonClickTimeout(this), 30 * 1000);
			// Nothing is read from the returned stream, and every exit path cancels the timer.
			InputStream is = ServiceClient.clickConnection.open(param,
					null, AppConfig.connectionMode);
			if (is == null) {
				timer.cancel();
				return;
			}
			timer.cancel();
		} catch (Exception e) {
			timer.cancel();
		}
	}
}
