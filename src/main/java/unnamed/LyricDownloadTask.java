package unnamed;

import java.util.Timer;

/**
 * Background task that queries the lyric service for a specific song, downloads the
 * lyric file (either .krc or .lrc), and saves it to the configured storage directory.
 *
 * This class implements Runnable so it can be dispatched to a thread, and it
 * interacts with {@link LyricDownloader}, {@link Song}, and application-level
 * configuration in {@link AppConfig} for modes, progress display, and file handling.
 */
final class LyricDownloadTask implements Runnable {

    /** Reference to the downloader that started this task */
    final LyricDownloader downloader;
    /** Song metadata used to query the lyrics service */
    private final Song song;
    /** Requested format mode (0 and 2 ask for krc first; 2 retries with lrc on failure) */
    private final int mode;
    /** Stage flag (0 stops when sync is disabled, 2 skips saving the result) */
    private final int stage;
    /** Song length appended to the lyric URL */

	private final long timeLength;

    /**
     * Constructs a new lyric download task bound to a specific downloader.
     *
     * @param downloader The parent {@link LyricDownloader} instance
     * @param song Song metadata for the lyric lookup
     * @param mode Requested lyric format mode
     * @param stage Processing stage flag (controls whether the result is saved)
     * @param timeLength Song length appended to the lyric URL
     */
	LyricDownloadTask(LyricDownloader downloader, Song song, int mode, int stage, long timeLength) {
		this.downloader = downloader;
		this.song = song;
		this.mode = mode;
		this.stage = stage;
		this.timeLength = timeLength;
    }

    /**
     * Executes the lyric downloading workflow:
     *  - Queries lyric info
     *  - Constructs download URL
     *  - Handles timeouts and fallbacks
     *  - Decodes content if necessary
     *  - Saves the file to storage
     * Updates UI notifications and state accordingly.
     */
    @Override
	public void run() {

        // These flags are set before the worker check, so a superseded task that returns at the
        // check below still leaves lyricsLoading true and queueIndex zeroed.
        AppConfig.lyricsLoading = true;
        AppConfig.queueIndex = 0;

        Thread workerThread = Thread.currentThread();
        // Only the thread that the downloader currently names as its worker may run the download.
        // A task whose worker has been replaced exits here.
        if (workerThread != downloader.workerThread) {
            return;
        }

        // The monitor of the worker thread object is held for the whole lookup and download,
        // including every early return from inside this block.
        synchronized (downloader.workerThread) {

            // queueIndex was zeroed at the top of run, so this stage sprite is shown unless
            // another thread has changed the flag since.
            if (AppConfig.progressVisible || AppConfig.queueIndex == 0) {
                SpriteDrawer.showStage(0);
            }

            // A null result ends the task with search re-enabled, lyricsLoading and the stage text
            // cleared, and nothing is downloaded.
            LyricInfo lyricInfo = LyricDownloader.fetchInfo(downloader, song);

            if (lyricInfo == null) {
                SpriteDrawer.reset();
                AppConfig.searchActive = true;
                AppConfig.lyricsLoading = false;
                return;
            }

            // The user id is stored before any notice or code handling, so it is recorded even
            // when the download never starts.
            ServiceClient.setIdUser(lyricInfo.getIdUser());

            // An update notice is acted on only while updateNoticeShown is false. Setting
            // updateNoticeShown to true means later runs skip this block. Types 1 and 2 both raise
            // event 17, and only type 2 sets updateForced.
            if (lyricInfo.getLink() != null && !AppConfig.updateNoticeShown) {

                if (lyricInfo.getType() == 1) {
                    AppConfig.updateUrl = lyricInfo.getLink();
                    AppConfig.updateNoticeShown = true;
                    AppConfig.popups.pushFromTable(17);

                } else if (lyricInfo.getType() == 2) {
                    AppConfig.updateForced = true;
                    AppConfig.updateUrl = lyricInfo.getLink();
                    AppConfig.updateNoticeShown = true;
                    AppConfig.popups.pushFromTable(17);
                }

                // updateForced may already be true from an earlier notice. In that case a type 1
                // notice, or no notice type at all, also stops the task here.
                if (AppConfig.updateForced) {
                    AppConfig.lyricsLoading = false;
                    return;
                }
            }

            if (AppConfig.progressVisible || AppConfig.queueIndex == 0) {
                SpriteDrawer.showStage(2);
            }

            // getCode maps a missing, empty or non-numeric code to 0, so such replies take the
            // download path.
            switch (lyricInfo.getCode()) {

                case 0: {
                    // The worker is checked again because it can be replaced while fetchInfo runs.
                    if (workerThread != downloader.workerThread) {
                        return;
                    }

                    if (lyricInfo.getUrl() != null) {

                        // true means krc is wanted. Mode 2 may turn this to false once for an lrc
                        // retry.
                        boolean krcFormat = mode == 0 || mode == 2;

                        String savedPath = null;
                        // 1 when the downloaded format matches the requested one
                        int formatMatched = 1;
                        // formatMatched is set to 0 when the received format differs from the wanted
                        // one, and that skips saveLyric after the loop unless lrc text came.
                        boolean retryAsLrc;

                        // The loop repeats only when mode 2's krc attempt failed. krcFormat is
                        // then false, so the loop runs at most twice.
                        do {
                            retryAsLrc = false;

                            // With stage 0 and sync disabled, the task shows message 9 and stops
                            // before any request is sent.
                            if (stage == 0 && AppConfig.syncEnabled == false) {
                                if (AppConfig.progressVisible) {
                                    AppConfig.statusText = AppConfig.messages[9];
                                } else {
                                    Notifier.show(AppConfig.messages[9]);
                                }
                                AppConfig.lyricsLoading = false;
                                return;
                            }

                            downloader.state = LyricDownloader.STATE_FETCHING;

                            if (workerThread != downloader.workerThread) {
                                downloader.state = LyricDownloader.STATE_ABORTED;
                                return;
                            }

                            try {

                                // TimeoutTask aborts the current session if it is still present
                                // after 30000 ms. The failure and exception paths cancel this
                                // timer.
                                TimeoutTask timeoutTask = new TimeoutTask(this);
                                downloader.timer = new Timer();
                                downloader.timer.schedule(timeoutTask, 30000L);

                                // 61 is '=' and 46 is '.'. For "a/b?n=x y.krc", eqIndex is 5 and
                                // dotIndex is 9, giving prefix "a/b?n=", raw hash "x y" and suffix
                                // ".krc".
                                int eqIndex = lyricInfo.getUrl().lastIndexOf(61);

                                int dotIndex = lyricInfo.getUrl().lastIndexOf(46);
                                // A dot that appears only before '=', as in "h.com/g?n=x", is not
                                // an extension. The hash then runs to the end and the suffix is
                                // empty.
                                if (dotIndex < eqIndex) {
                                    dotIndex = lyricInfo.getUrl().length();
                                }

                                String urlPrefix = lyricInfo.getUrl().substring(0, eqIndex + 1);
                                String urlHash = UrlEncoder.encode(
                                        lyricInfo.getUrl().substring(eqIndex + 1, dotIndex), "gb2312");

                                String urlSuffix = lyricInfo.getUrl().substring(dotIndex);

                                String urlLength = new StringBuffer("&timelength=")
                                        .append(SpriteDrawer.formatLength(timeLength)).toString();

                                // "&krc=1" asks for krc; the lrc retry leaves it out.
                                String lyricUrl = new StringBuffer(urlPrefix)
                                        .append(urlHash)
                                        .append(urlSuffix)
                                        .append(urlLength)
                                        .append(krcFormat ? "&krc=1" : "")
                                        .toString();

                                LyricDownloader.getSession(downloader).download(
                                        lyricUrl,
                                        AppConfig.connectionMode);

                                if (LyricDownloader.getSession(downloader).isDownloaded()) {

                                    downloader.state = LyricDownloader.STATE_PARSING;

                                    formatMatched = 1;
                                    // The body's actual format decides what is saved. When it
                                    // differs from the wanted one, krcFormat is switched to
                                    // match it and formatMatched becomes 0.
                                    boolean isKrc = LyricDownloader.isKrc(LyricDownloader.getSession(downloader).getData());
                                    if (isKrc != krcFormat) {
                                        formatMatched = 0;
                                        krcFormat = isKrc;
                                    }

                                    String format = krcFormat ? "krc" : "lrc";
                                    String fileName = SpriteDrawer.resolvePath(song.getHash(), format);

                                    String targetPath = new StringBuffer(AppConfig.cacheDir)
                                            .append("KuGou/lyrics/")
                                            .toString();

                                    targetPath = SpriteDrawer.combinePath(fileName, targetPath);

                                    LyricDownloader.cancelTimer(downloader);

                                    // The file goes under cacheDir/KuGou/lyrics/, with convertPath
                                    // applied when fileApiSupported is false. When rootDir/KuGou/data/
                                    // exists, a failed write is tried once more; otherwise the file is
                                    // written once. savedPath stays null when no write succeeds.
                                    if (FileStore.exists(new StringBuffer(AppConfig.rootDir)
                                            .append("KuGou/data/")
                                            .toString())) {

                                        if (AppConfig.fileApiSupported == false) {
                                            targetPath = SpriteDrawer.convertPath(targetPath, true);
                                        }

                                        LyricDownloader.cancelTimer(downloader);

                                        // krc bytes are saved exactly as received. Any other body
                                        // is turned into a String with the platform default
                                        // charset and passed through decodeKrc.
                                        byte[] lyricBytes =
                                                krcFormat
                                                ? LyricDownloader.getSession(downloader).getData()
                                                : LyricDownloader.decodeKrc(
                                                        new String(LyricDownloader.getSession(downloader).getData()));

                                        if (FileStore.write(targetPath, lyricBytes)) {
                                            savedPath = targetPath;

                                        } else {
                                            LyricDownloader.cancelTimer(downloader);

                                            lyricBytes =
                                                    krcFormat
                                                    ? LyricDownloader.getSession(downloader).getData()
                                                    : LyricDownloader.decodeKrc(
                                                            new String(LyricDownloader.getSession(downloader).getData()));

                                            if (FileStore.write(targetPath, lyricBytes)) {
                                                savedPath = targetPath;
                                            }
                                        }

                                    } else {
                                        if (AppConfig.fileApiSupported == false) {
                                            targetPath = SpriteDrawer.convertPath(targetPath, true);
                                        }

                                        LyricDownloader.cancelTimer(downloader);

                                        byte[] lyricBytes =
                                                krcFormat
                                                ? LyricDownloader.getSession(downloader).getData()
                                                : LyricDownloader.decodeKrc(
                                                        new String(LyricDownloader.getSession(downloader).getData()));

                                        if (FileStore.write(targetPath, lyricBytes)) {
                                            savedPath = targetPath;
                                        }
                                    }

                                    LyricDownloader.getSession(downloader).close();

                                } else {

                                    // In mode 2, a failed krc request is retried once as lrc. The
                                    // timer is cancelled first because each pass creates a new
                                    // one.
                                    if (mode == 2 && krcFormat) {
                                        downloader.timer.cancel();
                                        downloader.timer = null;
                                        krcFormat = false;
                                        retryAsLrc = true;
                                        continue;
                                    }

                                    downloader.timer.cancel();
                                    downloader.timer = null;

                                    // Any other failed request shows message 8 and ends the task.
                                    if (AppConfig.progressVisible) {
                                        AppConfig.statusText = AppConfig.messages[8];
                                    } else {
                                        Notifier.show(AppConfig.messages[8]);
                                    }

                                    AppConfig.lyricsLoading = false;
                                    return;
                                }

                            } catch (NullPointerException e) {
                                // Both exception paths cancel the timer, abort the session and end
                                // like a failed request, with message 8, search re-enabled.
                                if (downloader.timer != null) {
                                    downloader.timer.cancel();
                                    downloader.timer = null;
                                }
                                if (LyricDownloader.getSession(downloader) != null) {
                                    LyricDownloader.getSession(downloader).close();
                                }
                                endFailed();
                                return;

                            } catch (Exception e) {
                                if (downloader.timer != null) {
                                    downloader.timer.cancel();
                                    downloader.timer = null;
                                }
                                if (LyricDownloader.getSession(downloader) != null) {
                                    LyricDownloader.getSession(downloader).close();
                                }
                                endFailed();
                                return;
                            }

                        } while (retryAsLrc);

                        // Stage 2 never saves, and a krc reply to an lrc request (formatMatched 0)
                        // skips saveLyric too. Either way the state still ends as STATE_DONE.
                        if (stage != 2) {
                            downloader.state = LyricDownloader.STATE_SAVING;
                            if (formatMatched != 0 || !krcFormat) {
                                downloader.saveLyric(savedPath, PlaybackView.labels[2], 20);
                            }
                        }

                        downloader.state = LyricDownloader.STATE_DONE;
                    }

                    break;
                }

                // Code 1 shows message 25. Any other code shows the service's own message, except
                // 100, which shows nothing.
                case 1:
                    if (AppConfig.progressVisible) {
                        AppConfig.statusText = AppConfig.messages[25];
                    } else {
                        Notifier.show(AppConfig.messages[25]);
                    }
                    break;

                default:
                    if (lyricInfo.getCode() != 100) {
                        if (AppConfig.progressVisible) {
                            AppConfig.statusText = lyricInfo.getMessage();
                        } else {
                            Notifier.show(lyricInfo.getMessage());
                        }
                    }
                    break;
            }

		}

        // This point is reached after every switch case, including code 0 with a null URL.
        AppConfig.searchActive = true;
        AppConfig.lyricsLoading = false;
    }

    /**
     * Ends a download that threw: message 8, search re-enabled and lyricsLoading cleared.
     */
    private static void endFailed() {
        if (AppConfig.progressVisible) {
            AppConfig.statusText = AppConfig.messages[8];
        } else {
            Notifier.show(AppConfig.messages[8]);
        }
        AppConfig.searchActive = true;
        AppConfig.lyricsLoading = false;
    }
}
