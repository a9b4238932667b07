/*
 * Stores one song's path and tag fields through plain getters and setters. File name, name and
 * extension are cut from the path on every call. Several accessors are aliases of one field:
 * getArtist and getSinger, getYear and getRelease, getTrack and getTrackNumber, and getFileSize,
 * getSize, setFileSize and setSize. equals and hashCode compare the path ignoring case, so songs
 * can serve as hashtable keys whatever the case.
 */
package unnamed;

/**
 * One library entry, keyed by its path (no "file:///"; "http://..." when streamed). Name,
 * extension and file name always follow the current path. Durations are in microseconds.
 */
public final class Song {
    private String path;
    private String title;
    private String singer;
    private String album;
    private String genre;
    private String release;
    private String channels;
    private String trackNumber;
    private String avatar;
    private String ringtone;
    private String comment;
    // sample rate and kbps; -1 = unknown
    private int sampleRate = -1;
    private int bitrate = -1;
    // 0 = unknown
    private long duration;
    // bytes; -1 = unknown
    private long size = -1L;
    // an ID3v1 tag sits in the last 128 bytes (Id3Writer overwrites it)
    private boolean tag;

    public Song() {
    }

    public Song(String path) {
        this.path = path;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    /** After the last '/'; null without a path. */
    public final String getFileName() {
        if (this.path == null) {
            return null;
        }
        // With no '/', lastIndexOf gives -1, so the whole path is returned.
        return this.path.substring(this.path.lastIndexOf('/') + 1);
    }

    /** The file name without its extension. */
    public final String getName() {
        String name = this.getFileName();
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // "a/b.c.mp3" gives "b.c". A name starting with its only dot, ".mp3", gives "".
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** Lower case, without the dot; "" when the file name has none. */
    public final String getExtension() {
        String name = this.getFileName();
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // "x/Song.MP3" gives "mp3".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** The key of the song's lyric file. */
    public final String getHash() {
        // Files that differ only in extension share this key.
        return this.getName();
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getSinger() {
        return this.singer;
    }

    public final String getArtist() {
        return this.singer;
    }

    public final void setSinger(String singer) {
        this.singer = singer;
    }

    public final String getAlbum() {
        return this.album;
    }

    public final void setAlbum(String album) {
        this.album = album;
    }

    public final String getGenre() {
        return this.genre;
    }

    public final void setGenre(String genre) {
        this.genre = genre;
    }

    public final int getSampleRate() {
        return this.sampleRate;
    }

    public final void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public final int getBitrate() {
        return this.bitrate;
    }

    public final void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    /**
     * The same field as getSize.
     */
    public final long getFileSize() {
        return this.size;
    }

    public final void setFileSize(long size) {
        this.size = size;
    }

    public final String getRelease() {
        return this.release;
    }

    public final String getYear() {
        return this.release;
    }

    public final void setRelease(String release) {
        this.release = release;
    }

    public final String getChannels() {
        return this.channels;
    }

    public final void setChannels(String channels) {
        this.channels = channels;
    }

    public final String getTrackNumber() {
        return this.trackNumber;
    }

    public final String getTrack() {
        return this.trackNumber;
    }

    public final void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber;
    }

    public final String getAvatar() {
        return this.avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final String getRingtone() {
        return this.ringtone;
    }

    public final void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public final String getComment() {
        return this.comment;
    }

    /**
     * Package-private, like setHasTag, so only classes in this package can set it.
     */
    final void setComment(String comment) {
        this.comment = comment;
    }

    public final boolean hasTag() {
        return this.tag;
    }

    final void setHasTag(boolean tag) {
        this.tag = tag;
    }

    /** Same path, ignoring case ("E:/a.mp3" and "e:/a.mp3" are one song). */
    public final boolean equals(Object o) {
        if (!(o instanceof Song)) {
            return false;
        }
        String other = ((Song)o).path;
        // Two songs without a path are equal; a path never equals a null one.
        return this.path == null ? other == null : this.path.equalsIgnoreCase(other);
    }

    public final int hashCode() {
        // The path is lowercased before hashing, so paths equal under equalsIgnoreCase, such as
        // "E:/a.mp3" and "e:/a.mp3", get the same hash.
        return this.path == null ? 0 : this.path.toLowerCase().hashCode();
    }
}
