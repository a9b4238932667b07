/*
 * Timer task that closes the shared click connection when ButtonClickTask's 30-second timer fires.
 */
package unnamed;

import java.util.TimerTask;

final class ButtonClickTimeout extends TimerTask {

	ButtonClickTimeout(ButtonClickTask task) {
	}

	public final void run() {
		if (ServiceClient.clickConnection != null) {
			ServiceClient.clickConnection.close();
		}
	}

}
