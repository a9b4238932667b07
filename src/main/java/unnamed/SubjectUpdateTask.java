/*
 * Runs on the checker's background thread and fetches update info. It records today's date unless
 * forced, stores the user id and queues an update prompt when a link is offered. For error code 0
 * it downloads each listed image into the background image directory, guarded by a 30-second timer
 * whose LoaderCloseTask closes the shared loader. The task returns as soon as checker.updateThread
 * is no longer its own thread, which happens after stop() clears it or a new check replaces it.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

/**
 * The update task
 */
final class SubjectUpdateTask implements Runnable {

	/**
	 * Package-visible so LoaderCloseTask can reach the shared loader through it.
	 */
	final UpdateChecker checker;		//<! The update checker
	private final boolean force;	//<! Force update flag

	/**
	 * Constructor
	 * @param checker Update checker
	 * @param force Force update flag
	 */
	SubjectUpdateTask(UpdateChecker checker, boolean force) {
		this.checker = checker;
		this.force = force;
	}

	/**
	 * The run method
	 */
	public final void run() {
		Thread thisThread = Thread.currentThread();
		synchronized (checker.updateThread) {

			if (thisThread == checker.updateThread) {

				UpdateInfo info = checker.fetchUpdateInfo();

				if (info != null) {
					// Only a non-forced run records today as the last check date, the date
					// checkForUpdate compares with.
					if (!force) {
						// Record the update date
						TimeZone tz = TimeZone.getDefault();
						Calendar cal = Calendar.getInstance(tz);
						int currentYear = cal.get(Calendar.YEAR);
						int currentMonth = cal.get(Calendar.MONTH);
						int currentDay = cal.get(Calendar.DAY_OF_MONTH);
						Scheduler.setLastCheckDate(currentYear, currentMonth,
								currentDay);
					}

					ServiceClient.setIdUser(info.getIdUser());

					if (info.getLink() != null) {
						// Obtained dialog prompt
						if (!AppConfig.updateNoticeShown) {
							if (info.getType() == 1) {
								AppConfig.updateUrl = info.getLink();

								AppConfig.updateNoticeShown = true;

								AppConfig.popups.pushFromTable(17);
							} else if (info.getType() == 2) {
								AppConfig.updateForced = true;

								AppConfig.updateUrl = info.getLink();

								AppConfig.updateNoticeShown = true;
								AppConfig.popups.pushFromTable(17);
							}

							// Once a forced update has been flagged, the run ends here without
							// downloading anything.
							if (AppConfig.updateForced) {
								return;
							}
						}
					}

					switch (info.getErrCode()) {
					case 0: {
						int numItems = info.getItemCount();

						for (int i = 0; i < numItems; i++) {
							// Cancels the previous item's watchdog before a new one is scheduled
							// for this item.
							if (checker.loaderTimer != null) {
								checker.loaderTimer.cancel();
								checker.loaderTimer = null;
							}

							UpdateItem item = info.getItem(i);

							if (item.url != null) {
								try {
									// For "a/b/pic.png" this gives subPath "a/b/", fileName "pic"
									// and fileExt ".png", and only the name is URL-encoded. A URL
									// with no '.' after its last '/' makes substring throw, which
									// ends the run through the catch below.
									String subPath = item.url.substring(0,
											item.url.lastIndexOf('/') + 1);
									String fileName = item.url.substring(
											item.url.lastIndexOf('/') + 1,
											item.url.lastIndexOf('.'));
									String fileExt = item.url.substring(
											item.url.lastIndexOf('.'),
											item.url.length());

									item.url = subPath + UrlEncoder.encode(fileName, "UTF-8")
											+ fileExt;

									// The loader timer acts as a watchdog that
									// closes the loader after 30 seconds
									LoaderCloseTask cancelLoader = new LoaderCloseTask(
											this);

									checker.loaderTimer = new Timer();
									checker.loaderTimer.schedule(cancelLoader, 30000L);

									// Returns if stop() or a newer check has replaced this thread;
									// the same test follows the blocking download.
									if (thisThread != checker.updateThread) {
										return;
									}

									checker.loader.download(item.url,
											AppConfig.connectionMode);

									if (thisThread != checker.updateThread) {
										return;
									}

									if (checker.loader.isDownloaded()) {
										byte[] buffer = checker.loader.getData();

										// Without file API support the name goes through
										// SpriteDrawer.toFileName before the path is built.
										if (AppConfig.fileApiSupported) {
											checker.imagePath = AppConfig.rootDir
													+ AppConfig.bgImagesDir + fileName + fileExt;
										} else {
											checker.imagePath = AppConfig.rootDir
													+ AppConfig.bgImagesDir
													+ SpriteDrawer.toFileName(fileName)
													+ fileExt;
										}

										FileStore
												.write(
														checker.imagePath,
														buffer);

										checker.loader.release();
									}

								} catch (NullPointerException ne) {

									// Any failure ends the whole run, so later items are not
									// downloaded.
									return;
								} catch (Exception e) {
									return;
								}

							}
						}
						// The last item's watchdog is not needed once the loop is done
						if (checker.loaderTimer != null) {
							checker.loaderTimer.cancel();
							checker.loaderTimer = null;
						}

						break;
					}

					}
				}

				return;
			}
		}
	}
}
