package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import standin.ServiceServer;

/**
 * Lyrics: lookup on the stand-in's songkrc.aspx, download and save under KuGou/lyrics/, the timed
 * line; the LRC time-tag rules.
 */
public class LyricsTest {

    private static final String[] NAMES = {"Demo Artist - Morning", "Demo Singer - Evening Song"};

    private static Song song(String name, String singer, String title) {
        Song s = new Song("e:/music/" + name + ".mp3");
        s.setSinger(singer);
        s.setTitle(title);
        return s;
    }

    /** Plays the view's load until it has read the lyrics, or the task gave up. */
    private static void loadAndWait(LyricsView view, Song s) throws Exception {
        AppConfig.lyricsLoading = true;
        view.load(new PlaylistPlayer(), s, false);
        // Stops when the lyrics are loaded, or when lyricsLoading is down after at least 4 polls
        // (200 ms). It stops at most after 200 polls, 10 s.
        for (int i = 0; i < 200 && !view.isLoaded() && (AppConfig.lyricsLoading || i < 4); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void lookupSaveAndTimedLine() throws Exception {
        TestEnv.setUp();
        AppConfig.fileApiSupported = true;
        AppConfig.syncEnabled = true;
        AppConfig.progressVisible = true;
        AppConfig.connectionMode = 0;
        PlaybackView.labels = PlaybackView.loadLines("lang/labels.txt", '\n');
        // Status texts below are compared with entries of this message table.
        AppConfig.messages = PlaybackView.loadLines("lang/msg.txt", '\n');
        File data = Files.createTempDirectory("standin").toFile();
        new File(data, "lyrics").mkdirs();
        for (int i = 0; i < NAMES.length; i++) {
            Files.copy(new File("stubs/data/lyrics/" + NAMES[i] + ".lrc").toPath(),
                    new File(data, "lyrics/" + NAMES[i] + ".lrc").toPath());
        }
        ServiceServer server = ServiceServer.start(0, data);
        AppConfig.gateway = "127.0.0.1:" + server.getPort();
        // no KuGou/data/ yet (as before the first library scan)
        Song evening = song(NAMES[1], "Demo Singer", "Evening Song");
        Song rain = song("Demo Artist - Rain", "Demo Artist", "Rain");
        try {
            LyricsView view = new LyricsView();
            // Nothing is saved yet, so open fails and a lookup is needed.
            assertFalse(view.open(evening));
            loadAndWait(view, evening);
            assertTrue("lyrics shown right after the download", view.isLoaded());
            File saved = TestEnv.file("KuGou/lyrics/" + NAMES[1] + ".lrc");
            assertArrayEquals(Files.readAllBytes(new File(data, "lyrics/" + NAMES[1] + ".lrc").toPath()),
                    Files.readAllBytes(saved.toPath()));
            assertEquals("Lyrics saved", AppConfig.overlayText);

            // a song without lyrics: the service's code 1 gives message 25
            view.clear();
            assertFalse(view.open(rain));
            loadAndWait(view, rain);
            assertFalse(view.isLoaded());
            assertEquals(AppConfig.messages[25], AppConfig.statusText);

            // listed, but its name cannot be sent in GB2312: the krc request fails, the retry asks for lrc
            Song odd = song("Demo Artist - \u00D8", "Demo Artist", "\u00D8");
            // Written so that the song is listed on the server.
            Files.write(new File(data, "lyrics/Demo Artist - \u00D8.lrc").toPath(), "[00:01.00]x".getBytes());
            view.clear();
            loadAndWait(view, odd);
            assertEquals(AppConfig.messages[8], AppConfig.statusText);
            List<String> calls = server.calls();
            String retry = calls.get(calls.size() - 1);
            // The last two calls are the failed krc request and its retry.
            String first = calls.get(calls.size() - 2);
            assertTrue(first, first.indexOf("krcfile.aspx") > 0 && first.endsWith("&krc=1"));
            assertTrue(retry, retry.indexOf("krcfile.aspx") > 0 && retry.indexOf("krc=1") < 0);
        } finally {
            server.stop();
        }

        // with the service gone the saved file is enough
        LyricsView view = new LyricsView();
        assertTrue(view.open(evening));
        // [00:03.20] 风从河面轻轻吹过, then [00:04.60] 回家吧 (also at 00:30 and 00:50)
        assertEquals(2, view.lineAt(4599));
        assertEquals(3, view.lineAt(4600));
        // A line with several time tags is listed once per tag, so its repeat at 30 s has a later
        // index.
        assertEquals(8, view.lineAt(30000));
        // Before the first timed line no line is current: -1.
        assertEquals(-1, view.lineAt(499));
        // nothing saved for this one: the lookup that cannot connect leaves no stage text behind
        view.clear();
        loadAndWait(view, rain);
        assertEquals("", AppConfig.statusText);
    }

    /** The lookup's signature is made over the id as sent (lower case); a reused reply keeps nothing. */
    @Test
    public void lookupSignatureAndReplyReuse() throws Exception {
        TestEnv.setUp();
        // idUser is private and static. It is set through reflection and restored in finally, so
        // later tests see the old value.
        Field idUser = ServiceClient.class.getDeclaredField("idUser");
        idUser.setAccessible(true);
        Object kept = idUser.get(null);
        try {
            idUser.set(null, "AbC12");
            String mixed = ServiceClient.krcUrl("a.mp3", "s", "t", 29600, true);
            idUser.set(null, "abc12");
            // Both ids give the same URL, which shows the id is lower-cased before it is signed.
            assertEquals(ServiceClient.krcUrl("a.mp3", "s", "t", 29600, true), mixed);
        } finally {
            idUser.set(null, kept);
        }

        LyricResponseParser parser = new LyricResponseParser();
        parser.parse(new ByteArrayInputStream("<r><update val=\"2\" url=\"u\"/><iduser val=\"7\"/></r>".getBytes()));
        parser.parse(new ByteArrayInputStream("<r><errcode val=\"1\"/></r>".getBytes()));
        // The second parse starts from a fresh result: nothing from the first reply's update or
        // iduser is kept.
        assertEquals(0, parser.getResult().getType());
        assertEquals(null, parser.getResult().getIdUser());
    }

    @Test
    public void timeTagRules() {
        LyricsView view = new LyricsView();
        // The BOM, the [ti:] and [ar:] tags, untagged lines and a malformed tag give no entry.
        // CRLF and LF both end a line. A fraction is a decimal part of a second, so .2 is 200 ms.
        view.parse("\uFEFF[ti:Title]\n[ar:Singer]\r\n[00:05.50][00:01.2]two tags\r\n[00:03.123] ms \n"
                + "[01:02]no fraction\n[00:02.00]\n[00:07.00][note] kept\nno tag\n[0x:10]bad\n[00:02.00]same time");
        assertTrue(view.isLoaded());
        // 1.2 s, 2.0 s (empty), 2.0 s, 3.123 s, 5.5 s, 7 s, 62 s; later lines of one time stay in order
        assertEquals(-1, view.lineAt(1199));
        assertEquals(0, view.lineAt(1200));
        assertEquals(2, view.lineAt(2000));
        assertEquals(3, view.lineAt(3123));
        assertEquals(4, view.lineAt(5500));
        // Between two times the earlier line holds: 61999 ms is still the 7 s line.
        assertEquals(5, view.lineAt(61999));
        assertEquals(6, view.lineAt(62000));
        assertEquals(-1, LyricsView.parseTime("ar:Singer"));
        // Seconds above 59 are refused.
        assertEquals(-1, LyricsView.parseTime("00:61.00"));
        // 1 min, 23 s and 45 ms: 60000 + 23000 + 45 = 83045.
        assertEquals(83045, LyricsView.parseTime("01:23.045"));

        view.parse("[ti:only tags]\nplain text");
        // Metadata tags and untimed text alone give nothing to show.
        assertFalse(view.isLoaded());

        // what is not LRC text is taken for KRC, saved as it came
        assertFalse(LyricDownloader.isKrc("[00:01.00]a".getBytes()));
        // A UTF-8 BOM before '[' still counts as LRC.
        assertFalse(LyricDownloader.isKrc(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, '['}));
        assertTrue(LyricDownloader.isKrc(new byte[] {'k', 'r', 'c', '1', 0x01, (byte) 0x9C}));
    }
}
