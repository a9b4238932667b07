/*
 * Finds singer pictures for a song on a low-priority thread and picks one by play position when
 * painting. load clears the old state and starts run. run first looks in singerres for saved files
 * named with the singer key plus "_". If none are found, it fetches a list through ServiceClient
 * and downloads up to maxCount pictures, saving them under that name. The worker field acts as a
 * token: clear sets it to null, and each load replaces it, so a stale thread stops downloading and
 * never publishes its list. paint draws the background, then, while active, the picture for
 * LyricsView.mediaTime().
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 播放界面背后的歌手图片：按歌曲查找（KuGou/singerres/ 里保存的，没有则从 ImgSinger.aspx 下载），
 * 多张图片按播放时间轮换；没有歌手图片时显示背景图片（KuGou/bgimages/）
 */
public final class SettingsScreen implements Runnable {

	private Song song;				//<! 当前歌曲
	private long duration;			//<! 歌曲长度（微秒）
	private int maxCount;			//<! 最多几张图片
	private int first;				//<! 开始的图片
	private boolean active;			//<! 播放中
	private Vector pictures = new Vector();	//<! 图片文件
	private int shown = -1;			//<! 已读入的图片序号
	private Image image;			//<! 已读入的图片
	private Thread worker;			//<! 查找图片的线程
	private HttpLoader loader;		//<! 查找线程的连接

	public SettingsScreen() {
	}

	/**
	 * 开始显示一首歌的歌手图片
	 * @param song 歌曲
	 * @param duration 歌曲长度（微秒）
	 * @param maxCount 最多几张图片
	 * @param first 开始的图片
	 */
	public final void load(Song song, long duration, int maxCount, int first) {
		clear();
		this.song = song;
		// A non-positive value falls back to the song's own duration.
		this.duration = duration > 0L ? duration : song.getDuration();
		// At least one picture is always allowed.
		this.maxCount = Math.max(1, maxCount);
		this.first = first;
		active = true;
		Thread thread = new Thread(this);
		worker = thread;
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * 换歌：丢掉图片，停止查找
	 */
	public final void clear() {
		// The token is dropped before the connection is closed, so the running thread sees it is
		// stale once its transfer fails.
		worker = null;
		if (loader != null) {
			loader.close();
		}
		// Shares a lock with the publish step in run and with select.
		synchronized (this) {
			song = null;
			pictures = new Vector();
			shown = -1;
			image = null;
		}
	}

	/**
	 * 跳转后换成新位置的图片
	 */
	public final void reset() {
		select(LyricsView.mediaTime());
	}

	/** 歌手名：头像名、歌手、文件名 */
	private static String singerOf(Song song) {
		if (song.getAvatar() != null && song.getAvatar().length() > 0) {
			return song.getAvatar();
		}
		if (song.getSinger() != null && song.getSinger().length() > 0) {
			return song.getSinger();
		}
		return song.getName();
	}

	/**
	 * 查找图片：先找保存的，没有再下载
	 */
	public final void run() {
		Thread thread = Thread.currentThread();
		// Read once, because clear may set song to null while this thread runs.
		Song current = song;
		if (current == null) {
			return;
		}
		HttpLoader loader = new HttpLoader();
		this.loader = loader;
		// The first worker of the process loads the shared background image.
		if (AppConfig.backgroundImage == null) {
			loadBackground();
		}
		String dir = AppConfig.cacheDir + "KuGou/singerres/";
		String key = singerOf(current) + "_";
		Vector found = new Vector();

		String[] saved = new FileStore().list(dir, AppConfig.imageExtensions, 1);
		for (int i = 0; i < saved.length && found.size() < maxCount; i++) {
			// A prefix match: key "Abc_" matches "Abc_0.jpg" and also "Abc_x.png".
			if (SpriteDrawer.getFileName(saved[i]).startsWith(key)) {
				found.addElement(saved[i]);
			}
		}

		if (found.isEmpty()) {
			String url = ServiceClient.singerImageUrl(current.getFileName(), current.getSinger(),
					current.getTitle(), ServiceClient.CLIENTVER, AppConfig.screenWidth, AppConfig.screenHeight, current.hasTag());
			UpdateInfo info = null;
			try {
				InputStream in = loader.open(url, null, AppConfig.connectionMode);
				if (in != null) {
					UpdateParser parser = new UpdateParser();
					parser.parse(in);
					info = parser.getInfo();
					in.close();
				}
			} catch (Exception e) {
			}
			loader.close();

			// Stops at a nonzero errCode, the end of the list, maxCount pictures, a null URL, or a
			// replaced worker.
			for (int i = 0; info != null && info.getErrCode() == 0 && i < info.getItemCount()
					&& found.size() < maxCount; i++) {
				String itemUrl = info.getItem(i).url;
				if (itemUrl == null || worker != thread) {
					break;
				}
				// 文件名部分按 UTF-8 编码（同 SubjectUpdateTask）
				int slash = itemUrl.lastIndexOf('/');
				int dot = itemUrl.lastIndexOf('.');
				if (dot < slash) {
					dot = itemUrl.length();
				}
				loader.download(itemUrl.substring(0, slash + 1)
						+ UrlEncoder.encode(itemUrl.substring(slash + 1, dot), "UTF-8") + itemUrl.substring(dot),
						AppConfig.connectionMode);
				if (loader.isDownloaded()) {
					// The name uses the item index, for example "Abc_0.jpg". That matches the
					// saved-file prefix search on the next lookup.
					String path = dir + key + i + itemUrl.substring(dot);
					if (!AppConfig.fileApiSupported) {
						// Without the file API, the path is percent-escaped through convertPath.
						path = SpriteDrawer.convertPath(path, true);
					}
					// A failed write skips the picture without ending the loop.
					if (FileStore.write(path, loader.getData())) {
						found.addElement(path);
					}
				}
				loader.release();
			}
		}

		synchronized (this) {
			// Published only by the current worker; shown is reset so select reads a fresh image.
			if (worker == thread) {
				pictures = found;
				shown = -1;
			}
		}
	}

	/**
	 * 读入背景图片（每日图片，KuGou/bgimages/ 的第一张）
	 */
	static void loadBackground() {
		// The first file that decodes wins, and its size is stored next to it in AppConfig.
		String[] files = new FileStore().list(AppConfig.rootDir + AppConfig.bgImagesDir, AppConfig.imageExtensions, 1);
		for (int i = 0; i < files.length; i++) {
			Image img = readImage(files[i]);
			if (img != null) {
				AppConfig.imageWidth = img.getWidth();
				AppConfig.imageHeight = img.getHeight();
				AppConfig.backgroundImage = img;
				return;
			}
		}
	}

	/**
	 * Returns null for a missing or undecodable file.
	 */
	private static Image readImage(String path) {
		InputStream in = FileStore.openInput(path, null);
		if (in == null) {
			return null;
		}
		try {
			Image img = Image.createImage(in);
			in.close();
			return img;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 选出某时间的图片，需要时读入
	 * @param time 播放时间（毫秒）
	 */
	private void select(long time) {
		Vector list;
		synchronized (this) {
			list = pictures;
		}
		int count = list.size();
		if (count == 0) {
			return;
		}
		// duration is in microseconds, so this gives milliseconds, the unit of time.
		long length = duration / 1000L;
		// Each picture covers length / count ms. Example: count 3, length 300000, time 150000,
		// first 1 gives 150000 * 3 / 300000 = 1, then (1 + 1) % 3 = 2. With an unknown length, it
		// stays on picture first % count.
		int index = (int) ((first + (length > 0L ? time * count / length : 0L)) % count);
		// The file is read only when the index changes.
		if (index != shown) {
			Image img = readImage((String) list.elementAt(index));
			synchronized (this) {
				// When clear or a new publish replaced the list during the read, the image is
				// thrown away.
				if (list == pictures) {
					image = img;
					shown = index;
				}
			}
		}
	}

	/**
	 * 绘制背景图片和当前的歌手图片（居中）
	 */
	public final void paint(Graphics g, int x, int y, int w, int h) {
		// The clip is set here and not restored.
		g.setClip(x, y, w, h);
		Image bg = AppConfig.backgroundImage;
		if (bg != null) {
			g.drawImage(bg, x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		// The background is still drawn while inactive; only the singer picture depends on active.
		if (!active) {
			return;
		}
		select(LyricsView.mediaTime());
		Image img = image;
		if (img != null) {
			g.drawImage(img, x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
