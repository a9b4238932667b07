/*
 * Reads a song's saved LRC file, parses its time tags into parallel arrays sorted by time, and
 * paints them with the current line highlighted and scrolled by playback time. parse swaps times,
 * lines and loaded in together under the object's lock, which clear, lineAt and paint also take.
 * load hands the lookup to a LyricDownloader that is made once and reused. While idle or without
 * timed lines, paint shows AppConfig.statusText instead.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import kg.KuGouPlayer;

/**
 * 歌词界面：读取保存的 lrc 歌词，按播放时间高亮并滚动当前行
 */
public final class LyricsView {

	private Song song;					//<! 当前歌曲
	private boolean loaded;				//<! 已读到歌词
	private boolean visible = true;		//<! 是否显示
	private boolean idle;				//<! 播放器已释放
	/**
	 * Same length as lines; lines[i] is the current line from times[i] until the next larger time.
	 */
	private long[] times;				//<! 每行的时间（毫秒），从小到大
	private String[] lines;				//<! 每行的文字
	private LyricDownloader downloader;	//<! 歌词下载器

	public LyricsView() {
	}

	/**
	 * 显示保存的歌词
	 * @param song 歌曲
	 * @return 找到歌词为 true
	 */
	public final boolean open(Song song) {
		setSong(song);
		return isLoaded();
	}

	/**
	 * 从歌词服务查找歌词，下载后显示
	 * @param player 播放器
	 * @param song 歌曲
	 * @param manual 用户要求的查找（不受同步开关控制）
	 */
	public final void load(PlaylistPlayer player, Song song, boolean manual) {
		this.song = song;
		idle = false;
		if (downloader == null) {
			downloader = new LyricDownloader(this);
		}
		downloader.start(song, manual ? 1 : 0, player.getDuration());
	}

	/**
	 * 换歌前清除歌词，停止下载
	 */
	public final void clear() {
		// Emptying statusText also blanks the text that paint shows when no lyrics are loaded.
		if (downloader != null) {
			downloader.stop();
		}
		synchronized (this) {
			song = null;
			loaded = false;
			times = null;
			lines = null;
		}
		AppConfig.statusText = "";
	}

	public final void setIdle(boolean idle) {
		this.idle = idle;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * 换成这首歌，读它保存的歌词
	 * @param song 歌曲
	 */
	public final void setSong(Song song) {
		// Also turns visible on and idle off; a null song makes parse empty the arrays and clear
		// loaded.
		this.song = song;
		idle = false;
		visible = true;
		read(song == null ? null : lyricPath(song));
	}

	public final boolean isLoaded() {
		return loaded;
	}

	final Song getSong() {
		return song;
	}

	/**
	 * 歌词文件：cacheDir + KuGou/lyrics/ + 歌曲的 hash + .lrc（与 LyricDownloadTask 相同）
	 */
	static String lyricPath(Song song) {
		String path = SpriteDrawer.combinePath(SpriteDrawer.resolvePath(song.getHash(), "lrc"),
				AppConfig.cacheDir + "KuGou/lyrics/");
		if (!AppConfig.fileApiSupported) {
			path = SpriteDrawer.convertPath(path, true);
		}
		return path;
	}

	/**
	 * 读入歌词文件
	 * @param path 文件
	 * @return 有带时间的歌词行为 true
	 */
	final boolean read(String path) {
		// A missing file or any read or decoding error leaves text null, so parse clears the
		// lyrics and read returns false.
		String text = null;
		if (path != null) {
			InputStream in = FileStore.openInput(path, null);
			if (in != null) {
				try {
					text = new String(SpriteDrawer.readAll(in), "UTF-8");
					in.close();
				} catch (Exception e) {
				}
			}
		}
		parse(text);
		return loaded;
	}

	/**
	 * 解析 lrc 文本：行首可有多个时间标签 [mm:ss]、[mm:ss.xx]、[mm:ss.xxx]；
	 * 其他标签（[ti:]、[ar:] 等）开头的行不显示
	 * @param text 歌词文本，null 为没有歌词
	 */
	final void parse(String text) {
		Vector stamps = new Vector();
		Vector texts = new Vector();
		int length = text == null ? 0 : text.length();
		// 跳过文本开头的 BOM
		int start = length > 0 && text.charAt(0) == '\uFEFF' ? 1 : 0;
		while (start < length) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = length;
			}
			String line = text.substring(start, end);
			start = end + 1;

			// 行首连续的时间标签
			Vector lineStamps = new Vector();
			int pos = 0;
			// Leading brackets are read only while parseTime accepts them: "[00:12.5][01:30]Hi"
			// adds 12500 and 90000, both with text "Hi", while "[ti:Name]" adds no stamp, so that
			// line is dropped.
			while (line.startsWith("[", pos)) {
				int close = line.indexOf(']', pos);
				long time = close < 0 ? -1 : parseTime(line.substring(pos + 1, close));
				if (time < 0) {
					break;
				}
				lineStamps.addElement(new Long(time));
				pos = close + 1;
			}
			String lineText = line.substring(pos).trim();

			// 按时间插入，同一时间保持原顺序
			for (int i = 0; i < lineStamps.size(); i++) {
				long time = ((Long) lineStamps.elementAt(i)).longValue();
				int at = stamps.size();
				// Walks back only past larger times, so equal stamps keep file order; with 1000
				// and 3000 present, a new 2000 goes to index 1 in both vectors.
				while (at > 0 && ((Long) stamps.elementAt(at - 1)).longValue() > time) {
					at--;
				}
				stamps.insertElementAt(lineStamps.elementAt(i), at);
				texts.insertElementAt(lineText, at);
			}
		}

		long[] newTimes = new long[stamps.size()];
		String[] newLines = new String[texts.size()];
		for (int i = 0; i < newTimes.length; i++) {
			newTimes[i] = ((Long) stamps.elementAt(i)).longValue();
			newLines[i] = (String) texts.elementAt(i);
		}
		synchronized (this) {
			times = newTimes;
			lines = newLines;
			loaded = newTimes.length > 0;
		}
	}

	/**
	 * 时间标签 mm:ss 或 mm:ss.f（小数 1-3 位）转为毫秒
	 * @return 毫秒，不是时间标签为 -1
	 */
	static long parseTime(String tag) {
		// Seconds must be 0 to 59 and the fraction at most three digits, padded to milliseconds:
		// "03:07.45" gives 3*60000 + 7*1000 + 450 = 187450. A non-numeric part, like the empty
		// seconds of "3:", gives -1 through NumberFormatException.
		int colon = tag.indexOf(':');
		if (colon <= 0) {
			return -1;
		}
		int dot = tag.indexOf('.', colon);
		String fraction = dot < 0 ? "" : tag.substring(dot + 1);
		try {
			long minutes = Long.parseLong(tag.substring(0, colon));
			long seconds = Long.parseLong(tag.substring(colon + 1, dot < 0 ? tag.length() : dot));
			if (minutes < 0 || seconds < 0 || seconds > 59 || fraction.length() > 3) {
				return -1;
			}
			long ms = 0;
			if (fraction.length() > 0) {
				ms = Long.parseLong(fraction);
				for (int i = fraction.length(); i < 3; i++) {
					ms *= 10;
				}
			}
			return minutes * 60000L + seconds * 1000L + ms;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 某时间的当前行
	 * @param time 毫秒
	 * @return 行号，第一行之前为 -1
	 */
	final synchronized int lineAt(long time) {
		// Linear scan for the last line not later than time: with times 0, 5000 and 9000, a time
		// of 6000 gives 1; null arrays give -1.
		int line = -1;
		while (times != null && line + 1 < times.length && times[line + 1] <= time) {
			line++;
		}
		return line;
	}

	/**
	 * 当前播放时间（毫秒）
	 */
	static long mediaTime() {
		// Media time is in microseconds, as MainCanvas.time also reads it, so dividing by 1000
		// gives milliseconds; any exception gives 0.
		try {
			return KuGouPlayer.mainCanvas.player.getMediaTime() / 1000L;
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * 绘制歌词：当前行在中间高亮，随时间向上滚动；没有歌词时显示状态文字
	 */
	public final void paint(Graphics g, int x, int y, int w, int h) {
		if (!visible) {
			return;
		}
		Font font = Font.getDefaultFont();
		int lineHeight = font.getHeight() + 4;
		g.setFont(font);
		g.setClip(x, y, w, h);

		long[] lineTimes;
		String[] lineTexts;
		synchronized (this) {
			lineTimes = times;
			lineTexts = lines;
		}
		if (idle || !loaded || lineTimes == null) {
			if (AppConfig.statusText != null && AppConfig.statusText.length() > 0) {
				g.setColor(0xffffff);
				g.drawString(AppConfig.statusText, x + w / 2, y + (h - lineHeight) / 2, Graphics.TOP | Graphics.HCENTER);
			}
			return;
		}

		long time = mediaTime();
		int current = lineAt(time);
		// 当前行到下一行之间按时间比例上移
		int shift = 0;
		// The shift is the played part of the gap to the next line: with lineHeight 20, lines at
		// 10000 and 14000 and time 12000, shift is 10. The last line and equal times get no shift,
		// which keeps the divisor above zero.
		if (current >= 0 && current + 1 < lineTimes.length && lineTimes[current + 1] > lineTimes[current]) {
			shift = (int) ((time - lineTimes[current]) * lineHeight / (lineTimes[current + 1] - lineTimes[current]));
		}
		int top = y + (h - lineHeight) / 2 - shift;
		for (int i = 0; i < lineTexts.length; i++) {
			int lineY = top + (i - current) * lineHeight;
			if (lineY + lineHeight < y || lineY > y + h) {
				continue;
			}
			g.setColor(i == current ? 0x00ff00 : 0xffffff);
			g.drawString(lineTexts[i], x + w / 2, lineY, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
