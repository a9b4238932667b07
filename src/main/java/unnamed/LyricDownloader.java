package unnamed;

import java.io.InputStream;
import java.util.Timer;

/**
 * 歌词下载器：查询歌词服务，下载 krc/lrc 歌词文件，下载完成后交给歌词界面显示
 */
public final class LyricDownloader {

	static final int STATE_FETCHING = 1;	//<! 正在下载
	static final int STATE_ABORTED = 2;		//<! 已被新任务取代
	static final int STATE_PARSING = 3;		//<! 下载完成，判断格式
	static final int STATE_SAVING = 4;		//<! 保存后显示
	static final int STATE_DONE = 5;		//<! 完成

	Thread workerThread;			//<! 当前的下载线程（也是任务的锁）
	int state;						//<! 下载状态
	Timer timer;					//<! 30 秒超时

	private HttpLoader session;				//<! 连接
	private LyricResponseParser parser;		//<! 服务应答的解析器
	private LyricsView view;				//<! 歌词界面
	private Song song;						//<! 正在查找的歌曲

	/**
	 * 构造函数
	 * @param view 歌词界面
	 */
	public LyricDownloader(LyricsView view) {
		this.view = view;
		parser = new LyricResponseParser();
		session = new HttpLoader();
	}

	/**
	 * 开始查找一首歌的歌词，之前的任务作废
	 * @param song 歌曲
	 * @param stage 0 自动查找（受同步开关控制）
	 * @param timeLength 歌曲长度（微秒）
	 */
	final void start(Song song, int stage, long timeLength) {
		// stop() comes first so the old task finds workerThread changed and its session closed.
		stop();
		this.song = song;
		// 先查 krc，失败再按 lrc 重试一次
		Thread thread = new Thread(new LyricDownloadTask(this, song, 2, stage, timeLength));
		// workerThread is set before start, so the new task never runs while another thread is
		// recorded as current.
		workerThread = thread;
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * 停止当前的任务（它的计时由它自己取消）
	 */
	final void stop() {
		workerThread = null;
		// Closing the shared session makes an open() still running in the old task return null.
		session.close();
	}

	/**
	 * 查询歌词服务（songkrc.aspx）
	 * @return 服务的应答，失败为 null
	 */
	static LyricInfo fetchInfo(LyricDownloader d, Song song) {
		InputStream istr = null;
		LyricInfo lyricInfo = null;

		String url = ServiceClient.krcUrl(song.getFileName(), song.getSinger(), song.getTitle(), ServiceClient.CLIENTVER,
				song.hasTag());

		try {
			istr = d.session.open(url, null, AppConfig.connectionMode);

			if (istr != null) {
				d.parser.parse(istr);
				lyricInfo = d.parser.getResult();

				istr.close();
			}
		} catch (Exception e) {
		}

		// The session is closed whether or not the request or the parse succeeded.
		d.session.close();
		return lyricInfo;
	}

	static HttpLoader getSession(LyricDownloader d) {
		return d.session;
	}

	/**
	 * 取消超时计时（可重复调用）
	 */
	static void cancelTimer(LyricDownloader d) {
		// timer is set to null after the cancel, so a second call does nothing.
		if (d.timer != null) {
			d.timer.cancel();
			d.timer = null;
		}
	}

	/**
	 * 判断下载的内容是否为 krc（不是 lrc 文本）
	 * @param data 下载的内容
	 * @return true 为 krc
	 */
	static boolean isKrc(byte[] data) {
		int i = 0;
		// Leading whitespace is skipped. Empty or all-whitespace data counts as not krc.
		while (i < data.length && (data[i] == ' ' || data[i] == '\r' || data[i] == '\n' || data[i] == '\t')) {
			i++;
		}
		if (i == data.length) {
			return false;
		}
		// Example: "\n[ti:x]" is lrc, because '[' follows the skipped newline.
		int c = data[i] & 0xFF;
		// lrc 文本以 '[' 或文本 BOM（EF BB BF、FF FE、FE FF）开头
		return c != '[' && c != 0xEF && c != 0xFF && c != 0xFE;
	}

	/**
	 * lrc 文本转回要保存的字节：与任务的 new String(body) 同用平台默认字符集，存下的即收到的字节
	 * @param text 歌词文本
	 * @return 要保存的内容
	 */
	static byte[] decodeKrc(String text) {
		return text.getBytes();
	}

	/**
	 * 保存完成：歌词文件交给歌词界面，显示提示
	 * @param path 保存的文件
	 * @param label 提示文字
	 * @param ticks 提示显示的时间
	 */
	final void saveLyric(String path, String label, int ticks) {
		// 期间已换了歌，不显示
		if (view.getSong() != song) {
			return;
		}
		SpriteDrawer.reset();
		// The notice is shown only when the view could read the file.
		if (view.read(path)) {
			SpriteDrawer.showMessage(label, ticks);
		}
	}
}
