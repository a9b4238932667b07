package unnamed;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

/**
 * The update task
 */
final class UpdateTask2 implements Runnable {

	final UpdateChecker outer;		//<! The update checker
	private final boolean force;	//<! Force update flag

	/**
	 * Constructor
	 * @param checker Update checker
	 * @param force Force update flag
	 */
	UpdateTask2(UpdateChecker checker, boolean force) {
		this.outer = checker;
		this.force = force;
	}

	/**
	 * The run method
	 */
	public final void run() {
		Thread thisThread = Thread.currentThread();
		synchronized (outer.updateThread) {

			if (thisThread == outer.updateThread) {

				UpdateInfo ui = outer.fetchUpdateInfo();

				if (ui != null) {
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

					ServiceClient.setIdUser(ui.getUrlText());

					if (ui.getDescText() != null) {
						// Obtained dialog prompt
						if (!AppConfig.inputMode) {
							if (ui.getValue() == 1) {
								AppConfig.currentArtist = ui.getDescText();

								AppConfig.inputMode = true;

								AppConfig.loginScreen.pushFromTable(17);
							} else if (ui.getValue() == 2) {
								AppConfig.textEditing = true;

								AppConfig.currentArtist = ui.getDescText();

								AppConfig.inputMode = true;
								AppConfig.loginScreen.pushFromTable(17);
							}

							if (AppConfig.textEditing) {
								return;
							}
						}
					}

					switch (ui.getErrCode()) {
					case 0: {
						int numItems = ui.getItemCount();

						for (int i = 0; i < numItems; i++) {
							if (outer.loaderTimer != null) {
								outer.loaderTimer.cancel();
								outer.loaderTimer = null;
							}

							UpdateItem item = ui.getItem(i);

							if (item.url != null) {
								try {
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

									outer.loaderTimer = new Timer();
									outer.loaderTimer.schedule(cancelLoader, 30000L);

									if (thisThread != outer.updateThread) {
										return;
									}

									outer.loader.download(item.url,
											AppConfig.selectedIndex);

									if (thisThread != outer.updateThread) {
										return;
									}

									if (outer.loader.isDownloaded()) {
										byte[] buffer = outer.loader.getData();

										if (AppConfig.fileApiSupported) {
											outer.imagePath = AppConfig.rootDir
													+ AppConfig.bgImagesDir + fileName + fileExt;
										} else {
											outer.imagePath = AppConfig.rootDir
													+ AppConfig.bgImagesDir
													+ SpriteDrawer.toFileName(fileName)
													+ fileExt;
										}

										new FileStore();

										FileStore
												.write(
														outer.imagePath,
														buffer);

										outer.loader.release();
									}

								} catch (NullPointerException ne) {

									return;
								} catch (Exception e) {
									return;
								}

							}
						}
						// The last item's watchdog is not needed once the loop is done
						if (outer.loaderTimer != null) {
							outer.loaderTimer.cancel();
							outer.loaderTimer = null;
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
