/*
 * Callback that receives the DownloadTask to play; its one method is onPlay.
 */
package unnamed;

/**
 * 下载任务完成（或在下载管理中打开）时通知
 */
public interface TaskListener {

    void onPlay(DownloadTask task);
}
