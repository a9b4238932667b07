/*
 * Runs song downloads against a ServiceServer reached through a throttling relay thread, so that
 * DownloadTask progress can be watched and paused mid-transfer. The download manager,
 * StreamBuffer, is driven by direct calls instead of key presses. Results are checked on the
 * device files and on the rc.list queue file, which is deleted before each test. Waiting is done
 * by polling conditions with waitFor, and the server, relay and song bytes are set up once and
 * shared by all tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import kg.KuGouPlayer;
import standin.ServiceServer;

/** Song downloads from the stand-in server through DownloadTask and the download manager. */
public class DownloadTaskTest {

    private static final String NAME = "Demo Artist - Morning.mp3";
    /**
     * The same file name, with spaces escaped as %20.
     */
    private static final String URL = "http://3g.player.example/songs/Demo%20Artist%20-%20Morning.mp3";
    private static ServiceServer server;
    private static byte[] song;

    @BeforeClass
    public static void start() throws Exception {
        TestEnv.device();
        KuGouPlayer.mainCanvas = new MainCanvas();
        File data = Files.createTempDirectory("songs").toFile();
        new File(data, "songs").mkdirs();
        song = Files.readAllBytes(new File("stubs/data/songs", NAME).toPath());
        // Songs are served from a temporary copy, with the wav file renamed Rain.wav.
        Files.write(new File(data, "songs/" + NAME).toPath(), song);
        Files.copy(new File("stubs/data/songs/Demo Artist - Rain.wav").toPath(), new File(data, "songs/Rain.wav").toPath());
        server = ServiceServer.start(0, data);
        // a slow gateway in front of the stand-in server, so that a pause lands mid-download
        AppConfig.gateway = "127.0.0.1:" + slowRelay(server.getPort());
        AppConfig.connectionMode = 0;
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void noQueue() {
        TestEnv.file("KuGou/rc.list").delete();
    }

    @Test
    public void pausedDownloadResumesWithRangeThroughTheManager() throws Exception {
        PlaylistPlayer player = KuGouPlayer.mainCanvas.player = new PlaylistPlayer();
        StreamBuffer screen = AppConfig.downloadScreen = new StreamBuffer(3, 3, null);
        new TrackMenu(player);  // the manager's screen is never opened: its list is worked directly
        screen.openSelected();
        assertEquals(1, screen.getMode());
        String path = "e:/KuGou/music/" + NAME;
        File file = TestEnv.file("KuGou/music/" + NAME);
        DownloadTask task = new DownloadTask(URL, path, true);
        // The target file exists as soon as the task is constructed, before any byte arrives.
        assertTrue("created at once", file.exists());
        SpriteDrawer.addTask(screen, task);
        // 20000 bytes take at least 20 relayed 1 KB chunks and about 60 ms of relay sleeps, so
        // pauseDownload meets a transfer still in progress.
        waitFor(() -> task.downloaded > 20000);
        screen.pauseDownload();
        waitFor(() -> !task.running);
        long part = task.downloaded;
        // Queue line format: address, path, bytes already written and total length, tab separated
        // and ending in a newline.
        String queued = URL + "\t" + path + "\t" + part + "\t" + song.length + "\n";
        assertEquals(queued, read("KuGou/rc.list"));
        assertFalse(task.isFinished());
        assertTrue(part > 0 && part < song.length);
        assertEquals(part, file.length());
        assertEquals(song.length, task.total);
        assertTrue(screen.isSelectedActive());
        assertEquals("1", screen.getUnfinishedCount());
        // the part already on the device is kept: only the rest is fetched (Range)
        byte[] marked = new byte[(int)part];
        Arrays.fill(marked, (byte)'X');
        // The kept part is overwritten with 'X'. A resume that fetched from byte 0 would overwrite
        // these bytes too, so the expected file is the song with its first part bytes replaced by
        // X.
        Files.write(file.toPath(), marked);
        screen.startDownload();
        waitFor(() -> task.isFinished() && !task.running);
        byte[] expected = song.clone();
        System.arraycopy(marked, 0, expected, 0, marked.length);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        // Once finished, the song is in the player's library, the unfinished count drops to 0 and
        // the queue file is emptied.
        assertTrue("in the library", player.getShortSongs().contains(new Song(path)));
        assertEquals("0", screen.getUnfinishedCount());
        assertEquals("", read("KuGou/rc.list"));
    }

    @Test
    public void unfinishedDownloadIsOfferedAgainAtTheNextStart() throws Exception {
        String path = "e:/KuGou/download/again.mp3";
        File file = TestEnv.file("KuGou/download/again.mp3");
        file.getParentFile().mkdirs();
        // A 30000-byte part plus its queue line stand for a download cut off in an earlier run.
        Files.write(file.toPath(), Arrays.copyOf(song, 30000));
        Files.write(TestEnv.file("KuGou/rc.list").toPath(), (URL + "\t" + path + "\t30000\t" + song.length + "\n").getBytes("UTF-8"));
        StreamBuffer screen = new StreamBuffer(3, 3, null);
        // The new manager counts the queued task right after construction.
        assertEquals("1", screen.getUnfinishedCount());
        screen.setListener(null);
        // setListener switches to mode 2. confirmSelected gives mode 1, and the rest is fetched
        // until the file is complete and the queue is empty.
        assertEquals(2, screen.getMode());
        screen.confirmSelected();
        assertEquals(1, screen.getMode());
        waitFor(() -> file.length() == song.length && TestEnv.file("KuGou/rc.list").length() == 0);
        assertArrayEquals(song, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingSongFailsAndIsNotAdded() throws Exception {
        StreamBuffer screen = new StreamBuffer(3, 3, null);
        final Vector played = new Vector();
        screen.setListener(new TaskListener() {
            public void onPlay(DownloadTask task) {
                played.addElement(task);
            }
        });
        // none.mp3 is not among the served songs, so the task fails, never finishes and never
        // reaches the listener.
        DownloadTask task = new DownloadTask("http://3g.player.example/songs/none.mp3", "e:/KuGou/download/none.mp3", true);
        SpriteDrawer.addTask(screen, task);
        waitFor(() -> !task.running);
        assertTrue(task.failed);
        assertFalse(task.isFinished());
        assertEquals(0, played.size());
        screen.openSelected();
        // A failed task is not active, so opening it offers the download again.
        assertFalse("a failed task offers download again", screen.isSelectedActive());
    }

    @Test
    public void listenBuffersUnderItsOwnExtensionAndShowsThePercentage() throws Exception {
        PlaylistPlayer player = new PlaylistPlayer();
        AppConfig.overlayText = null;
        // The format argument sets the buffer extension: wav buffers to buffer.wav.
        player.playUrl("http://3g.player.example/songs/Rain.wav", "Rain", "wav");
        File buffer = TestEnv.file("KuGou/audition/buffer.wav");
        waitFor(() -> buffer.length() > 2048);
        // Once more than 2048 bytes are buffered, updateStream shows a percentage. String.valueOf
        // turns a null text into "null", so the assertion fails with that message instead of a
        // NullPointerException.
        player.updateStream();
        assertTrue(AppConfig.overlayText, String.valueOf(AppConfig.overlayText).matches(".*[0-9]+%"));
        // a song listened to the end is kept when the next one is listened to
        AppConfig.messages = new String[27];
        // Polls updateStream until streaming stops.
        waitFor(() -> { player.updateStream(); return !player.streaming; });
        player.playUrl("http://3g.player.example/songs/none.mp3", "None", "mp3");
        // The kept copy is named after the title and extension given to playUrl: Rain.wav.
        assertTrue(TestEnv.file("KuGou/audition/Rain.wav").exists());
        // and so is a later one, though it arrives whole before a poll could start it
        player.playUrl(URL, "Morning", "mp3");
        waitFor(() -> TestEnv.file("KuGou/audition/buffer.mp3").length() == song.length);
        waitFor(() -> { player.updateStream(); return !player.streaming; });
        player.playUrl("http://3g.player.example/songs/none.mp3", "None", "mp3");
        assertTrue(TestEnv.file("KuGou/audition/Morning.mp3").exists());
    }

    @Test
    public void aPaidOrderIsRefusedAndCancellingItSendsNothing() throws Exception {
        File sent = File.createTempFile("sms", ".txt");
        // System properties tell the server where to record sent messages and which port, text and
        // message its payment directive carries.
        System.setProperty("standin.sms.file", sent.getAbsolutePath());
        System.setProperty("standin.directive.port", "10660001");
        System.setProperty("standin.directive.text", "KG101");
        System.setProperty("standin.directive.message", "pay 2");
        AppConfig.popups = new PopupQueue(KuGouPlayer.mainCanvas);
        AppConfig.listView = new ListView();
        AppConfig.downloadScreen = new StreamBuffer(3, 3, null);
        PlaybackCanvas browser = AppConfig.playbackCanvas = new PlaybackCanvas();
        AppConfig.activeDownload = null;
        KuGouClient.startCyTask();
        // The directive arrives later as AppConfig.activeDownload, carrying the configured
        // message.
        waitFor(() -> AppConfig.activeDownload != null);
        assertEquals("pay 2", AppConfig.activeDownload.getMessage());
        // The page address carries the listen parameters of a paid song, and the confirmation
        // dialog is shown by setting its flag directly.
        browser.list.pageUrl = URL + "?listenway=101&id=7&song=Paid&songformat=mp3";
        browser.list.showingDialog = true;
        // -7 cancels: the dialog closes, no popup appears and the message file stays empty.
        browser.setKey(-7);
        browser.pollKeys();
        assertFalse("cancelled", browser.list.showingDialog);
        assertEquals(null, AppConfig.popups.current());
        assertEquals(0L, sent.length());
        browser.list.showingDialog = true;
        // -5 confirms, which sends the payment message.
        browser.setKey(-5);
        browser.pollKeys();
        // billing answers unpaid: the "charge failed" popup, and nothing is downloaded
        assertTrue(AppConfig.popups.current() != null);
        assertEquals("0", AppConfig.downloadScreen.getUnfinishedCount());
        // The message file records the port, the text and the server's reply, tab separated.
        assertEquals("10660001\tKG101\trefused: unpaid\n", new String(Files.readAllBytes(sent.toPath()), "UTF-8"));
        System.clearProperty("standin.directive.port");
        System.clearProperty("standin.directive.text");
        System.clearProperty("standin.directive.message");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 2000 times 5 ms, 10 s, then checks once more so a timeout fails with "timed
        // out".
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(TestEnv.file(path).toPath()), "UTF-8");
        } catch (IOException e) {
            // A missing file reads as null, so an assertion against it fails instead of throwing.
            return null;
        }
    }

    /** Relays each connection to the port, sending the reply 1 KB at a time. */
    private static int slowRelay(final int port) throws IOException {
        // Listens on a free loopback port with a backlog of 50; the accept loop runs on a daemon
        // thread until accept throws.
        final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket c = ss.accept();
                        Socket s = new Socket("127.0.0.1", port);
                        // Requests pass without delay, while replies sleep 3 ms after each chunk
                        // of at most 1024 bytes, which caps them near 1024 / 0.003, about 341
                        // KB/s.
                        pipe(c.getInputStream(), s.getOutputStream(), 0);
                        pipe(s.getInputStream(), c.getOutputStream(), 3);
                    }
                } catch (IOException e) {
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return ss.getLocalPort();
    }

    private static void pipe(final InputStream in, final OutputStream out, final int delay) {
        Thread t = new Thread() {
            public void run() {
                byte[] b = new byte[1024];
                try {
                    // The sleep is the loop's update step, so it follows each write. End of input
                    // closes out, passing the end of stream along, and any exception just ends the
                    // thread.
                    for (int n; (n = in.read(b)) != -1; Thread.sleep(delay)) {
                        out.write(b, 0, n);
                        out.flush();
                    }
                    out.close();
                } catch (Exception e) {
                }
            }
        };
        // Daemon threads do not keep the JVM alive once the tests end.
        t.setDaemon(true);
        t.start();
    }
}
