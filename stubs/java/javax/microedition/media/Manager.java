package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

/**
 * Stand-in for the phone's media player (MMAPI Manager); it replaces MicroEmulator's Manager on the
 * class path, which returns null for every locator. Players are StandInPlayer: they read the
 * given file or stream when realized, for its length, and keep the media time by the clock,
 * making no sound.
 */
public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    // Types StandInPlayer can read (lengths from MP3 frames, the WAV header, the MP4 mvhd box)
    private static final String[] TYPES = {
            "audio/mpeg", "audio/mpeg3", "audio/x-wav", "audio/wav", "audio/mp4"
    };
    private static final String[] EXTENSIONS = { "mp3", "mp3", "wav", "wav", "m4a" };

    private static PCTone pcTone;

    public static String[] getSupportedContentTypes(String protocol) {
        if (protocol != null && !protocol.equals("file")) {
            return new String[0];
        }
        String[] types = new String[TYPES.length];
        System.arraycopy(TYPES, 0, types, 0, TYPES.length);
        return types;
    }

    public static String[] getSupportedProtocols(String contentType) {
        if (contentType != null && typeIndex(contentType) < 0) {
            return new String[0];
        }
        return new String[] { "file" };
    }

    /**
     * file:/// locators only, read through JSR-75 so the emulator's file system is seen; the type
     * comes from the file extension.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("null locator");
        }
        if (!locator.startsWith("file://")) {
            throw new MediaException("unsupported locator: " + locator);
        }
        int dot = locator.lastIndexOf('.');
        String ext = dot < 0 ? "" : locator.substring(dot + 1).toLowerCase();
        String type = null;
        for (int i = 0; i < EXTENSIONS.length && type == null; i++) {
            if (EXTENSIONS[i].equals(ext)) {
                type = TYPES[i];
            }
        }
        if (type == null) {
            throw new MediaException("unsupported content: " + locator);
        }
        FileConnection fc = (FileConnection) Connector.open(locator, Connector.READ);
        try {
            if (!fc.exists() || fc.isDirectory()) {
                throw new IOException("file not found: " + locator);
            }
        } finally {
            fc.close();
        }
        return register(new StandInPlayer(locator, null, type));
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("null stream");
        }
        // A null type fails here, while MMAPI lets the implementation work out the type instead.
        if (type == null || typeIndex(type) < 0) {
            throw new MediaException("unsupported content type: " + type);
        }
        return register(new StandInPlayer(null, stream, type));
    }

    /** Tones keep MicroEmulator's own tone generator. */
    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        if (pcTone == null) {
            pcTone = new PCTone();
        }
        pcTone.play(note, duration, volume);
    }

    private static int typeIndex(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) {
                return i;
            }
        }
        return -1;
    }

    // As MicroEmulator's Manager: the emulator closes registered players when the MIDlet ends.
    private static Player register(StandInPlayer player) {
        MIDletBridge.addMediaPlayer(player);
        return player;
    }
}
