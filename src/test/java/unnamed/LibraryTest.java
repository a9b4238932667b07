package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import kg.KuGouPlayer;

/** Scan of the e: root, kugou.db written, library read back by a new PlaylistPlayer. */
public class LibraryTest {

    private static Song find(Vector songs, String path) {
        int i = songs.indexOf(new Song(path));
        return i < 0 ? null : (Song) songs.elementAt(i);
    }

    @Test
    public void scansSavesAndReloads() throws Exception {
        TestEnv.device();
        AppConfig.hasNetwork = true;
        AppConfig.fileApiSupported = true;
        AppConfig.unicodeSupported = true;
        AppConfig.favorites = new String[45];
        AppConfig.unknownArtist = "?";
        AppConfig.singerPictures = new SettingsScreen();
        AppConfig.lyricsView = new LyricsView();
        PlaylistTest.deleteTree(TestEnv.file("KuGou"));
        PlaylistTest.deleteTree(TestEnv.file("lib"));
        TagReaderTest.put(TestEnv.file("lib/Music/a.mp3"), TagReaderTest.taggedMp3());
        TagReaderTest.put(TestEnv.file("lib/Music/short.mp3"), TagReaderTest.plainMp3(1000));
        TagReaderTest.put(TestEnv.file("lib/Other/b.mp3"), TagReaderTest.plainMp3(70000));
        byte[] wav = new byte[844];
        System.arraycopy("RIFF\u0000\u0000\u0000\u0000WAVEfmt ".getBytes("ISO-8859-1"), 0, wav, 0, 16);
        TagReaderTest.put(TestEnv.file("lib/Other/c.WAV"), wav);
        TestEnv.file("lib/Empty").mkdirs();

        KuGouPlayer.mainCanvas = new MainCanvas();
        PlaylistPlayer p = new PlaylistPlayer();
        KuGouPlayer.mainCanvas.player = p;
        p.refresh();
        assertTrue(TestEnv.file("KuGou/data/kugou.db").length() > 0);

        PlaylistPlayer q = new PlaylistPlayer();
        KuGouPlayer.mainCanvas.player = q;
        assertTrue(q.reloadLibrary());
        Vector songs = q.getSongs();
        Song a = find(songs, "e:/lib/Music/a.mp3");
        assertEquals(TagReaderTest.SINGER, a.getSinger());
        assertEquals("Road", a.getTitle());
        assertEquals(78367346L, a.getDuration());
        assertEquals(70000000L, find(songs, "e:/lib/Other/b.mp3").getDuration());
        assertEquals(844L, find(songs, "e:/lib/Other/c.WAV").getSize());
        assertEquals(null, find(songs, "e:/lib/Music/short.mp3"));
        assertTrue(find(q.getShortSongs(), "e:/lib/Music/short.mp3") != null);
        assertTrue(((Vector) q.buildArtistIndex().get(TagReaderTest.SINGER)).contains(a));
        assertTrue(((Vector) q.buildArtistIndex().get("?")).contains(new Song("e:/lib/Other/b.mp3")));
        assertEquals(2, ((Vector) q.buildAlbumIndex().get("e:/lib/Other/")).size());
        assertTrue(q.selectList("e:/lib/Music/", 4));

        // untagged b sorts before a by artist, after "Road" by title
        q.sortByArtist();
        assertTrue(songs.indexOf(a) > songs.indexOf(new Song("e:/lib/Other/b.mp3")));
        q.sortByTitle();
        assertTrue(songs.indexOf(a) < songs.indexOf(new Song("e:/lib/Other/b.mp3")));

        q.scanPath("e:/lib/Empty/", 0);
        assertEquals(0, q.getSongs().size());
    }
}
