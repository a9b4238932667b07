package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a song's file: the size and MP3 frame header (readHeader) and the ID3v2/ID3v1 text
 * (readTags). Text in encoding 0 and ID3v1 is GB2312, decoded by GbDecoder when the VM lacks it.
 * The callers' flag arguments change nothing here.
 */
public final class TagReader {
    // Layer III kbps by bitrate index: MPEG-1, then MPEG-2/2.5
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    /**
     * These are MPEG-1 sample rates. MPEG-2 halves them and MPEG-2.5 quarters them.
     */
    private static final int[] RATES = {44100, 48000, 32000};
    private static final String[] MODES = {"Stereo", "Joint Stereo", "Dual Channel", "Mono"};
    // ID3v2 frames read, 4 characters each
    private static final String FRAMES = "TIT2TPE1TALBTYERTDRCTRCKTCONCOMM";

    /**
     * Sets the size; for an mp3, the first Layer III frame after any ID3v2 tag gives bitrate, sample
     * rate (ratio), channel mode and the duration (Xing/Info frame count, else bytes × 8000 / kbps).
     */
    public static void readHeader(Song song, int mode, boolean full) throws IOException {
        int[] size = new int[1];
        InputStream in = FileStore.openInput(song.getPath(), size);
        if (in == null) {
            throw new IOException(song.getPath());
        }
        try {
            song.setSize(size[0]);
            if (!song.getExtension().equals("mp3")) {
                return;
            }
            byte[] buf = new byte[8192];
            int n = readFully(in, buf, buf.length);
            // base = file offset of buf[0]
            long base = 0L;
            int i = 0;
            if (n >= 10 && buf[0] == 73 && buf[1] == 68 && buf[2] == 51) {
                // The tag size is syncsafe in bytes 6 to 9 and excludes the 10-byte header.
                i = 10 + syncsafe(buf, 6);
                // When the tag runs past the buffer, the rest of it is skipped and the buffer
                // refilled. For example, a 20000-byte tag gives i = 20010; with n = 8192, 11818
                // bytes are skipped and base becomes 20010.
                if (i >= n) {
                    skip(in, i - n);
                    base = i;
                    n = readFully(in, buf, buf.length);
                    i = 0;
                }
            }
            for (; i + 4 <= n; ++i) {
                // Version bits: 3 is MPEG-1, 2 is MPEG-2, 0 is MPEG-2.5 and 1 is reserved.
                int version = buf[i + 1] >> 3 & 3;
                int rate = buf[i + 2] >> 2 & 3;
                int index = buf[i + 2] >> 4 & 15;
                // sync, Layer III, a known version, bitrate and sample rate
                if ((buf[i] & 0xFF) != 0xFF || (buf[i + 1] & 0xE6) != 0xE2 || version == 1 || rate == 3
                        || index == 0 || index == 15) {
                    continue;
                }
                int kbps = BITRATES[version == 3 ? 0 : 1][index];
                // For example, rate 0 gives 44100 for MPEG-1, 22050 for MPEG-2 and 11025 for
                // MPEG-2.5.
                int hz = RATES[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
                int channelMode = buf[i + 3] >> 6 & 3;
                song.setBitrate(kbps);
                song.setSampleRate(hz);
                song.setChannels(MODES[channelMode]);
                // the Xing/Info header follows the side information
                int x = i + 4 + (version == 3 ? (channelMode == 3 ? 17 : 32) : (channelMode == 3 ? 9 : 17));
                // Flag bit 0 means a frame count is present. x + 12 <= n guarantees those bytes
                // are in the buffer.
                if (x + 12 <= n && (text(buf, x).equals("Xing") || text(buf, x).equals("Info")) && (buf[x + 7] & 1) != 0) {
                    long frames = int32(buf, x + 8) & 0xFFFFFFFFL;
                    // The duration is in microseconds. For example, 10000 frames × 1152 samples at
                    // 44100 Hz is about 261 seconds.
                    song.setDuration(frames * (version == 3 ? 1152 : 576) * 1000000L / hz);
                } else {
                    // This counts the bytes from the frame to the end of the file, in
                    // microseconds. For example, 4000000 bytes at 128 kbps gives 250000000.
                    song.setDuration((size[0] - base - i) * 8000L / kbps);
                }
                return;
            }
        }
        finally {
            in.close();
        }
    }

    /**
     * Title, singer, album, release, track number, genre and comment from the ID3v2 tag, then the
     * fields still missing from an ID3v1 tag; hasTag tells whether the ID3v1 tag is there.
     */
    public static void readTags(Song song, boolean a, boolean b, boolean c, boolean d) throws IOException {
        int[] size = new int[1];
        InputStream in = FileStore.openInput(song.getPath(), size);
        if (in == null) {
            throw new IOException(song.getPath());
        }
        try {
            byte[] head = new byte[10];
            long read = readFully(in, head, 10);
            // Only tags of version 2.3 and later are parsed.
            if (read == 10 && head[0] == 73 && head[1] == 68 && head[2] == 51 && head[3] >= 3) {
                // The bytes consumed are added to read, so the skip to the ID3v1 tag below lands
                // correctly.
                read += readFrames(song, in, syncsafe(head, 6), head[3] == 4);
            }
            // An ID3v1 tag occupies the last 128 bytes of the file.
            if (size[0] - read < 128) {
                return;
            }
            skip(in, size[0] - 128 - read);
            byte[] tag = new byte[128];
            if (readFully(in, tag, 128) < 128 || !text(tag, 0).startsWith("TAG")) {
                return;
            }
            song.setHasTag(true);
            if (song.getTitle() == null) {
                song.setTitle(v1Text(tag, 3, 30));
            }
            if (song.getSinger() == null) {
                song.setSinger(v1Text(tag, 33, 30));
            }
            if (song.getAlbum() == null) {
                song.setAlbum(v1Text(tag, 63, 30));
            }
            if (song.getRelease() == null) {
                song.setRelease(v1Text(tag, 93, 4));
            }
            // ID3v1.1: byte 125 zero and byte 126 the track number
            boolean track = tag[125] == 0 && tag[126] != 0;
            if (song.getComment() == null) {
                song.setComment(v1Text(tag, 97, track ? 28 : 30));
            }
            if (song.getTrackNumber() == null && track) {
                song.setTrackNumber(String.valueOf(tag[126] & 0xFF));
            }
            if (song.getGenre() == null && (tag[127] & 0xFF) < Genres.names.length) {
                song.setGenre(Genres.names[tag[127] & 0xFF]);
            }
        }
        finally {
            in.close();
        }
    }

    /** The tags again (hasTag, comment: not kept in kugou.db); never throws. */
    public static void readDetails(Song song) {
        try {
            readTags(song, false, false, true, false);
        }
        catch (Exception e) {
        }
    }

    // Reads the frames of an ID3v2.3/2.4 tag of length bytes; returns the bytes consumed.
    private static int readFrames(Song song, InputStream in, int length, boolean v4) throws IOException {
        byte[] head = new byte[10];
        int left = length;
        while (left >= 10) {
            int got = readFully(in, head, 10);
            left -= got;
            // ID3v2.4 frame sizes are syncsafe, while ID3v2.3 sizes are plain 32-bit.
            int n = v4 ? syncsafe(head, 4) : int32(head, 4);
            // end of file, padding, or a frame running past the tag
            if (got < 10 || head[0] == 0 || n <= 0 || n > left) {
                break;
            }
            left -= n;
            int field = FRAMES.indexOf(text(head, 0));
            // Frame IDs are packed together, so a match must start on a multiple of 4. For
            // example, "ALBT" matches at 9 and is rejected.
            if (field < 0 || field % 4 != 0) {
                skip(in, n);
                continue;
            }
            byte[] body = new byte[n];
            readFully(in, body, n);
            // Skips the encoding byte.
            int start = 1;
            // Offset 28 is COMM.
            if (field == 28) {
                // COMM: encoding, language (3), description up to its terminator, text
                start = 4;
                // UTF-16 descriptions end in two zero bytes and the others in one.
                int step = body[0] == 1 || body[0] == 2 ? 2 : 1;
                while (start + step <= n && (body[start] != 0 || body[start + step - 1] != 0)) {
                    start += step;
                }
                start += step;
            }
            String value = decode(body, start, n - start, body[0]);
            if (value.length() == 0) {
                continue;
            }
            switch (field / 4) {
                case 0: song.setTitle(value); break;
                case 1: song.setSinger(value); break;
                case 2: song.setAlbum(value); break;
                // TYER (ID3v2.3) and TDRC (ID3v2.4) both set the release.
                case 3:
                case 4: song.setRelease(value); break;
                case 5: song.setTrackNumber(digits(value, 0)); break;
                case 6: song.setGenre(genre(value)); break;
                default: song.setComment(value);
            }
        }
        // This includes a header that was only partly read.
        return length - left;
    }

    // "(13)", "13" or "(13)Pop" → the list entry; other text as it is
    private static String genre(String value) {
        String number = digits(value, value.startsWith("(") ? 1 : 0);
        if (number != null && Integer.parseInt(number) < Genres.names.length) {
            return Genres.names[Integer.parseInt(number)];
        }
        return value;
    }

    // the leading digits from index start ("3/12" → "3"); null when none
    static String digits(String value, int start) {
        int end = start;
        // At most 9 digits are taken, so Integer.parseInt cannot overflow.
        while (end < value.length() && end - start < 9 && Character.isDigit(value.charAt(end))) {
            ++end;
        }
        return end == start ? null : value.substring(start, end);
    }

    // Text up to its first NUL: 0 GB2312, 1 UTF-16 with BOM, 2 UTF-16BE, 3 UTF-8.
    private static String decode(byte[] b, int off, int len, int encoding) throws IOException {
        if (len <= 0) {
            return "";
        }
        if (encoding == 1 || encoding == 2) {
            int bom = len >= 2 ? (b[off] & 0xFF) << 8 | b[off + 1] & 0xFF : 0;
            // A 0xFFFE byte-order mark means little-endian. Encoding 2 has no byte-order mark and
            // is always big-endian.
            boolean little = encoding == 1 && bom == 0xFFFE;
            if (encoding == 1 && (little || bom == 0xFEFF)) {
                off += 2;
                len -= 2;
            }
            StringBuffer sb = new StringBuffer();
            // A trailing odd byte is ignored.
            for (int i = off; i + 1 < off + len; i += 2) {
                char ch = little ? (char)((b[i + 1] & 0xFF) << 8 | b[i] & 0xFF) : (char)((b[i] & 0xFF) << 8 | b[i + 1] & 0xFF);
                if (ch == 0) {
                    break;
                }
                sb.append(ch);
            }
            return sb.toString().trim();
        }
        int end = off;
        while (end < off + len && b[end] != 0) {
            ++end;
        }
        if (encoding == 3) {
            return new String(b, off, end - off, "UTF-8").trim();
        }
        return gb(b, off, end - off).trim();
    }

    private static String gb(byte[] b, int off, int len) throws IOException {
        // This is taken when the VM has the GB2312 charset; otherwise GbDecoder is used.
        if (AppConfig.unicodeSupported) {
            return new String(b, off, len, "GB2312");
        }
        byte[] part = new byte[len];
        System.arraycopy(b, off, part, 0, len);
        return new GbDecoder().decode(part);
    }

    // an ID3v1 field: up to the first NUL, trailing spaces dropped; null when empty
    private static String v1Text(byte[] tag, int off, int len) throws IOException {
        String value = decode(tag, off, len, 0);
        return value.length() == 0 ? null : value;
    }

    private static String text(byte[] b, int off) {
        char[] c = new char[4];
        for (int i = 0; i < 4; ++i) {
            c[i] = (char)(b[off + i] & 0xFF);
        }
        return new String(c);
    }

    private static int int32(byte[] b, int off) {
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | b[off + 3] & 0xFF;
    }

    // 4 bytes of 7 bits each
    private static int syncsafe(byte[] b, int off) {
        // For example, bytes 00 00 02 01 give 257.
        return (b[off] & 0x7F) << 21 | (b[off + 1] & 0x7F) << 14 | (b[off + 2] & 0x7F) << 7 | b[off + 3] & 0x7F;
    }

    private static int readFully(InputStream in, byte[] b, int len) throws IOException {
        int n = 0;
        int r;
        // This may return fewer than len bytes when the stream ends.
        while (n < len && (r = in.read(b, n, len - n)) > 0) {
            n += r;
        }
        return n;
    }

    private static void skip(InputStream in, long n) throws IOException {
        long r;
        // Stops when skip returns 0, so fewer than n bytes may be skipped.
        while (n > 0 && (r = in.skip(n)) > 0) {
            n -= r;
        }
    }
}
