/*
 * Builds small MP3 byte images by hand, writes them under the emulator's e: root and reads them
 * back through Song, TagReader and Id3Writer. taggedMp3 carries an ID3v2.3 tag followed by one
 * MPEG-1 frame with a Xing header; plainMp3 is only a frame header, padded with zeros to a given
 * size. The writer tests check the 128-byte ID3v1 block appended after the audio, first byte by
 * byte and then through TagReader. The last test loads GbDecoder through a class loader of its
 * own, so that its table resource arrives in reads of at most 100 bytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

/** Song's and TagReader's rules, and Id3Writer's GB2312 tag read back. */
public class TagReaderTest {
    /**
     * Three CJK characters; in GB2312 each takes two bytes, so SINGER is 6 bytes and five copies
     * of it are 30.
     */
    static final String SINGER = "\u5468\u6770\u4f26";

    @Before
    public void setUp() {
        TestEnv.setUp();
        AppConfig.unicodeSupported = false;
    }

    /** ID3v2.3: TIT2 UTF-8, TPE1 UTF-16 with BOM, TRCK "3/12", TCON "(13)"; then an MPEG-1 frame with a Xing count of 3000. */
    static byte[] taggedMp3() throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frame(frames, "TIT2", 3, "Road".getBytes("UTF-8"));
        frame(frames, "TPE1", 1, SINGER.getBytes("UTF-16LE"), 0xFF, 0xFE);
        frame(frames, "TRCK", 0, "3/12".getBytes("UTF-8"));
        frame(frames, "TCON", 0, "(13)".getBytes("UTF-8"));
        // Zero bytes after the last frame are counted in the tag size, as ID3v2 padding.
        frames.write(new byte[20]); // padding
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = frames.size();
        // The tag size is written synchsafe, seven bits per byte with the high part first; here n
        // is 15 + 19 + 15 + 15 + 20 = 84, so only the last byte is non-zero.
        out.write(new byte[] {'I', 'D', '3', 3, 0, 0, (byte) (n >> 21 & 0x7F), (byte) (n >> 14 & 0x7F), (byte) (n >> 7 & 0x7F), (byte) (n & 0x7F)});
        frames.writeTo(out);
        byte[] audio = new byte[2000];
        // A frame header that the test expects to read as 128 kbps at 44100 Hz.
        audio[0] = (byte) 0xFF; audio[1] = (byte) 0xFB; audio[2] = (byte) 0x90; audio[3] = 0x44;
        // Offset 36 is the 4 header bytes plus 32 bytes of MPEG-1 stereo side information, which
        // is where a Xing header starts.
        System.arraycopy("Xing".getBytes("UTF-8"), 0, audio, 36, 4);
        // The flags word at 40..43 has its lowest bit set, meaning a frame count follows at
        // 44..47, big-endian; 3000 is 0x0BB8, so byte 46 is 11 and byte 47 is 184.
        audio[43] = 1;
        audio[46] = (byte) (3000 >> 8); audio[47] = (byte) (3000 & 0xFF);
        out.write(audio);
        return out.toByteArray();
    }

    private static void frame(ByteArrayOutputStream out, String id, int enc, byte[] text, int... bom) throws IOException {
        // The frame size counts the encoding byte, the optional BOM and the text; for TPE1 that is
        // 1 + 2 + 6 = 9.
        int n = 1 + bom.length + text.length;
        out.write(id.getBytes("UTF-8"));
        // A four-byte size with only its low 16 bits used, two zero flag bytes, then the encoding
        // byte.
        out.write(new byte[] {0, 0, (byte) (n >> 8), (byte) n, 0, 0, (byte) enc});
        for (int b : bom) out.write(b);
        out.write(text);
    }

    /** No tag, MPEG-2 8 kbps mono, no Xing: duration from the size. */
    static byte[] plainMp3(int size) {
        byte[] b = new byte[size];
        b[0] = (byte) 0xFF; b[1] = (byte) 0xF3; b[2] = 0x10; b[3] = (byte) 0xC0;
        return b;
    }

    static void put(File f, byte[] data) throws IOException {
        // Creates folders such as tags/ under the e: root on first use.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    /** What the library scan (LibraryTest) does not check: bitrate, rate, track "3/12", genre "(13)". */
    @Test
    public void readsId3v2AndTheMp3Header() throws Exception {
        put(TestEnv.file("tags/a.mp3"), taggedMp3());
        Song song = new Song("e:/tags/a.mp3");
        TagReader.readHeader(song, 1, true);
        TagReader.readTags(song, false, false, true, false);
        assertEquals(128, song.getBitrate());
        assertEquals(44100, song.getSampleRate());
        assertEquals("3", song.getTrackNumber());
        assertEquals("Pop", song.getGenre());
        assertNull(song.getAlbum());
        assertFalse(song.hasTag());

        put(TestEnv.file("tags/b.mp3"), plainMp3(70000));
        Song plain = new Song("e:/tags/b.mp3");
        // Only the header is read here: the tag-less file's frame gives 8 kbps and 22050 Hz, and
        // there is no Xing count.
        TagReader.readHeader(plain, 0, true);
        assertEquals(8, plain.getBitrate());
        assertEquals(22050, plain.getSampleRate());
    }

    @Test
    public void id3WriterGb2312TagReadsBack() throws Exception {
        File f = TestEnv.file("tags/c.mp3");
        put(f, plainMp3(5000));
        Song song = new Song("e:/tags/c.mp3");
        song.setTitle("Road");
        song.setSinger(SINGER);
        song.setTrackNumber("7");
        assertTrue(Id3Writer.writeTag(song, "GB2312"));
        // 5000 audio bytes plus one 128-byte ID3v1 block at the end.
        assertEquals(5128, f.length());
        byte[] tag = new byte[128];
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        raf.seek(5000);
        raf.readFully(tag);
        raf.close();
        byte[] gb = SINGER.getBytes("GB2312");
        byte[] artist = new byte[gb.length];
        // The artist field starts at byte 33, after the 3 bytes of TAG and the 30-byte title.
        System.arraycopy(tag, 33, artist, 0, gb.length);
        assertArrayEquals(gb, artist);
        // The rest of the field is zero-filled; the byte just after the 6 artist bytes is checked.
        assertEquals(0, tag[33 + gb.length]);
        assertEquals((byte) 0xFF, tag[127]); // no genre

        Song back = new Song("e:/tags/c.mp3");
        TagReader.readTags(back, false, false, true, false);
        assertTrue(back.hasTag());
        assertEquals("Road", back.getTitle());
        assertEquals(SINGER, back.getSinger());
        assertEquals("7", back.getTrackNumber());
        assertNull(back.getGenre());

        // a second write replaces the tag in place
        back.setTitle("Home");
        assertTrue(Id3Writer.writeTag(back, "GB2312"));
        // The length is unchanged, so the writer overwrote the existing block instead of appending
        // a second one.
        assertEquals(5128, f.length());
        Song again = new Song("e:/tags/c.mp3");
        TagReader.readTags(again, false, false, true, false);
        assertEquals("Home", again.getTitle());
    }

    /** Fields longer than ID3v1's are cut at their ends (a pair cut in half is dropped on reading); track "3/12" is 3. */
    @Test
    public void id3WriterCutsLongFieldsAndTakesTheTrackNumber() throws Exception {
        put(TestEnv.file("tags/d.mp3"), plainMp3(5000));
        String five = SINGER + SINGER + SINGER + SINGER + SINGER;
        Song song = new Song("e:/tags/d.mp3");
        // 2 + 30 = 32 bytes against a 30-byte field, so the cut keeps "ab" and 14 characters (28
        // bytes).
        song.setTitle("ab" + five);  // 32 bytes
        // 1 + 30 = 31 bytes; the cut at 30 keeps 14 whole characters and half of the 15th, and
        // reading drops that half.
        song.setAlbum("a" + five);   // 31 bytes
        // 40 characters, of which 28 come back, because the track number takes the last bytes of
        // the comment field.
        song.setComment("0123456789012345678901234567890123456789");
        song.setTrackNumber("3/12");
        assertTrue(Id3Writer.writeTag(song, "GB2312"));
        assertEquals(5128, TestEnv.file("tags/d.mp3").length());
        Song back = new Song("e:/tags/d.mp3");
        TagReader.readTags(back, false, false, true, false);
        assertEquals("ab" + five.substring(0, 14), back.getTitle());
        // The singer was never set, so it reads back as null.
        assertNull(back.getSinger());
        assertEquals("a" + five.substring(0, 14), back.getAlbum());
        assertEquals("0123456789012345678901234567", back.getComment());
        assertEquals("3", back.getTrackNumber());
    }

    /** GbDecoder's table from a resource stream that gives at most 100 bytes a read, as a jar's may. */
    @Test
    public void gbTableIsReadWholeFromShortReads() throws Exception {
        // With a null parent only bootstrap classes come from elsewhere, so GbDecoder is defined
        // here, and its resource requests come to this loader.
        ClassLoader loader = new ClassLoader(null) {
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                try {
                    // Whatever name is asked for, the bytes defined are those of the compiled
                    // GbDecoder in target/classes.
                    byte[] b = Files.readAllBytes(Paths.get("target/classes/unnamed/GbDecoder.class"));
                    return defineClass(name, b, 0, b.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            public InputStream getResourceAsStream(String name) {
                // Class.getResourceAsStream strips a leading slash before it calls the loader, so
                // the slash is put back to fetch the same resource through the test's class.
                return new FilterInputStream(TagReaderTest.class.getResourceAsStream("/" + name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Caps every read at 100 bytes, so the table only comes back whole if the
                        // decoder keeps reading after short reads.
                        return super.read(b, off, Math.min(len, 100));
                    }
                };
            }
        };
        Object decoder = loader.loadClass("unnamed.GbDecoder").newInstance();
        // Called by reflection, since this GbDecoder is a different class from the one the test is
        // compiled against.
        assertEquals(SINGER, decoder.getClass().getMethod("decode", byte[].class).invoke(decoder, SINGER.getBytes("GB2312")));
    }
}
