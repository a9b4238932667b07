package unnamed;

import java.util.TimerTask;

/**
 * Safety helper that cancels an in-flight lyric download request when it takes too long.
 * The enclosing {@link LyricDownloadTask} schedules this timer-based task to interrupt
 * slow network operations.
 */
final class TimeoutTask extends TimerTask {

    /** Reference to the download task whose session may need to be aborted */
    private LyricDownloadTask task;

    /**
     * Creates a new timeout helper wrapped around the given lyric download task.
     *
     * @param task The enclosing lyric download task
     */
    TimeoutTask(LyricDownloadTask task) {
        this.task = task;
    }

    /**
     * When the timer expires, this method aborts the request that is downloading
     * lyrics if it is still running.
     */
    public final void run() {

        // This runs on the Timer's own thread, concurrently with the download, and it only aborts
        // the session and changes no other state.
        if (LyricDownloader.getSession(task.downloader) != null) {
            LyricDownloader.getSession(task.downloader).close();
        }

    }
}
