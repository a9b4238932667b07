/*
 * Runs an update check only when the calendar day differs from the last recorded check date. Any
 * previous run is stopped first, and no request is made while cached background images exist.
 * Otherwise a low-priority thread runs SubjectUpdateTask, which calls fetchUpdateInfo and shares
 * loader, loaderTimer and imagePath with this class. stop() cancels the timer, closes the loader
 * and clears updateThread, which running tasks detect.
 */
package unnamed;

import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Update checker
 */
public final class UpdateChecker {

	private UpdateParser parser;	//<! The parser
	Thread updateThread;			//<! The update thread

	Timer loaderTimer;				//<! Thread loader timer
	HttpLoader loader;				//<! File loader
	String imagePath;				//<! Path of cached image file

	/**
	 * Constructor
	 */
	public UpdateChecker() {
		parser = new UpdateParser();

		loader = new HttpLoader();
	}

	public final void checkForUpdate(boolean start) {
		int[] lastCheck = Scheduler.getLastCheckDate();

		// Check time
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = Calendar.getInstance(tz);

		int curYear = cal.get(Calendar.YEAR);
		int curMonth = cal.get(Calendar.MONTH);
		int curDay = cal.get(Calendar.DAY_OF_MONTH);

		// A difference in year, month or day triggers a check. The month is Calendar's zero-based
		// value, the same form SubjectUpdateTask records.
		if ((curYear != lastCheck[0]) || (curMonth != lastCheck[1]) ||
				(curDay != lastCheck[2])) {

			stop();

			FileStore fs = new FileStore();

			String[] cachedImages = fs.list(AppConfig.rootDir + AppConfig.bgImagesDir, AppConfig.imageExtensions,
					1);

			// Any cached image in the directory means no request is made.
			if (cachedImages.length > 0) {
				return;
			}

			// If no cached files were found, connect
			if (AppConfig.syncEnabled) {
				if (AppConfig.updateForced) {
					Notifier.show(AppConfig.messages[11]);
				} else {
					// force is false, so a successful fetch records today's date.
					updateThread = new Thread(new SubjectUpdateTask(this, false));

					if (updateThread != null) {
						updateThread.setPriority(Thread.MIN_PRIORITY);
						updateThread.start();
					}
				}
			}
		}

		return;
	}

	/**
	 * Fetches update data
	 * @return the update information
	 */
	synchronized UpdateInfo fetchUpdateInfo() {
		// Returns null when the stream cannot be opened or parsing throws. The loader is closed
		// whether the fetch succeeds or fails.
		InputStream istr = null;
		UpdateInfo updateInfo = null;

		String url = ServiceClient.subjectImageUrl(ServiceClient.CLIENTVER, AppConfig.screenWidth, AppConfig.screenHeight);

		try {
			istr = loader.open(url, null, AppConfig.connectionMode);

			if (istr != null) {
				parser.parse(istr);
				updateInfo = parser.getInfo();

				istr.close();
			}
		} catch (Exception e) {
			if (loader != null) {
				loader.close();
			}

			return updateInfo;
		}

		if (loader != null) {
			loader.close();
		}

		return updateInfo;
	}

	/**
	 * Stops the update checker
	 */
	public final void stop() {
		SpriteDrawer.reset();
		Notifier.hide();
		AppConfig.filterOn = false;

		if (loaderTimer != null) {
			loaderTimer.cancel();
			loaderTimer = null;
		}

		if (loader != null) {
			loader.close();
		}

		// Clearing the field makes a running SubjectUpdateTask's thread comparison fail, so it
		// returns at its next check.
		if (updateThread != null) {
			updateThread = null;
		}
	}
}
