/*
 * Keeps the program's global state as public static fields that other classes read and write
 * directly. These include capability flags and per-platform layout values filled in by the
 * KuGouPlayer constructor, and storage paths under a root directory. They also hold playback,
 * download, popup and paging state, references to the current screens, and constant lookup tables
 * for menus, audio formats and image extensions. There are no methods or synchronization, so any
 * ordering comes from the callers; for example, the capability and layout fields hold their
 * defaults until the KuGouPlayer constructor has run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class AppConfig {
    public static boolean soundOn = false;
    public static int volumeLevel = 1;
    public static long startTime = 0L;
    public static int lastError = 0;
    public static int errorCount = 0;
    public static boolean playingFlag = false;
    public static Player mediaPlayer = null;
    public static int playPosition = 0;
    public static int trackIndex = 0;
    public static boolean repeatEnabled = true;
    public static boolean shuffleOn = false;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * These per-platform layout values are zero until startup. The KuGouPlayer constructor then
     * sets layoutUnit, repeatDelay and marginY to 8, 2 and 4 on S60 and S40 platforms, and to 15,
     * 5 and 4 on all others.
     */
    public static byte layoutUnit = 0;
    public static byte repeatDelay = 0;
    public static byte marginY = 0;
    public static boolean touchEnabled = false;
    /**
     * hasNetwork, hasSocket, unicodeSupported and fileApiSupported are overwritten at startup from
     * SpriteDrawer probes; unicodeSupported takes the result of the GB2312 encoding check.
     */
    public static boolean hasNetwork = false;
    public static boolean hasSocket = false;
    /**
     * Starts true. At startup it is set from SpriteDrawer.lacksFileProtocol, then forced false for
     * S60 and true for S40, so the probe decides only for other platforms.
     */
    public static boolean fileUrlPlayback = true;
    public static boolean unicodeSupported = false;
    public static boolean fileApiSupported = false;
    public static int threadCount = 1;
    public static String userAgent = null;
    public static int networkType = 0;
    public static String scanStatus = null;
    public static boolean loggedIn = false;
    public static boolean updatePending = false;
    public static MainMenu mainMenu = null;
    public static boolean needsRedraw = false;
    public static boolean inSearch = false;
    public static boolean inPlayer = false;
    public static int currentPage = 0;
    public static int pageCount = 0;
    public static ListView listView = null;
    public static Dialog currentAlert = null;
    public static SettingsScreen singerPictures = null;
    public static LyricsView lyricsView = null;
    public static UpdateChecker updateChecker = null;
    public static PopupQueue popups = null;
    public static boolean registered = false;
    public static StreamBuffer downloadScreen = null;
    public static HistoryScreen historyScreen = null;
    public static PlaybackCanvas playbackCanvas = null;
    public static AboutScreen aboutScreen = null;
    public static String[][] popupTexts;

    // 关于信息文本
    public static final String[] aboutLines = {
            "Ru-version：Иван",
            "Версия：2.96",
            "Сайт：translator.example",
            "ICQ: 000000000"
    };

    /**
     * rootDir takes the first candidate at class load. The relative directories below are appended
     * to rootDir, as BrowserCache does when it builds "KuGou/browser/" paths.
     */
    public static String[] rootCandidates = {"e:/", "c:/"};

    /**
     * Static fields are initialized in textual order, and a simple-name forward reference in an
     * initializer does not compile, so rootCandidates must stay declared above this field.
     */
    public static String rootDir = rootCandidates[0];

    /**
     * Has no default and stays null until assigned, unlike the directory fields below, which are
     * relative paths.
     */
    public static String cacheDir = null;

    /**
     * Each directory ends with "/" so a file name can be appended directly; for example, rootDir +
     * musicDir + name gives "e:/KuGou/music/" followed by the name.
     */
    public static String bgImagesDir = "KuGou/bgimages/";
    public static String serviceDir = "KuGou/service/";
    public static String musicDir = "KuGou/music/";
    public static String auditionDir = "KuGou/audition/";
    public static String downloadDir = "KuGou/download/";
    public static String rcListFile = "KuGou/rc.list";

    // 音频扩展名支持列表
    public static final String[] audioExtensions = {
            "mp3", "mp3", "aac", "wma", "wma", "wav", "wav", "amr", "m4a", "mid", "midi"
    };

    // 对应的 MIME 类型
    public static final String[] audioMimeTypes = {
            "audio/mpeg", "audio/mpeg3", "audio/aac", "audio/ms-wma", "audio/x-ms-wma",
            "audio/wav", "audio/x-wav", "audio/amr", "audio/mp4", "audio/midi", "audio/midi"
    };

    /**
     * Fields without initializers here and below start at Java defaults until other code assigns
     * them: 0 for numbers, false for booleans and null for references.
     */
    public static int playMode;
    public static int connectTimeout;
    public static int readTimeout;
    public static int listType;
    public static String listName;
    public static int playingIndex;
    public static long lastSyncTime;
    public static boolean syncEnabled;
    public static int singerPictureCount;
    public static int playerPage;
    public static int connectionMode;
    public static int volume;
    public static boolean dirtyFlag;
    public static int colorBg;
    public static int colorFg;
    public static boolean showHints;
    public static boolean showLyrics;
    public static long elapsedMs;
    public static boolean muted;
    public static int fadeLevel;
    public static String currentTitle;
    public static String updateUrl;
    public static int bitrate;
    public static boolean repeatOne;
    /**
     * True by default, like repeatEnabled, fileUrlPlayback, allowRotation, showBorders and
     * downloadEnabled; every other boolean field starts false.
     */
    public static boolean autoPlay = true;
    public static boolean confirmExit = false;
    public static long idleSince = 0L;
    public static int frameCount;
    public static int frameRate;
    public static boolean wasInterrupted;
    public static boolean canSeek;
    public static boolean canPause;
    public static boolean canStop;
    public static int sortMode;
    public static boolean sortDescending;
    public static boolean filterOn;
    public static boolean searchActive;
    public static boolean offlineMode;
    public static boolean vibrate;
    public static long lastSaveTime;
    public static boolean updateChecked = false;
    public static String[] nameList;
    public static String[] valueList;
    public static String[] titleList;

    public static final int[] errorCodesRetry = {104, 105, 106};

    public static boolean[] selectionMask;

    /**
     * This table, menuChildIds and menuGrandchildIds are looked up by position. menuGrandchildIds
     * has one entry per menuChildIds row, with the same number of sub-arrays as that row has
     * commands, so rows must be added or removed in all three together.
     */
    public static final int[] menuRowIds = {41, 61, 14, 36, 57, 57, 58, 23, 60, 56, 31, 18, 57, 1, 8, 10, 69, 71, 72, 73, 74, 75, 76, 77, 78, 79, 81, 12, 84, 85, 86, 87, 88, 57, 94, 95, 93, 97, 98, 99, 100, 101, -103, 108, 61, 120, -103, 13};

    /**
     * Row i holds the child command ids of menuRowIds[i], and both tables have 48 rows; an empty
     * row means no children. For example, row 4 lists seven children, and row 42 lists 107, 104,
     * 105 and 106.
     */
    public static final int[][] menuChildIds = {{29, 6, 5}, {36, 39, 38}, {16, 15, 34}, {11, 28, 45}, {55, 40, 96, 33, 7, 48, 22}, {55, 40, 96, 7, 47, 22}, new int[0], new int[0], {3, 50, 9, 82}, new int[0], {30, 2, 4, 24, 25, 62, 63, 92}, new int[0], {55, 40, 96, 48, 22}, new int[0], new int[0], {19, 20, 21, 26, 27}, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], {32, 37}, new int[0], new int[0], new int[0], new int[0], {89, 90, 91}, {93, 48}, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], {102}, new int[0], {107, 104, 105, 106}, new int[0], {109, 39, 38}, new int[0], {104, 105, 106}, new int[0]};

    /**
     * Indexed as [row][child]. menuGrandchildIds[42][0] is the list 112 to 119 under child 107 of
     * row 42, menuGrandchildIds[44][0] holds 110 and 111 under 109, and menuGrandchildIds[1][0]
     * holds 11, 28 and 45 under 36. Every other child has an empty array.
     */
    public static final int[][][] menuGrandchildIds = {{new int[0], new int[0], new int[0]}, {{11, 28, 45}, new int[0], new int[0]}, {new int[0], new int[0], new int[0]}, {new int[0], new int[0], new int[0]}, {new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]}, {new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]}, new int[0][], new int[0][], {new int[0], new int[0], new int[0], new int[0]}, new int[0][], {new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]}, new int[0][], {new int[0], new int[0], new int[0], new int[0], new int[0]}, new int[0][], new int[0][], {new int[0], new int[0], new int[0], new int[0], new int[0]}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {new int[0], new int[0]}, new int[0][], new int[0][], new int[0][], new int[0][], {new int[0], new int[0], new int[0]}, {new int[0], new int[0]}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], {new int[0]}, new int[0][], {new int[]{112, 113, 114, 115, 116, 117, 118, 119}, new int[0], new int[0], new int[0]}, new int[0][], {new int[]{110, 111}, new int[0], new int[0]}, new int[0][], {new int[0], new int[0], new int[0]}, new int[0][]};

    /**
     * These are byte lists of entry ids. The non-final arrays can be replaced or edited in place.
     * downloadMenuRows and menuRows13 to menuRows18 are final references, but their elements can
     * still be written.
     */
    public static byte[] menuRows1 = {32, 28, 26, 8, 0, 14, 6, 7, 9};
    /**
     * At startup, when sockets are unsupported, index 2 (26) is overwritten with 46, so code
     * reading this array later sees the adjusted list.
     */
    public static byte[] playerMenuRows = {10, 28, 26, 42, 8, 0, 14, 6, 7, 9};
    public static byte[] songListMenuRows = {10, 28, 26, 8, 3, 14, 6, 7, 9};
    public static byte[] playlistsMenuRows = {10, 28, 26, 8, 1, 14, 6, 7, 9};
    public static final byte[] downloadMenuRows = {34, 35};
    public static byte[] menuRows6 = {8, 28, 26, 4, 3, 14, 6, 7, 9};
    public static byte[] menuRows7 = {8, 28, 26, 4, 1, 14, 6, 7, 9};
    public static byte[] menuRows8 = {8, 28, 26, 2, 3, 14, 6, 7, 9};
    public static byte[] menuRows9 = {8, 28, 26, 5, 44, 14, 6, 7, 9};
    public static byte[] playlistMenuRows = {8, 28, 26, 44, 14, 6, 7, 9};
    public static byte[] menuRows11 = {8, 28, 26, 5, 1, 14, 6, 7, 9};
    public static byte[] menuRows12 = {8, 12, 1, 6, 26, 7, 9};
    public static final byte[] menuRows13 = {17, 18, 9};
    public static final byte[] menuRows14 = {17, 9};
    public static final byte[] menuRows15 = {19, 20, 21, 22, 23, 24, 25};
    public static final byte[] menuRows16 = {37, 38, 39, 40, 41};
    public static final byte[] menuRows17 = {37, 38, 39, 40, 43};
    public static final byte[] menuRows18 = {37, 38, 39, 45};
    public static byte[] browserMenuRows = {13, 11, 14, 15, 27, 47};

    public static RendererState rendererState;
    public static boolean hasCursor;
    public static int cursorX;
    public static int cursorY;
    public static int scannedFolders;
    public static int songCount;
    public static int shortSongCount;
    public static int scrollY;
    public static int playlistCount;
    public static boolean keysLocked;
    public static boolean scanCancelled;
    public static Image backgroundImage;
    public static int imageWidth;
    public static int imageHeight;
    public static int itemWidth;
    public static int itemHeight;
    public static boolean highlightOn;

    /**
     * Set at startup to 3 for S60, 2 for S40 and 1 for any other platform; it stays 0 until the
     * KuGouPlayer constructor runs.
     */
    public static byte platformKind;

    public static boolean useCache = false;
    public static boolean allowRotation = true;
    public static String sizeMode = "max";
    public static boolean showBorders = true;
    public static final byte[] signatureBytes = {42, 35, 53, 56, 52, 54, 56, 35};
    /**
     * Eight bytes, the same length as signatureBytes, with keyIndex starting at 0.
     */
    public static byte[] keyBuffer = new byte[8];
    public static int keyIndex = 0;
    public static boolean updateNoticeShown = false;
    public static boolean updateForced = false;
    public static String inputText = "";
    public static String unknownArtist;
    public static boolean redrawPending = false;
    public static boolean deletePending = false;
    public static int pendingIndex;
    public static int skinIndex;
    public static int selectedId = -1;
    public static boolean loadingFlag = false;
    public static boolean syncing = false;
    public static boolean lyricsLoading = false;
    public static int pageIndex = 1;
    public static int pageTotal = 0;
    public static boolean progressVisible = false;
    public static String statusText = "";
    public static String errorText = "";
    public static Vector pendingItems;
    public static int queueLength = 0;
    public static int queueIndex = 0;
    public static long lastPlayedId = -1L;
    public static long resumePosition = 0L;
    public static boolean resumable = false;
    public static boolean seekable = false;
    public static int volumeStep;
    public static int volumeMax;

    // 支持的图片扩展名
    public static final String[] imageExtensions = {
            ".jpg", ".kpg", ".png", ".JPG", ".KPG", ".PNG"
    };

    public static ImageLoader imageLoader;
    public static ThumbnailCache thumbnailCache;
    public static String imei = "";

    public static final int[][] popupRects = {
            {40, 290, 160, 30},
            {40, 200, 94, 20}
    };

    public static String locationId = "";

    public static String lastPath;
    public static boolean popupVisible = false;
    public static int popupX;
    public static int popupY;
    public static TextPopup popupMenu;
    public static String popupTitle;
    public static boolean popupCancelable;
    public static boolean popupModal;
    public static String lastTrackUrl;
    public static int bufferedPercent;
    public static boolean updateRunning = false;
    public static boolean fullscreenFlag = false;
    public static String overlayText = null;
    public static boolean resumePromptPending = false;
    public static boolean overlayDismissable = false;
    public static int overlayLevel;
    public static String[] shadeLevels = {"00000000", "10000000", "11000000", "11100000", "11110000", "11111000", "11111100", "11111110", "11111111"};
    public static Image[] iconImages;

    // 播放列表文件名
    public static String playlistFileName = "Список.m3u";

    public static byte[] playlistBytes;
    public static boolean playlistLoaded;
    public static boolean playlistDirty;
    public static int playlistIndex;
    public static boolean shuffleSeeded;
    public static boolean repeatAll;
    public static int downloadCount = 0;
    public static boolean downloadActive = false;
    public static boolean downloadEnabled = true;
    public static Response activeDownload = null;
    public static Response pendingDownload = null;
    public static String downloadPath = "";
    public static String downloadName = "";

    public static NetworkListener networkListener;

    public static PosAdInfo posAdInfo;

    public static boolean networkReady;

    public static String networkHost;

    /**
     * The WAP gateway (host:port) that HttpRequest goes through when selectedIndex is not 1; the
     * JAD property "gateway" overrides it.
     */
    public static String gateway = "10.0.0.172:80";

    /** message table (lang/msg.txt) read by index; favorites is the same table */
    public static String[] messages;
    public static String[] favorites;
    /** feedback on the browser's fire key */
    public static MainCanvas mainCanvas;
    /** set when the user stops playback: the player listener then does not go on at the song's end */
    public static boolean playbackStopped;
}
