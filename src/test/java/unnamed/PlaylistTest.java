package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import kg.KuGouPlayer;
import org.junit.Before;
import org.junit.Test;

/** Playlists and favourites saved as .m3u and read back by a new PlaylistPlayer. */
public class PlaylistTest {
    /**
     * Playlists are kept as .m3u files in this folder, which is where read() looks.
     */
    static final String DIR = "e:/KuGou/kugouplaylist/";
    static final String FAV = "e:/KuGou/mybestlist/" + AppConfig.playlistFileName;

    @Before
    public void setUp() throws Exception {
        // TestEnv and AppConfig are static and outlive each test, so the settings below are set
        // again every time.
        TestEnv.setUp();
        AppConfig.hasNetwork = true;
        AppConfig.fileApiSupported = true;
        // This is a fresh array, so favourites from an earlier test don't carry over.
        AppConfig.favorites = new String[45];
        // The emulator root is kept for the whole JVM, so the library, playlists and song files of
        // earlier tests are removed here.
        deleteTree(TestEnv.file("KuGou"));
        deleteTree(TestEnv.file("pl"));
    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that still has children.
     * listFiles gives null for a plain or missing file, which is then just deleted.
     */
    static void deleteTree(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; ++i) {
            deleteTree(children[i]);
        }
        f.delete();
    }

    /** A library of two long songs and a short one (5 s), saved in kugou.db and read back. */
    private PlaylistPlayer library() throws Exception {
        PlaylistPlayer p = new PlaylistPlayer();
        assertTrue(p.ensureStorage());
        for (int i = 0; i < 3; ++i) {
            Song song = new Song("e:/pl/s" + i + ".mp3");
            // Durations are in microseconds: 5000000 is the 5 s song, 200000000 is 200 s.
            song.setDuration(i == 2 ? 5000000L : 200000000L);
            song.setSize(3000000L);
            // Each song path gets a real 100-byte file on disk.
            TagReaderTest.put(TestEnv.file("pl/s" + i + ".mp3"), TagReaderTest.plainMp3(100));
            p.getSongs().addElement(song);
        }
        p.writeDatabase();
        // The caller gets a player read back from kugou.db, so the tests work on what was stored.
        // After the reload only s0 and s1 are in getSongs(); s2 is in getShortSongs().
        return restart();
    }

    private static PlaylistPlayer restart() {
        PlaylistPlayer p = new PlaylistPlayer();
        assertTrue(p.reloadLibrary());
        return p;
    }

    @Test
    public void playlistsAndFavouritesComeBack() throws Exception {
        PlaylistPlayer p = library();
        Vector songs = p.getSongs();
        String road = DIR + "Road.m3u";
        assertTrue(p.createPlaylist(road));
        assertTrue(p.addToPlaylist((Song) songs.elementAt(0), road));
        assertTrue(p.addToPlaylist((Song) p.getShortSongs().elementAt(0), road));
        assertTrue(p.addToPlaylist((Song) songs.elementAt(1), FAV));
        // Nothing is on disk until this call. restart() reads only the files.
        p.saveAll();

        PlaylistPlayer q = restart();
        assertEquals(2, q.getPlaylistSongs(road).size());
        // Order of addition is kept, and the short song comes back with its own duration.
        assertEquals("e:/pl/s2.mp3", ((Song) q.getPlaylistSongs(road).elementAt(1)).getPath());
        assertEquals(5000000L, ((Song) q.getPlaylistSongs(road).elementAt(1)).getDuration());
        assertEquals(1, q.getPlaylistSongs(FAV).size());
    }

    /** CRLF line ends, and a last line without one */
    @Test
    public void favouritesAloneAndCrlfLines() throws Exception {
        library();
        // Written by hand: CRLF endings and no newline after the last path.
        TagReaderTest.put(TestEnv.file("KuGou/mybestlist/" + AppConfig.playlistFileName),
                "#EXTM3U\r\ne:/pl/s0.mp3\r\ne:/pl/s1.mp3".getBytes("UTF-8"));
        PlaylistPlayer q = restart();
        assertEquals(2, q.getPlaylistSongs(FAV).size());
        // Favourite entries that name library songs don't add them to the library a second time.
        assertEquals(2, q.getSongs().size());
        assertEquals("e:/pl/s1.mp3", ((Song) q.getPlaylistSongs(FAV).elementAt(1)).getPath());
    }

    /** Two playlists with the same songs are two lists; the open one renamed keeps its key in step; a renamed one loses its old key. */
    @Test
    public void sameSongsOtherPlaylistAndRenameWhileOpen() throws Exception {
        TestEnv.device();
        // selectList and renamePlaylist update the open list through KuGouPlayer.mainCanvas.
        KuGouPlayer.mainCanvas = new MainCanvas();
        PlaylistPlayer p = KuGouPlayer.mainCanvas.player = library();
        for (int i = 0; i < 2; ++i) {
            p.createPlaylist(DIR + i + ".m3u");
            p.addToPlaylist((Song) p.getSongs().elementAt(0), DIR + i + ".m3u");
            // The last list opened is 1.m3u, so it is the open one.
            p.selectList(DIR + i + ".m3u", 1);
        }
        assertEquals(DIR + "1.m3u", AppConfig.listName);
        p.renamePlaylist(DIR + "1.m3u", "B");
        assertEquals(DIR + "B.m3u", AppConfig.listName);
        // without the file API only the file goes by the converted path ("My%20list.m3u")
        AppConfig.fileApiSupported = false;
        p.createPlaylist(DIR + "My list.m3u");
        p.renamePlaylist(DIR + "My list.m3u", "C");
        // Reset before the asserts so a failure doesn't leave the flag off.
        AppConfig.fileApiSupported = true;
        // The old name must be gone from both the map and the name list.
        assertFalse(p.playlists.containsKey(DIR + "My list.m3u") || p.getPlaylistNames().contains(DIR + "My list.m3u"));
        assertTrue(p.playlists.containsKey(DIR + "C.m3u"));
    }

    /** The menu path: "Road" named in its TextBox (an empty name refused), a song from the List, rename, delete. */
    @Test
    public void menuNamesRenamesAndDeletes() throws Exception {
        // Dialogs need a Display that can make them current.
        TestEnv.display();
        // PlaybackView.initialize lays out for this screen size.
        AppConfig.screenWidth = 240;
        AppConfig.screenHeight = 320;
        PlaybackView.initialize();
        AppConfig.listView = new ListView();
        PlaylistPlayer p = library();
        MainCanvas canvas = KuGouPlayer.mainCanvas = new MainCanvas();
        canvas.player = p;
        canvas.showList(0);  // s0 highlighted: it goes into the new playlist
        // Command 11 shows the TextBox that names a new playlist.
        TextBox box = (TextBox) open(11);
        // Called directly, not through answer(): an empty name is refused, so the canvas never
        // comes back and waitFor would run its full 2 s.
        MenuActions.dialogs.commandAction(MenuActions.okCommand, box);
        assertTrue(p.playlists.isEmpty());
        assertSame(box, KuGouPlayer.display.getCurrent());
        box.setString("Road");
        answer(MenuActions.okCommand, box);
        canvas.showList(5);  // the short song s2
        // Command 45 lists the playlists by file name.
        List list = (List) open(45);
        assertEquals("Road.m3u", list.getString(0));
        answer(List.SELECT_COMMAND, list);
        // The format is a header, then one path per line, LF endings, with a newline after the
        // last one.
        String m3u = "#EXTM3U\ne:/pl/s0.mp3\ne:/pl/s2.mp3\n";
        assertEquals(m3u, read("Road.m3u"));

        canvas.showList(1);  // Road highlighted
        // The rename box starts with the name without ".m3u".
        box = (TextBox) open(39);
        assertEquals("Road", box.getString());
        box.setString("Trip");
        answer(MenuActions.okCommand, box);
        assertFalse(TestEnv.file("KuGou/kugouplaylist/Road.m3u").exists());
        assertEquals(m3u, read("Trip.m3u"));
        assertEquals(2, restart().getPlaylistSongs(DIR + "Trip.m3u").size());
        // Command 38 deletes the highlighted playlist without a dialog.
        MenuActions.runCommand(38, p);
        assertFalse(TestEnv.file("KuGou/kugouplaylist/Trip.m3u").exists());
        assertTrue(p.playlists.isEmpty());
    }

    /** Remove song > From the library (111) in an open playlist: a song, then a short one; the files stay. */
    @Test
    public void removeFromTheLibrary() throws Exception {
        TestEnv.device();
        PlaylistPlayer p = library();
        MainCanvas canvas = KuGouPlayer.mainCanvas = new MainCanvas();
        canvas.player = p;
        String road = DIR + "Road.m3u";
        p.createPlaylist(road);
        p.addToPlaylist((Song) p.getSongs().elementAt(0), road);
        p.addToPlaylist((Song) p.getShortSongs().elementAt(0), road);
        // The list screen must be showing for 111 to act on the open list.
        canvas.screenState = 1;
        p.selectList(road, 1);  // Road open in the list screen, s0 highlighted
        MenuActions.runCommand(111, p);
        assertEquals("#EXTM3U\ne:/pl/s2.mp3\n", read("Road.m3u"));
        // After s0 is removed, s2 is the highlighted entry.
        MenuActions.runCommand(111, p);  // the short song s2
        assertEquals(0, p.getCurrentList().size());
        PlaylistPlayer q = restart();
        assertEquals(1, q.getSongs().size());
        assertEquals("e:/pl/s1.mp3", ((Song) q.getSongs().elementAt(0)).getPath());
        assertTrue(q.getShortSongs() == null || q.getShortSongs().isEmpty());
        // Removal from the library leaves the song files on disk.
        assertTrue(TestEnv.file("pl/s0.mp3").exists() && TestEnv.file("pl/s2.mp3").exists());
    }

    /** the dialog a command shows (setCurrent takes effect a little later) */
    private static Displayable open(int id) throws InterruptedException {
        MenuActions.runCommand(id, KuGouPlayer.mainCanvas.player);
        return waitFor(false);
    }

    /** a command of the dialog, which returns to the canvas */
    private static void answer(javax.microedition.lcdui.Command c, Displayable d) throws InterruptedException {
        MenuActions.dialogs.commandAction(c, d);
        waitFor(true);
    }

    private static Displayable waitFor(boolean canvas) throws InterruptedException {
        Displayable d = null;
        // Polls every 50 ms for at most 2 s, until something is current and it is or isn't the
        // canvas as asked. On timeout it returns whatever is current, and the caller's asserts
        // catch it.
        for (int i = 0; i < 40 && (d == null || (d == KuGouPlayer.mainCanvas) != canvas); i++) {
            Thread.sleep(50);
            d = KuGouPlayer.display.getCurrent();
        }
        return d;
    }

    private static String read(String name) throws Exception {
        // Raw bytes are used so that line ends are compared exactly.
        return new String(java.nio.file.Files.readAllBytes(TestEnv.file("KuGou/kugouplaylist/" + name).toPath()), "UTF-8");
    }
}
