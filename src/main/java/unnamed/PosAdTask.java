/*
 * Runnable that fetches the positional ad description and stores it in AppConfig.posAdInfo. It
 * signs userId, OEM id, CLIENTVER, osType and lowercased idUser with MD5 and builds a lowercased
 * URL. The request goes through its own HttpLoader, which is also handed to PosAdTimeout on a
 * 30-second timer.
 */
package unnamed;

import java.io.InputStream;
import java.util.Timer;

final class PosAdTask implements Runnable {
		public final void run() {
			String param = "";
			final String rChannelLinkTask1 = "http://3g.player.example/minidoor/CommonInterface/GetPosAd.aspx?netver=23&userid=";
			HttpLoader connection1 = new HttpLoader();
			String userInfo = ServiceClient.readRecord(0);
			String userId = null;
			try{
			userId = userInfo.substring(4,userInfo.indexOf("&D="));
			}catch(Exception e){
				userId = "";
			}
			Md5Hasher md5 = new Md5Hasher();
			StringBuffer params1 = new StringBuffer();
			// Unlike ButtonClickTask, the hash input ends with the lowercased idUser, or an empty
			// string when none is set.
			params1.append("SIGN_SALT_PLACEHOLDER23").append(userId)
					.append(ServiceClient.getOemId()).append(ServiceClient.CLIENTVER).append(
							ServiceClient.osType).append(
							(ServiceClient.getIdUser() != null ? ServiceClient
									.getIdUser() : "").toLowerCase());
			String sign = md5.hash(params1.toString());
			param = rChannelLinkTask1 + userId + "&model=" + ServiceClient.model
					+ "&ver=" + ServiceClient.CLIENTVER + "&oemid=" + ServiceClient.getOemId()
					+ "&os=" + ServiceClient.osType
					+ (ServiceClient.getIdUser() != null ? ("&IdUser=" + ServiceClient
							.getIdUser())
							: "") + "&MD5=" + sign;
			param = param.toLowerCase();
			ResponseParser responseParser = new ResponseParser();
			Timer timer = new Timer();
			try {
				// The timer is cancelled after parsing, on a null stream and on any exception, so
				// the timeout can only fire while open or parse is still running.
				timer.schedule(new PosAdTimeout(this, connection1), 30 * 1000);
				InputStream is = connection1.open(param, null, AppConfig.connectionMode);
				if (is == null) {
					timer.cancel();
					return;
				}
				responseParser.parse(is);
				timer.cancel();
				PosAdInfo posad = responseParser.getResult();
				// A null parse result leaves any earlier posAdInfo in place.
				if (posad == null) {
					return;
				}
				AppConfig.posAdInfo = posad;
			} catch (Exception e) {
				timer.cancel();
			}
		}
	}
