/*
 * Each player starts its own daemon thread when it is built, and the synchronized Player and
 * VolumeControl methods change the shared state under the player's lock. Events go into the events
 * vector as event and argument pairs, and each post calls notifyAll to wake that thread. The
 * thread waits for the time left in microseconds, rounded up to milliseconds, and then handles the
 * end of the media and any loops. It hands events to a copy of the listener list outside the lock,
 * so a listener may call back into the player. Call realize (or prefetch or start) before
 * getContentType, setMediaTime or getControl, which throw while the player is unrealized.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

/**
 * Stand-in for the phone's media player: a Player that makes no sound. When realized it reads its
 * file (through JSR-75) or stream to the current end and takes the length from the WAV header, the
 * MP3 frames (first frame's bitrate, a Xing/Info frame count if present, else size * 8 / bitrate)
 * or the MP4 mvhd box; content it cannot read fails with a MediaException. While started the media
 * time runs by the clock; at the end it reads on (a stream buffer still growing gives
 * DURATION_UPDATED and plays on), else it stops with END_OF_MEDIA. Events go to the listeners on the
 * player's own thread, in order, as real players deliver them. It is its own VolumeControl.
 */
final class StandInPlayer implements Player, VolumeControl, Runnable {
    // kbps by row (MPEG1 layer I, II, III; MPEG2/2.5 layer I; layer II/III) and bitrate index
    private static final int[][] BITRATES = {
            { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
            { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
            { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
            { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
            { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };
    private static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };

    private final String locator;
    private InputStream stream;
    private final String type;
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;
    private long position;
    private long startedAt;
    private int loopCount = 1;
    private int loopsLeft;
    private int level = 100;
    private boolean muted;
    private final Vector listeners = new Vector();
    private final Vector events = new Vector();
    private byte[] data = new byte[0];

    StandInPlayer(String locator, InputStream stream, String type) {
        this.locator = locator;
        this.stream = stream;
        this.type = type;
        Thread thread = new Thread(this, "StandInPlayer");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void realize() throws MediaException {
        checkClosed();
        if (state != UNREALIZED) {
            return;
        }
        long length;
        try {
            length = readOn();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        if (length < 0) {
            throw new MediaException("cannot read " + type + " content");
        }
        duration = length;
        state = REALIZED;
    }

    // Reads the input on from where it was (a buffer file may have grown since) and returns the
    // length of the content read so far, -1 if it cannot be read.
    private long readOn() throws IOException {
        if (locator != null) {
            FileConnection fc = (FileConnection) Connector.open(locator, Connector.READ);
            try {
                InputStream in = fc.openInputStream();
                data = readAll(in, new byte[0]);
                in.close();
            } finally {
                fc.close();
            }
        } else {
            data = readAll(stream, data);
        }
        if (type.equals("audio/x-wav") || type.equals("audio/wav")) {
            return wavDuration(data);
        } else if (type.equals("audio/mp4")) {
            return mp4Duration(data);
        }
        return mp3Duration(data);
    }

    // At the end by the clock: a file or stream still being written (a stream buffer) is read on,
    // as the phone's player reads on while it plays.
    private boolean grew() {
        try {
            long length = readOn();
            if (length > duration) {
                duration = length;
                post(PlayerListener.DURATION_UPDATED, new Long(length));
                return true;
            }
        } catch (IOException e) {
        }
        return false;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        if (position >= duration) {
            position = 0;
        }
        if (loopsLeft <= 0) {
            loopsLeft = loopCount;
        }
        startedAt = System.currentTimeMillis();
        state = STARTED;
        post(PlayerListener.STARTED, new Long(position));
    }

    public synchronized void stop() throws MediaException {
        checkClosed();
        if (state != STARTED) {
            return;
        }
        position = now();
        state = PREFETCHED;
        post(PlayerListener.STOPPED, new Long(position));
    }

    public synchronized void deallocate() {
        checkClosed();
        if (state == STARTED) {
            position = now();
            state = PREFETCHED;
            post(PlayerListener.STOPPED, new Long(position));
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            state = CLOSED;
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
                stream = null;
            }
            data = null;
            post(PlayerListener.CLOSED, null);
        }
        MIDletBridge.removeMediaPlayer(this);
    }

    public synchronized long setMediaTime(long time) throws MediaException {
        checkClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("unrealized");
        }
        position = Math.max(0, Math.min(time, duration));
        startedAt = System.currentTimeMillis();
        notifyAll();
        return position;
    }

    public synchronized long getMediaTime() {
        checkClosed();
        return now();
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        checkClosed();
        return duration;
    }

    public synchronized String getContentType() {
        checkClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("unrealized");
        }
        return type;
    }

    public synchronized void setLoopCount(int count) {
        checkClosed();
        if (state == STARTED) {
            throw new IllegalStateException("started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        loopCount = count;
        loopsLeft = 0;
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        checkClosed();
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        checkClosed();
        listeners.removeElement(listener);
    }

    public synchronized Control[] getControls() {
        checkRealized();
        return new Control[] { this };
    }

    public synchronized Control getControl(String controlType) {
        checkRealized();
        if (controlType == null) {
            throw new IllegalArgumentException("null control type");
        }
        if (controlType.equals("VolumeControl") || controlType.equals("javax.microedition.media.control.VolumeControl")) {
            return this;
        }
        return null;
    }

    public synchronized void setMute(boolean mute) {
        if (mute != muted) {
            muted = mute;
            post(PlayerListener.VOLUME_CHANGED, this);
        }
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized int setLevel(int newLevel) {
        newLevel = Math.max(0, Math.min(100, newLevel));
        if (newLevel != level) {
            level = newLevel;
            post(PlayerListener.VOLUME_CHANGED, this);
        }
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }

    /** The player's event thread: ends the media by the clock and delivers events in order. */
    public void run() {
        while (true) {
            String event;
            Object argument;
            Object[] targets;
            synchronized (this) {
                while (events.isEmpty()) {
                    if (state == CLOSED) {
                        return;
                    }
                    long left = state == STARTED ? duration - now() : -1;
                    try {
                        if (state != STARTED) {
                            wait();
                        } else if (left > 0) {
                            wait(left / 1000 + 1);
                        } else if (!grew()) {
                            position = duration;
                            post(PlayerListener.END_OF_MEDIA, new Long(duration));
                            if (loopsLeft == -1 || --loopsLeft > 0) {
                                position = 0;
                                startedAt = System.currentTimeMillis();
                            } else {
                                state = PREFETCHED;
                            }
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                event = (String) events.elementAt(0);
                argument = events.elementAt(1);
                events.removeElementAt(0);
                events.removeElementAt(0);
                targets = new Object[listeners.size()];
                listeners.copyInto(targets);
            }
            for (int i = 0; i < targets.length; i++) {
                try {
                    ((PlayerListener) targets[i]).playerUpdate(this, event, argument);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (event == PlayerListener.CLOSED) {
                return;
            }
        }
    }

    private void post(String event, Object data) {
        events.addElement(event);
        events.addElement(data);
        notifyAll();
    }

    // Media time in microseconds: by the clock while started, never past the end
    private long now() {
        if (state != STARTED) {
            return position;
        }
        return Math.min(duration, position + (System.currentTimeMillis() - startedAt) * 1000L);
    }

    private void checkClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
    }

    private void checkRealized() {
        checkClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("unrealized");
        }
    }

    private static byte[] readAll(InputStream in, byte[] head) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head, 0, head.length);
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // µs from the fmt chunk's byte rate and the data chunk's size (cut to the bytes present)
    static long wavDuration(byte[] b) {
        if (b.length < 12 || !tag(b, 0, "RIFF") || !tag(b, 8, "WAVE")) {
            return -1;
        }
        long byteRate = 0;
        int pos = 12;
        while (pos + 8 <= b.length) {
            long size = le32(b, pos + 4);
            if (tag(b, pos, "fmt ") && pos + 20 <= b.length) {
                byteRate = le32(b, pos + 16);
            } else if (tag(b, pos, "data")) {
                if (byteRate <= 0) {
                    return -1;
                }
                return Math.min(size, b.length - pos - 8) * 1000000L / byteRate;
            }
            pos += 8 + size + (size & 1);
        }
        return -1;
    }

    // µs from the first MPEG audio frame (after an ID3v2 tag) that is followed by another frame
    static long mp3Duration(byte[] b) {
        int i = 0;
        if (b.length >= 10 && tag(b, 0, "ID3")) {
            i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
            if ((b[5] & 0x10) != 0) {
                i += 10;
            }
        }
        for (; i + 4 <= b.length; i++) {
            int len = frameLength(b, i);
            if (len <= 0) {
                continue;
            }
            if (i + len != b.length && (i + len + 4 > b.length || frameLength(b, i + len) <= 0
                    || (b[i + len + 1] & 0xfe) != (b[i + 1] & 0xfe))) {
                continue;
            }
            int ver = (b[i + 1] >> 3) & 3;
            int layer = (b[i + 1] >> 1) & 3;
            int rate = SAMPLE_RATES[(b[i + 2] >> 2) & 3] >> (ver == 3 ? 0 : ver == 2 ? 1 : 2);
            int samples = layer == 3 ? 384 : layer == 1 && ver != 3 ? 576 : 1152;
            boolean mono = ((b[i + 3] >> 6) & 3) == 3;
            int xing = i + 4 + (ver == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17));
            if (xing + 12 <= b.length && (tag(b, xing, "Xing") || tag(b, xing, "Info")) && (b[xing + 7] & 1) != 0) {
                return be32(b, xing + 8) * samples * 1000000L / rate;
            }
            long bytes = b.length - i;
            if (b.length - 128 > i && tag(b, b.length - 128, "TAG")) {
                bytes -= 128;
            }
            return bytes * 8000L / kbps(b, i);
        }
        return -1;
    }

    private static int kbps(byte[] b, int i) {
        int ver = (b[i + 1] >> 3) & 3;
        int layer = (b[i + 1] >> 1) & 3;
        int row = ver == 3 ? 3 - layer : layer == 3 ? 3 : 4;
        return BITRATES[row][(b[i + 2] >> 4) & 15];
    }

    // Bytes of the frame whose header is at i, or 0 if there is no valid header there
    private static int frameLength(byte[] b, int i) {
        if ((b[i] & 0xff) != 0xff || (b[i + 1] & 0xe0) != 0xe0) {
            return 0;
        }
        int ver = (b[i + 1] >> 3) & 3;
        int layer = (b[i + 1] >> 1) & 3;
        int bitrateIndex = (b[i + 2] >> 4) & 15;
        int rateIndex = (b[i + 2] >> 2) & 3;
        if (ver == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        int rate = SAMPLE_RATES[rateIndex] >> (ver == 3 ? 0 : ver == 2 ? 1 : 2);
        int pad = (b[i + 2] >> 1) & 1;
        int kbps = kbps(b, i);
        if (layer == 3) {
            return (12000 * kbps / rate + pad) * 4;
        }
        int samples = layer == 1 && ver != 3 ? 576 : 1152;
        return samples / 8 * 1000 * kbps / rate + pad;
    }

    // µs from the mvhd box inside moov
    static long mp4Duration(byte[] b) {
        int pos = 0;
        int end = b.length;
        while (pos + 8 <= end) {
            long size = be32(b, pos);
            int header = 8;
            if (size == 1 && pos + 16 <= end) {
                size = be32(b, pos + 8) << 32 | be32(b, pos + 12);
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return -1;
            }
            if (tag(b, pos + 4, "moov")) {
                end = (int) Math.min(end, pos + size);
                pos += header;
                continue;
            }
            if (tag(b, pos + 4, "mvhd") && pos + header + 32 <= b.length) {
                int p = pos + header;
                long scale;
                long units;
                if (b[p] == 1) {
                    scale = be32(b, p + 20);
                    units = be32(b, p + 24) << 32 | be32(b, p + 28);
                } else {
                    scale = be32(b, p + 12);
                    units = be32(b, p + 16);
                }
                return scale <= 0 ? -1 : units * 1000000L / scale;
            }
            pos += size;
        }
        return -1;
    }

    private static boolean tag(byte[] b, int pos, String s) {
        if (pos < 0 || pos + s.length() > b.length) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (b[pos + i] != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static long le32(byte[] b, int pos) {
        return (b[pos] & 0xffL) | (b[pos + 1] & 0xffL) << 8 | (b[pos + 2] & 0xffL) << 16 | (b[pos + 3] & 0xffL) << 24;
    }

    private static long be32(byte[] b, int pos) {
        return (b[pos] & 0xffL) << 24 | (b[pos + 1] & 0xffL) << 16 | (b[pos + 2] & 0xffL) << 8 | (b[pos + 3] & 0xffL);
    }
}
