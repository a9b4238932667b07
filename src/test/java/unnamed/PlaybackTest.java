package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kg.KuGouPlayer;

/** Playback through PlaylistPlayer with the stand-in media player: song ends, next/previous by play mode. */
public class PlaybackTest {

    private static final String[] NAMES = { "a.wav", "b.wav", "c.wav", "d.wav" };
    private PlaylistPlayer player;

    @Before
    public void library() throws Exception {
        TestEnv.device();
        AppConfig.fileUrlPlayback = true;
        // Each test starts in mode 0 at volume 70. The first test checks that this volume is
        // applied.
        AppConfig.playMode = 0;
        AppConfig.volume = 70;
        AppConfig.singerPictures = new SettingsScreen();
        AppConfig.lyricsView = new LyricsView();
        KuGouPlayer.mainCanvas = new MainCanvas();
        PlaybackView.initialize();
        AppConfig.popupTexts = new String[][] { { "Playback error", "This file cannot be played.", "OK" } };
        AppConfig.popups = new PopupQueue(KuGouPlayer.mainCanvas);
        player = new PlaylistPlayer();
        KuGouPlayer.mainCanvas.player = player;
        player.initLists();
        for (int i = 0; i < NAMES.length; i++) {
            // 20 s files, 160000 data bytes each. The duration is read in microseconds, 20000000.
            wav(TestEnv.file("pbtest/" + NAMES[i]), 20000);
            player.addSong(new Song("e:/pbtest/" + NAMES[i]));
        }
        player.selectList("", 0);
    }

    @After
    public void stop() {
        player.release();
    }

    @Test
    public void playsAndGoesOnAtTheEndOfTheSong() throws Exception {
        for (int i = 0; i < NAMES.length; i++) {
            // Shortened to 300 ms so the songs end within the test: 2400 data bytes, 300000
            // microseconds.
            wav(TestEnv.file("pbtest/" + NAMES[i]), 300);
        }
        player.setPlayMode(2);
        assertTrue(player.playAt(3));
        assertTrue(player.isPlaying);
        assertEquals(300000L, player.getDuration());
        assertEquals(70, player.getVolume());
        Thread.sleep(100);
        assertTrue(player.getMediaTime() > 0);
        // the end of d starts a by the repeat-all mode
        waitFor(0);
        assertEquals("e:/pbtest/a.wav", player.getCurrentSong().getPath());
        // paused: the time stands and the song does not end
        player.resume();
        Thread.sleep(50);
        long time = player.getMediaTime();
        // Longer than the 300 ms song, so the song would have ended had the pause not held.
        Thread.sleep(450);
        assertFalse(player.isPlaying);
        assertEquals(time, player.getMediaTime());
        assertEquals(0, player.getCurrentIndex());
        player.resume();
        waitFor(1);
        // in order (mode 1) playback stops after the last song
        player.setPlayMode(1);
        player.playAt(3);
        // 700 ms is more than twice the song's length, so the index would have moved on had
        // playback not stopped.
        Thread.sleep(700);
        assertEquals(3, player.getCurrentIndex());
        assertFalse(player.isPlaying);
    }

    @Test
    public void nextAndPreviousFollowThePlayMode() {
        // mode, start, previous (-1) or next (1), expected index
        int[][] cases = { { 0, 3, 1, 0 }, { 0, 0, -1, 0 }, { 1, 3, 1, 3 }, { 1, 0, -1, 0 }, { 2, 3, 1, 0 }, { 2, 0, -1, 3 },
                { 2, 1, 1, 2 } };
        // Mode 0 goes from the last song to the first on next, but stays at the first on previous.
        // Mode 1 stays at both ends. Mode 2 wraps both ways.
        for (int i = 0; i < cases.length; i++) {
            player.setPlayMode(cases[i][0]);
            player.playAt(cases[i][1]);
            skip(cases[i][2]);
            assertEquals("case " + i, cases[i][3], player.getCurrentIndex());
        }
        // a mode chosen while a song plays applies to its next
        player.setPlayMode(0);
        player.playAt(3);
        // Under mode 0, next from 3 would give 0. Under the new mode it stays at 3.
        player.setPlayMode(1);
        skip(1);
        assertEquals(3, player.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEachSongOnceBeforeRepeating() {
        player.setPlayMode(3);
        player.playAt(2);
        nextEachOnce();
        player.setPlayMode(4);
        player.playAt(2);
        int first = nextEachOnce()[0];
        // again from the song at the shuffle cursor's next slot
        player.playAt(first);
        nextEachOnce();
    }

    @Test
    public void localFilesAreTypedByTheirOwnExtensionAndUnplayableOnesSaySo() throws Exception {
        // from a stream (no file locators), typed by its own extension, not the last stream's
        AppConfig.fileUrlPlayback = false;
        assertTrue(player.playAt(1));
        assertEquals(20000000L, player.getDuration());
        // seek: 4 s on, then back
        player.fastForward(0L);
        assertTrue(player.getMediaTime() >= 4000000L);
        player.rewind(0L);
        assertTrue(player.getMediaTime() < 4000000L);
        // a listed file that was deleted or is not audio does not play and says so; the next one plays
        AppConfig.fileUrlPlayback = true;
        TestEnv.file("pbtest/c.wav").delete();
        FileOutputStream text = new FileOutputStream(TestEnv.file("pbtest/b.wav"));
        text.write("not audio".getBytes());
        text.close();
        for (int i = 1; i <= 2; i++) {
            // A fresh queue each time, so hasPopups shows only this attempt's popup.
            AppConfig.popups = new PopupQueue(KuGouPlayer.mainCanvas);
            assertFalse(player.playAt(i));
            assertFalse(player.isPlaying);
            assertTrue(AppConfig.popups.hasPopups());
        }
        assertTrue(player.playAt(3));
    }

    /** Repeat all when no song opens any more (the card taken out): one round of failures, then it stops. */
    @Test
    public void songsThatNoLongerOpenStopAfterOneRound() {
        player.setPlayMode(2);
        assertTrue(player.playAt(0));
        for (int i = 0; i < NAMES.length; i++) {
            TestEnv.file("pbtest/" + NAMES[i]).delete();
        }
        // With every file gone, repeat-all tries each song once and then stops instead of looping.
        player.playNext();
        assertFalse(player.isPlaying);
    }

    // as many nexts as songs: each song once
    private int[] nextEachOnce() {
        int[] seen = new int[NAMES.length];
        for (int i = 0; i < seen.length; i++) {
            skip(1);
            seen[i] = player.getCurrentIndex();
            for (int j = 0; j < i; j++) {
                assertTrue("mode " + AppConfig.playMode + " repeats " + seen[i], seen[j] != seen[i]);
            }
        }
        return seen;
    }

    private void skip(int direction) {
        if (direction < 0) {
            player.preparePrevious();
        } else {
            player.prepareNext();
        }
        // The move is prepared and then committed before the index is read.
        player.commitPending();
    }

    private void waitFor(int index) throws InterruptedException {
        // Up to 100 polls of 20 ms, 2 s in all, until that song is current and playing.
        for (int i = 0; i < 100 && (player.getCurrentIndex() != index || !player.isPlaying); i++) {
            Thread.sleep(20);
        }
        assertEquals(index, player.getCurrentIndex());
        assertTrue(player.isPlaying);
    }

    // 8 kHz, 8-bit mono PCM of the given length
    private static void wav(File file, int ms) throws Exception {
        // 8000 one-byte samples a second make 8 bytes per ms.
        int n = ms * 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes());
        // The RIFF size counts everything after this field. "WAVE", the 8-byte fmt header, 16 fmt
        // bytes and the 8-byte data header make 36, plus n.
        le(out, 36 + n);
        out.write("WAVEfmt ".getBytes());
        le(out, 16);
        // Format 1 (PCM) in the low 16 bits, one channel in the high 16.
        le(out, 1 | 1 << 16);
        le(out, 8000);
        // Byte rate: 8000 samples × 1 channel × 1 byte.
        le(out, 8000);
        // Block align of 1 byte, 8 bits per sample.
        le(out, 1 | 8 << 16);
        out.write("data".getBytes());
        le(out, n);
        out.write(new byte[n]);
        file.getParentFile().mkdirs();
        FileOutputStream f = new FileOutputStream(file);
        f.write(out.toByteArray());
        f.close();
    }

    private static void le(ByteArrayOutputStream out, int v) {
        for (int i = 0; i < 4; i++) {
            // Little-endian, low byte first. write keeps only the low 8 bits of each shifted
            // value.
            out.write(v >> (8 * i));
        }
    }
}
