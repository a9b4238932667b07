/*
 * Static helpers: platform checks by class lookup and MMAPI queries, storage roots, file-name
 * escaping, relative URL resolution, byte and time conversion, and setting AppConfig status
 * fields. Most probes catch Throwable and return a fallback instead of throwing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * 杂项工具：平台探测、路径与文件名、字节转换、绘制与提示信息
 */
public class SpriteDrawer {

    // 探测一个类是否存在
    private static boolean hasClass(String name) {
        try {
            // Catching Throwable also covers errors such as NoClassDefFoundError, not just
            // ClassNotFoundException.
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * JSR-75 文件接口是否存在
     */
    public static boolean supportsNetwork() {
        return hasClass("javax.microedition.io.file.FileConnection");
    }

    public static boolean supportsSocket() {
        return hasClass("javax.microedition.io.SocketConnection");
    }

    /**
     * 虚拟机能否转换该字符集
     */
    public static boolean supportsEncoding(String encoding) {
        try {
            // Both decoding and encoding are tried; any failure means false.
            new String(new byte[]{(byte) 0xB0, (byte) 0xA1}, encoding);
            "\u4e2d".getBytes(encoding);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 文件系统能否直接使用非ASCII文件名；否则文件名先经 convertPath
     */
    public static boolean supportsFileApi() {
        return System.getProperty("microedition.io.file.FileConnection.version") != null
                || hasClass("javax.microedition.io.file.FileConnection");
    }

    /**
     * MMAPI 不能播放 file:// 定位符的平台，改用输入流加类型
     */
    public static boolean lacksFileProtocol(String platform) {
        try {
            // A null argument asks for the protocols of every content type. A failed query also
            // ends in true.
            String[] protocols = Manager.getSupportedProtocols(null);
            for (int i = 0; protocols != null && i < protocols.length; i++) {
                if ("file".equals(protocols[i])) {
                    return false;
                }
            }
        } catch (Throwable e) {
        }
        return true;
    }

    /**
     * 所有存储根目录，形如 "e:/"
     */
    public static String[] getRootPaths() {
        Vector roots = new Vector();
        try {
            Enumeration e = FileSystemRegistry.listRoots();
            while (e.hasMoreElements()) {
                String root = (String) e.nextElement();
                // Normalised to end with '/'.
                if (!root.endsWith("/")) {
                    root = root + "/";
                }
                roots.addElement(root);
            }
        } catch (Throwable t) {
        }
        if (roots.isEmpty()) {
            // Used when the registry lists nothing or the API is missing.
            return AppConfig.rootCandidates;
        }
        String[] result = new String[roots.size()];
        roots.copyInto(result);
        return result;
    }

    /**
     * 播放器支持的某类内容的扩展名（小写，无点，去重）
     */
    public static String[] getExtensions(String kind) {
        Vector exts = new Vector();
        try {
            String[] types = Manager.getSupportedContentTypes(null);
            for (int i = 0; types != null && i < types.length; i++) {
                // A prefix match, so kind "audio" matches any "audio/..." type.
                if (!types[i].startsWith(kind)) {
                    continue;
                }
                // audioMimeTypes and audioExtensions are parallel arrays; each matching type adds
                // its extension once.
                for (int j = 0; j < AppConfig.audioMimeTypes.length; j++) {
                    if (AppConfig.audioMimeTypes[j].equals(types[i])
                            && !exts.contains(AppConfig.audioExtensions[j])) {
                        exts.addElement(AppConfig.audioExtensions[j]);
                    }
                }
            }
        } catch (Throwable t) {
        }
        String[] result = new String[exts.size()];
        exts.copyInto(result);
        return result;
    }

    public static String getContentType(String ext) {
        if (ext == null) {
            return null;
        }
        for (int i = 0; i < AppConfig.audioExtensions.length; i++) {
            // Only the argument is lowercased, so the table entries must already be lowercase.
            if (AppConfig.audioExtensions[i].equals(ext.toLowerCase())) {
                return AppConfig.audioMimeTypes[i];
            }
        }
        return null;
    }

    /**
     * 可逆的文件名转义：UTF-8 百分号编码，保留字母数字与 "-_.:"；isPath 时也保留 '/'
     */
    public static String convertPath(String name, boolean isPath) {
        if (name == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        byte[] bytes;
        try {
            bytes = name.getBytes("UTF-8");
        } catch (Exception e) {
            // Falls back to the platform's default encoding.
            bytes = name.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == ':' || (isPath && c == '/')) {
                sb.append((char) c);
            } else {
                // Always two upper-case hex digits: a space, 0x20, becomes 0x120, then "120", then
                // "20", giving "%20". '%' itself becomes "%25", so restorePath can undo it.
                sb.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
            }
        }
        return sb.toString();
    }

    public static String toFileName(String name) {
        return convertPath(name, false);
    }

    public static String restorePath(String path) {
        return UrlEncoder.decode(path);
    }

    public static String toFileUrl(String path) {
        return "file:///" + path;
    }

    /**
     * 到最后一个 '/' 为止（含），没有 '/' 时为 null
     */
    public static String getParentPath(String path) {
        int i = path.lastIndexOf('/');
        // "a/b/c.mp3" gives "a/b/".
        return i < 0 ? null : path.substring(0, i + 1);
    }

    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 歌曲键（无扩展名）加上扩展名
     */
    public static String resolvePath(String base, String ext) {
        return base + "." + ext;
    }

    public static String combinePath(String name, String dir) {
        return dir + getFileName(name);
    }

    /**
     * 相对地址对基地址求值
     */
    public static String resolveUrl(String base, String url) {
        if (url == null || url.length() == 0) {
            return base;
        }
        // An absolute url, or a null base, is returned unchanged.
        if (base == null || url.indexOf("://") != -1) {
            return url;
        }
        int schemeEnd = base.indexOf("://");
        int hostEnd = base.indexOf('/', schemeEnd + 3);
        // For a base with no path after the host, the host ends at the end of the string.
        if (hostEnd < 0) {
            hostEnd = base.length();
        }
        if (url.startsWith("/")) {
            return base.substring(0, hostEnd) + url;
        }
        int query = base.indexOf('?');
        String path = query < 0 ? base : base.substring(0, query);
        if (url.startsWith("?")) {
            return path + url;
        }
        int slash = path.lastIndexOf('/');
        // When no '/' follows the host, the folder is the host plus "/".
        String folder = slash < hostEnd ? base.substring(0, hostEnd) + "/" : path.substring(0, slash + 1);
        String rest = url;
        while (true) {
            if (rest.startsWith("./")) {
                rest = rest.substring(2);
            } else if (rest.startsWith("../")) {
                rest = rest.substring(3);
                int up = folder.lastIndexOf('/', folder.length() - 2);
                // Never climbs above the host root.
                if (up >= hostEnd) {
                    folder = folder.substring(0, up + 1);
                }
            } else {
                break;
            }
        }
        return folder + rest;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Reads to the end of the stream but does not close it; callers such as loadLines close
        // it.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static byte[] intToBytes(int value) {
        // Big-endian: the high byte comes first.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static long bytesToLong(byte[] bytes) {
        long value = 0L;
        for (int i = 0; i < bytes.length; i++) {
            // Big-endian: {1, 0} gives 256. With more than 8 bytes, the high bytes shift out and
            // only the last 8 remain.
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * 微秒转秒
     */
    public static long toSeconds(long micros) {
        // Truncates: 1999999 µs gives 1.
        return micros / 1000000L;
    }

    /**
     * 歌词请求的 timelength：毫秒
     */
    public static String formatLength(long micros) {
        // 215000000 µs gives "215000".
        return String.valueOf(micros / 1000L);
    }

    public static String prepareText(String text) {
        return text == null ? "" : text;
    }

    /**
     * 左上角对齐绘制
     */
    public static void draw(Sprite sprite, int x, int y, Graphics g) {
        if (sprite != null) {
            sprite.setPosition(x, y);
            sprite.paint(g);
        }
    }

    public static void showMessage(String message, int level) {
        AppConfig.overlayText = message;
        AppConfig.overlayLevel = level;
    }

    /**
     * 歌词进度：0 查找，2 下载
     */
    public static void showStage(int stage) {
        AppConfig.loadingFlag = true;
        // Any stage other than 0 shows labels[1].
        AppConfig.statusText = PlaybackView.labels[stage == 0 ? 0 : 1];
    }

    public static void reset() {
        AppConfig.loadingFlag = false;
        AppConfig.statusText = "";
    }

    public static void addTask(StreamBuffer buffer, DownloadTask task) {
        // start is called after every add, not only the first.
        buffer.addTask(task);
        buffer.start();
    }
}
