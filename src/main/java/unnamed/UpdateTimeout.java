/*
 * Timer task that closes the shared update connection when UpdateTask's 30-second timer fires.
 */
package unnamed;

import java.util.TimerTask;

final class UpdateTimeout extends TimerTask {

	UpdateTimeout(UpdateTask task) {
	}

	public final void run() {
		if (ServiceClient.updateConnection != null) {
			ServiceClient.updateConnection.close();
		}
	}

}
