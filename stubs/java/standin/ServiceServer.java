package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the remote services (the *.player.example hosts) and the WAP gateway 10.0.0.172:80
 * that the MIDlet talks to. Not part of the MIDlet. One HTTP server on 127.0.0.1 (JDK's
 * com.sun.net.httpserver); point AppConfig.gateway (JAD property "gateway") at it. Each request is
 * routed by X-Online-Host (else Host), case-insensitively, and by path; service routes match the path
 * on any host. Every call is logged on stdout and kept in {@link #calls()}.
 *
 * Routes (path, lower-cased):
 *   /newmkg/update.aspx       update check; compares ver with the newest version (settings below):
 *                             newer -> update val 0 (optional) or 2 (forced), else val 1 (up to date);
 *                             gives an iduser to a client that sends none (same userid -> same iduser)
 *   /newmkg/imgsubject.aspx   UpdateParser format: imgsubject + one item url md5 per file of data/subject;
 *                             ver older than the newest -> update val 1 (notice) or 2 (forced); iduser
 *   /newmkg/imgsinger.aspx    same format, items = data/singer/<id3singer>.png|jpg (or the singer part of
 *                             "Singer - Song" in filename); errcode 1 when none
 *   /newmkg/songkrc.aspx      LyricResponseParser format: krc url -> /newmkg/krcfile.aspx?name=<file>.lrc
 *                             for the data/lyrics/*.lrc found by file name, "singer - song", or song;
 *                             errcode 1 when none
 *   /newmkg/krcfile.aspx      the lyric file itself; name is GB2312 (the client encodes it so), UTF-8 tried too
 *   .../getchannellink.aspx   ItemParser format: item name url per line "name|url" of data/channels.txt
 *   .../getsonglist.aspx      ItemParser format: one item per file of data/songs (song column, SongTask)
 *   .../getdirective.aspx     ResponseParser2 format: the SMS order (type=cy|da) of data/directive.properties
 *                             (port, text, message), each key overridable by system property
 *                             "standin.directive.KEY"; billing (standin.SmsCenter) refuses it: unpaid
 *   .../getposad.aspx         ResponseParser format, errcode 0 and no ad
 *   getbuttonclick.aspx, adstats.aspx, sample.aspx, register.aspx, location.aspx: errcode 0 (logged only)
 *   ringsearchorder.aspx, ad.aspx, demo.aspx: a WML page with no offers
 *   /search.aspx?key=W        WML: every file of data/songs whose name holds W (case-insensitive), each with a
 *                             listen link (listenway=1&song=&songformat=) and a download link (listenway=3),
 *                             both on /songs/<file>
 *   /songs/<file>             data/songs/<file> (Range supported); /subject/<f>, /singer/<f> likewise
 *   /echo.aspx                WML page listing the received parameters (GET query and POST form)
 *   anything else             static file data/www/<host>/<path> (a folder gives its index.wml)
 *
 * Reply formats the code does not fix, chosen here and read by the client's parsers (XML, UTF-8):
 *   update.aspx: &lt;response&gt;&lt;errcode val desc/&gt;&lt;update val url/&gt;&lt;iduser val/&gt;
 *                &lt;imghost val/&gt;&lt;krchost val/&gt;&lt;/response&gt;  (ClientUpdateParser: imghost/krchost
 *                are the host element names agreed with the client)
 *   getposad.aspx: &lt;errcode val/&gt; [&lt;ad text url/&gt;] (ResponseParser)
 *   getdirective.aspx: &lt;errcode val/&gt;&lt;directive/&gt;&lt;port/&gt;&lt;message/&gt; (ResponseParser2)
 *
 * Settings: data/update.properties, each key overridable by system property "standin.update.KEY":
 *   version  newest client version (default 29600)      url      update link
 *   forced   true: a newer version is a forced update   broken   true: answer broken XML
 *   message  errcode desc; when set, no update element  imghost, krchost  hosts sent to the client
 *
 * Data folder (default stubs/data): update.properties, directive.properties, channels.txt, songs/,
 * lyrics/, subject/, singer/, www/<host>/...
 *
 * Run: java standin.ServiceServer [port] [dataDir]   (defaults 8780, stubs/data)
 */
public final class ServiceServer {

    private final HttpServer server;
    private final File data;
    private final Map<String, String> idUsers = new HashMap<String, String>();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private int nextIdUser = 10001;

    private ServiceServer(int port, File dataDir) throws IOException {
        data = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static ServiceServer start(int port, File dataDir) throws IOException {
        return new ServiceServer(port, dataDir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every call so far, as "METHOD host/path?query". */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8780;
        File dir = new File(args.length > 1 ? args[1] : "stubs/data");
        ServiceServer s = start(port, dir);
        System.out.println("[standin] listening on 127.0.0.1:" + s.getPort() + ", data " + s.data);
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("X-Online-Host");
            if (host == null || host.isEmpty()) {
                host = ex.getRequestHeaders().getFirst("Host");
            }
            host = host == null ? "" : host.toLowerCase(Locale.ROOT);
            if (host.indexOf(':') >= 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            String rawPath = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String line = ex.getRequestMethod() + " " + host + rawPath + (query != null ? "?" + query : "");
            calls.add(line);
            System.out.println("[standin] " + line);
            route(ex, host, decode(rawPath.replace("+", "%2B"), "UTF-8"), query == null ? "" : query);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String host, String path, String query) throws IOException {
        String p = path.toLowerCase(Locale.ROOT);
        String name = p.substring(p.lastIndexOf('/') + 1);
        Map<String, String> q = params(query, "UTF-8");
        switch (name) {
            case "update.aspx": update(ex, q); return;
            case "imgsubject.aspx":
                images(ex, host, "subject", null, "<imgsubject name=\"subject\"/>" + subjectUpdate(q));
                return;
            case "imgsinger.aspx": singer(ex, host, q); return;
            case "songkrc.aspx": lyric(ex, host, q); return;
            case "krcfile.aspx": lyricFile(ex, query); return;
            case "getchannellink.aspx": channels(ex); return;
            case "getsonglist.aspx": songList(ex, host); return;
            case "getdirective.aspx": directive(ex); return;
            case "getposad.aspx": case "getbuttonclick.aspx": case "adstats.aspx": case "sample.aspx":
            case "register.aspx": case "location.aspx":
                xml(ex, "<errcode val=\"0\"/>");
                return;
            case "ringsearchorder.aspx": case "ad.aspx": case "demo.aspx":
                wml(ex, "<p>" + esc(name) + ": -</p>");
                return;
            case "search.aspx": search(ex, host, q.getOrDefault("key", "")); return;
            case "echo.aspx": echo(ex, query); return;
            default:
        }
        if (p.startsWith("/songs/") || p.startsWith("/subject/") || p.startsWith("/singer/")) {
            int slash = path.indexOf('/', 1);
            serveFile(ex, find(new File(data, path.substring(1, slash)), path.substring(slash + 1)));
            return;
        }
        File f = inData(new File(new File(data, "www"), host + path));
        if (f != null && f.isDirectory()) {
            f = new File(f, "index.wml");
        }
        serveFile(ex, f);
    }

    // ---------------------------------------------------------------- services

    private void directive(HttpExchange ex) throws IOException {
        Properties d = properties("directive.properties", "standin.directive.", "port", "text", "message");
        xml(ex, "<errcode val=\"0\"/><directive>" + esc(d.getProperty("text", "")) + "</directive><port>"
                + esc(d.getProperty("port", "")) + "</port><message>" + esc(d.getProperty("message", "")) + "</message>");
    }

    private void update(HttpExchange ex, Map<String, String> q) throws IOException {
        Properties s = settings();
        if (Boolean.parseBoolean(s.getProperty("broken", "false"))) {
            xml(ex, "<errcode val=\"0\" desc=\"\"/><update val=\"0\" url=\"http://g.player.example/x.jad\">");
            return;
        }
        String idUser = idUser(q);
        int ver;
        try {
            ver = Integer.parseInt(q.getOrDefault("ver", ""));
        } catch (NumberFormatException e) {
            xml(ex, "<errcode val=\"1\" desc=\"bad ver\"/><iduser val=\"" + idUser + "\"/>");
            return;
        }
        int newest = Integer.parseInt(s.getProperty("version", "29600").trim());
        String update;
        if (!s.getProperty("message", "").isEmpty()) {
            update = ""; // the service's own message instead of a version answer
        } else if (newest > ver) {
            update = "<update val=\"" + (Boolean.parseBoolean(s.getProperty("forced", "false")) ? 2 : 0)
                    + "\" url=\"" + esc(s.getProperty("url", "http://g.player.example/download/KuGou.jad")) + "\"/>";
        } else {
            update = "<update val=\"1\"/>";
        }
        xml(ex, "<errcode val=\"0\" desc=\"" + esc(s.getProperty("message", "")) + "\"/>" + update
                + "<iduser val=\"" + idUser + "\"/>"
                + "<imghost val=\"" + esc(s.getProperty("imghost", "img.player.example")) + "\"/>"
                + "<krchost val=\"" + esc(s.getProperty("krchost", "krc2.player.example")) + "\"/>");
    }

    /** ImgSubject's update element (UpdateParser: 1 notice, 2 forced) when ver is older, and the iduser. */
    private String subjectUpdate(Map<String, String> q) throws IOException {
        Properties s = settings();
        String update = "";
        try {
            if (Integer.parseInt(s.getProperty("version", "29600").trim()) > Integer.parseInt(q.getOrDefault("ver", ""))) {
                update = "<update val=\"" + (Boolean.parseBoolean(s.getProperty("forced", "false")) ? 2 : 1)
                        + "\" url=\"" + esc(s.getProperty("url", "http://g.player.example/download/KuGou.jad")) + "\"/>";
            }
        } catch (NumberFormatException e) {
            // no ver: no update element
        }
        return update + "<iduser val=\"" + idUser(q) + "\"/>";
    }

    /** The client's iduser, or the one given to its userid, or a new one. */
    private synchronized String idUser(Map<String, String> q) {
        String id = q.get("iduser");
        if (id != null && !id.isEmpty()) {
            return id;
        }
        String userId = q.getOrDefault("userid", "");
        id = idUsers.get(userId);
        if (id == null) {
            id = String.valueOf(nextIdUser++);
            if (!userId.isEmpty()) {
                idUsers.put(userId, id);
            }
        }
        return id;
    }

    private Properties settings() throws IOException {
        return properties("update.properties", "standin.update.",
                "version", "url", "forced", "broken", "message", "imghost", "krchost");
    }

    /** data/file (UTF-8), each of keys overridden by the system property prefix + key when set. */
    private Properties properties(String file, String prefix, String... keys) throws IOException {
        Properties s = new Properties();
        File f = new File(data, file);
        if (f.isFile()) {
            try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                s.load(in);
            }
        }
        for (String key : keys) {
            String v = System.getProperty(prefix + key);
            if (v != null) {
                s.setProperty(key, v);
            }
        }
        return s;
    }

    /** Items (url, md5) for the files of data/dir, those named by {@code only} when given. */
    private void images(HttpExchange ex, String host, String dir, List<File> only, String head) throws IOException {
        StringBuilder sb = new StringBuilder("<errcode val=\"0\" desc=\"\"/>").append(head);
        for (File f : only != null ? only : files(new File(data, dir))) {
            sb.append("<item url=\"").append(esc("http://" + host + "/" + dir + "/" + f.getName()))
                    .append("\" md5=\"").append(md5(Files.readAllBytes(f.toPath()))).append("\"/>");
        }
        xml(ex, sb.toString());
    }

    private void singer(HttpExchange ex, String host, Map<String, String> q) throws IOException {
        String singer = field(q, "id3singer");
        if (singer.isEmpty()) {
            String base = baseName(field(q, "filename"));
            singer = base.indexOf(" - ") > 0 ? base.substring(0, base.indexOf(" - ")) : base;
        }
        List<File> found = new ArrayList<File>();
        for (File f : files(new File(data, "singer"))) {
            if (baseName(f.getName()).equalsIgnoreCase(singer.trim())) {
                found.add(f);
            }
        }
        if (found.isEmpty()) {
            xml(ex, "<errcode val=\"1\" desc=\"no picture\"/>");
            return;
        }
        images(ex, host, "singer", found,
                "<imgsinger singer=\"" + esc(singer) + "\" song=\"" + esc(field(q, "id3song")) + "\"/>");
    }

    private void lyric(HttpExchange ex, String host, Map<String, String> q) throws IOException {
        String file = baseName(field(q, "filename"));
        String singer = field(q, "id3singer");
        String song = field(q, "id3song");
        File hit = null;
        List<File> lrcs = files(new File(data, "lyrics"));
        for (int pass = 0; pass < 3 && hit == null; pass++) {
            for (File f : lrcs) {
                String b = baseName(f.getName()).toLowerCase(Locale.ROOT);
                if (pass == 0 && !file.isEmpty() && b.equals(file.toLowerCase(Locale.ROOT))
                        || pass == 1 && !song.isEmpty() && b.equals((singer + " - " + song).toLowerCase(Locale.ROOT))
                        || pass == 2 && !song.isEmpty() && b.contains(song.toLowerCase(Locale.ROOT))
                                && b.contains(singer.toLowerCase(Locale.ROOT))) {
                    hit = f;
                    break;
                }
            }
        }
        if (hit == null) {
            xml(ex, "<errcode val=\"1\" desc=\"no lyric\"/>");
            return;
        }
        xml(ex, "<errcode val=\"0\" desc=\"\"/><imgsinger singer=\"" + esc(singer) + "\" song=\"" + esc(song)
                + "\"/><krc url=\"" + esc("http://" + host + "/newmkg/krcfile.aspx?name=" + hit.getName()) + "\"/>");
    }

    private void lyricFile(HttpExchange ex, String query) throws IOException {
        File dir = new File(data, "lyrics");
        File f = find(dir, params(query, "GB2312").getOrDefault("name", ""));
        if (f == null) {
            f = find(dir, params(query, "UTF-8").getOrDefault("name", ""));
        }
        serveFile(ex, f);
    }

    private void channels(HttpExchange ex) throws IOException {
        StringBuilder sb = new StringBuilder("<errcode val=\"0\"/>");
        File f = new File(data, "channels.txt");
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                int bar = line.indexOf('|');
                if (bar > 0) {
                    sb.append("<item name=\"").append(esc(line.substring(0, bar).trim())).append("\" url=\"")
                            .append(esc(line.substring(bar + 1).trim())).append("\"/>");
                }
            }
        }
        xml(ex, sb.toString());
    }

    private void songList(HttpExchange ex, String host) throws IOException {
        StringBuilder sb = new StringBuilder("<errcode val=\"0\"/>");
        for (File f : files(new File(data, "songs"))) {
            sb.append("<item name=\"").append(esc(baseName(f.getName()))).append("\" url=\"")
                    .append(esc("http://" + host + "/songs/" + enc(f.getName()))).append("\"/>");
        }
        xml(ex, sb.toString());
    }

    private void search(HttpExchange ex, String host, String key) throws IOException {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (File f : files(new File(data, "songs"))) {
            String file = f.getName();
            if (!file.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))) {
                continue;
            }
            n++;
            String base = baseName(file);
            String ext = file.indexOf('.') >= 0 ? file.substring(file.lastIndexOf('.') + 1) : "mp3";
            String url = "http://" + host + "/songs/" + enc(file) + "?listenway=";
            String rest = "&song=" + enc(base) + "&songformat=" + ext;
            sb.append("<p>").append(esc(base)).append("<br/>")
                    .append("<a href=\"").append(esc(url + "1" + rest)).append("\">试听</a> ")
                    .append("<a href=\"").append(esc(url + "3" + rest)).append("\">下载</a></p>");
        }
        wml(ex, "<p>搜索 " + esc(key) + ": " + n + "</p>" + sb);
    }

    private void echo(HttpExchange ex, String query) throws IOException {
        Map<String, String> all = params(query, "UTF-8");
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            all.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1), "UTF-8"));
        }
        StringBuilder sb = new StringBuilder("<p>" + ex.getRequestMethod() + "</p>");
        for (Map.Entry<String, String> e : all.entrySet()) {
            sb.append("<p>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</p>");
        }
        wml(ex, sb.toString());
    }

    // ---------------------------------------------------------------- replies

    private void xml(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response>" + body + "</response>\n")
                        .getBytes(StandardCharsets.UTF_8));
    }

    private void wml(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/vnd.wap.wml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" "
                        + "\"http://www.wapforum.org/DTD/wml_1.1.xml\">\n<wml><card id=\"main\" title=\"stand-in\">\n"
                        + body + "\n</card></wml>\n").getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, File f) throws IOException {
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long size = f.length();
        long from = 0;
        long to = size - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
            String[] r = range.substring(6).split("-", -1);
            try {
                if (r[0].isEmpty()) {
                    from = Math.max(0, size - Long.parseLong(r[1]));
                } else {
                    from = Long.parseLong(r[0]);
                    if (!r[1].isEmpty()) {
                        to = Math.min(to, Long.parseLong(r[1]));
                    }
                }
                if (from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    send(ex, 416, "text/plain", new byte[0]);
                    return;
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
            } catch (NumberFormatException e) {
                from = 0;
            }
        }
        byte[] body = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            in.readFully(body);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, code, contentType(f.getName()), body);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        String ext = n.substring(n.lastIndexOf('.') + 1);
        switch (ext) {
            case "wml": return "text/vnd.wap.wml; charset=utf-8";
            case "xhtml": case "html": case "htm": return "application/xhtml+xml; charset=utf-8";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/x-wav";
            case "m4a": return "audio/mp4";
            case "xml": return "text/xml; charset=utf-8";
            case "jad": return "text/vnd.sun.j2me.app-descriptor";
            case "jar": return "application/java-archive";
            case "lrc": case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The file of dir named name, matched exactly or else ignoring case; null if none or outside data. */
    private File find(File dir, String name) throws IOException {
        File f = inData(new File(dir, name));
        if (f != null && f.isFile()) {
            return f;
        }
        for (File g : files(dir)) {
            if (g.getName().equalsIgnoreCase(name)) {
                return g;
            }
        }
        return null;
    }

    private File inData(File f) throws IOException {
        File c = f.getCanonicalFile();
        return c.getPath().startsWith(data.getPath()) ? c : null;
    }

    private static List<File> files(File dir) {
        File[] list = dir.listFiles(File::isFile);
        if (list == null) {
            return new ArrayList<File>();
        }
        Arrays.sort(list);
        return Arrays.asList(list);
    }

    /** A parameter as text, "null" (the client's missing value) as empty. */
    private static String field(Map<String, String> q, String key) {
        String v = q.getOrDefault(key, "").trim();
        return v.equals("null") ? "" : v;
    }

    private static String baseName(String name) {
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** Query or form parameters, names lower-cased, values decoded in charset. */
    static Map<String, String> params(String query, String charset) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (query == null) {
            return m;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k, charset).toLowerCase(Locale.ROOT), decode(v, charset));
        }
        return m;
    }

    private static String decode(String s, String charset) {
        try {
            return URLDecoder.decode(s, charset);
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02X", x & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
