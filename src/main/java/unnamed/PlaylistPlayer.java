/*
 * Keeps a music library and its playlists and drives one MMAPI Player over them. A folder scan
 * through scanFolder and addSong, or the binary database read by readDatabase, fills allSongs and
 * shortSongs. Collected .m3u paths become entries in the playlists table, and writeDatabase and
 * writePlaylist save both back to files. selectList picks currentList, playIndex builds a Player
 * for one index in it and playAt starts it, while resolveIndex, nextIndexes and shuffleOrder
 * choose the previous and next song for AppConfig.playMode. HTTP songs are downloaded into a
 * hidden buffer file through StreamBuffer, and repeated calls to updateStream start, pause and
 * resume the Player as bytes arrive; much of this state is mirrored in static AppConfig fields
 * that the screens read.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import kg.KuGouPlayer;

public final class PlaylistPlayer {
    /**
     * Counts audio files found by scanDirectory, including files that the favourites list refused;
     * nothing in this class resets it, so it grows across calls.
     */
    public int fileCount = 0;
    /**
     * Slot 0 holds the index of the previous song and slot 1 the next one, both for the loaded
     * song under the current play mode; playIndex, setPlayMode and commitPending fill them through
     * resolveIndex.
     */
    private int[] nextIndexes = new int[2];
    /**
     * Position in shuffleOrder used by play mode 4; rebuildShuffle sets it to 0, and
     * preparePrevious, prepareNext and playNext step it with wrap-around.
     */
    private int shuffleCursor;
    /**
     * Paths of .m3u files collected by scanFolder or read from list records in the database;
     * loadPlaylists reads each one and then empties the vector.
     */
    private Vector m3uPaths;
    private Song currentSong;
    /**
     * readPlaylist keeps only playlist lines that start with one of these paths.
     */
    private String[] rootPaths;
    /**
     * Compared with lowercased file names, so an entry containing capital letters never matches.
     */
    private String[] audioExtensions;
    /**
     * The main library; addSong and readDatabase put every song here except short mp3 files, which
     * go to shortSongs.
     */
    private Vector allSongs;
    /**
     * Shares one of the other containers (allSongs, shortSongs, a playlist, an artist or album
     * group), not a copy, so removing from it also changes that container.
     */
    private Vector currentList;
    /**
     * A permutation of the indexes 0 to size minus 1 of currentList, made by rebuildShuffle and
     * read by play modes 3, 4 and 5.
     */
    private int[] shuffleOrder;
    /**
     * Artist name to Vector of songs, built lazily by buildArtistIndex and flagged for rebuilding
     * by artistIndexStale.
     */
    private Hashtable artistIndex;
    public Hashtable playlists;
    private Vector playlistNames;
    private Hashtable albumIndex;
    /**
     * mp3 songs under 60 seconds, or of unknown length and at most 1024000 bytes, kept apart from
     * allSongs.
     */
    private Vector shortSongs;
    /**
     * Created only when AppConfig.hasNetwork is set; the database and playlist methods return
     * early while it is null even though the FileStore calls they make are static.
     */
    private FileStore fileStore;
    Player player;
    public boolean isPlaying;
    private int currentIndex;
    /**
     * Duration in microseconds, as MMAPI reports it; for mp3 streams updateStream replaces it with
     * an estimate for the whole file.
     */
    private long mediaDuration;
    private boolean artistIndexStale;
    private boolean albumIndexStale;
    private Random random;
    private String charset;
    /**
     * Index staged by preparePrevious, prepareNext or markCurrent and acted on by commitPending.
     */
    private int pendingIndex;
    private PlayerListener playerListener;
    private StreamBuffer streamBuffer;
    /**
     * Replaced by playUrl and playIndex with a buffer file in the audition folder whose extension
     * matches the streamed song.
     */
    private String bufferPath;
    private String bufferExtension;
    /**
     * True while an HTTP download feeds the buffer file; updateStream clears it when the download
     * fails or completes.
     */
    public boolean streaming;
    private DownloadTask download;
    /**
     * Set once a completed download has been handled, so updateStream does not start playback or
     * schedule a save twice.
     */
    private boolean streamFinished;
    /**
     * True from the start of a stream until updateStream first finds enough data and realizes the
     * Player.
     */
    private boolean streamStarting;
    /**
     * Set only by pause and cleared by stopPlayer; updateStream does not restart a paused stream.
     */
    private boolean paused;
    private long streamPosition;
    /**
     * When set, a fully downloaded stream is marked for saving under its own name in the audition
     * folder, which finishStream carries out.
     */
    public boolean cacheOnline;
    public boolean loading;
    public boolean locked;              // set while scanning
    private int bufferTarget;
    /**
     * pendingSave, savedName and savedExtension are set together by updateStream and consumed by
     * finishStream.
     */
    private boolean pendingSave;
    private String savedName;
    private String savedExtension;
    private int failedStarts;           // songs that failed to start in a row, in playNext

    public PlaylistPlayer() {
        this.m3uPaths = new Vector();
        this.allSongs = new Vector();
        this.charset = "UTF-8";
        this.streamBuffer = new StreamBuffer(3, 3, null);
        this.bufferPath = "e:/buffer.mp3";
        this.bufferExtension = "mp3";
        this.cacheOnline = true;
        this.loading = true;
        // Root folders and audio suffixes come from SpriteDrawer; scans and playlist parsing use
        // them for the rest of the object's life.
        this.rootPaths = SpriteDrawer.getRootPaths();
        this.audioExtensions = SpriteDrawer.getExtensions("audio");
        // Seeded with the current time, so each run shuffles differently.
        this.random = new Random(System.currentTimeMillis());
        // The listener must be in place before playIndex or updateStream attach it to a Player.
        this.setPlayerListener(new PlaybackListener(this));
        // Without a FileStore, all database and playlist file reads and writes are skipped and
        // ensureStorage reports false.
        if (AppConfig.hasNetwork) {
            this.fileStore = new FileStore();
        }
        // Leaves the static selection and counters cleared before any list is loaded.
        this.resetState();
    }

    /**
     * Replaces allSongs, playlists and playlistNames with fresh empty containers; shortSongs, the
     * indexes and currentList keep what they held.
     */
    public final void initLists() {
        this.allSongs = new Vector(100);
        this.playlists = new Hashtable(5);
        this.playlistNames = new Vector(100);
    }

    /**
     * Clears the selection and the loaded song and zeroes the counters the screens read from
     * AppConfig; the song containers themselves are not touched.
     */
    private void resetState() {
        AppConfig.listType = -1;
        AppConfig.playingIndex = -1;
        this.currentIndex = -1;
        this.currentSong = null;
        this.currentList = null;
        this.isPlaying = false;
        AppConfig.songCount = 0;
        AppConfig.cursorX = 0;
        AppConfig.shortSongCount = 0;
        AppConfig.cursorY = 0;
        AppConfig.scrollY = 0;
        AppConfig.playlistCount = 0;
    }

    /**
     * Rescans every root folder into an empty library, then copies the ringtone, avatar and, where
     * missing, duration of each old song onto its equal new song, saves the database and
     * reshuffles.
     */
    public final void refresh() {
        PlaylistPlayer.clearHelpers();
        this.release();
        // A null library counts as empty.
        int n = this.allSongs == null ? 0 : this.allSongs.size();
        // The old songs are copied because clearAll empties allSongs in place, and the copy is the
        // only source for the merge below.
        Vector vector = new Vector(n);
        for (int i = 0; i < n; ++i) {
            vector.addElement(this.allSongs.elementAt(i));
        }
        this.clearAll();
        AppConfig.scannedFolders = 0;
        this.locked = true;
        // The loop stops at the first root whose scan returns false, which happens on cancel or
        // when addSong refuses a song.
        for (int i = 0; i < this.rootPaths.length && this.scanFolder(this.rootPaths[i], 0); ++i) {
        }
        this.locked = false;
        // A cancelled scan gets empty playlist containers instead of reading the .m3u files found
        // so far.
        if (!AppConfig.scanCancelled) {
            this.loadPlaylists();
        } else {
            this.playlists = new Hashtable(5);
            this.playlistNames = new Vector(100);
        }
        // Every new song is compared with every old one, so the work grows with the product of
        // both counts; Song.equals decides which pairs match.
        if (this.allSongs != null) {
            int n2 = this.allSongs.size();
            for (int i = 0; i < n2; ++i) {
                int n3 = vector.size();
                for (int j = 0; j < n3; ++j) {
                    Song song = (Song)this.allSongs.elementAt(i);
                    Song song2 = (Song)vector.elementAt(j);
                    if (song.equals(song2)) {
                        song.setRingtone(song2.getRingtone());
                        song.setAvatar(song2.getAvatar());
                        // The duration is copied only when the rescan left it at 0, so a freshly
                        // read duration wins.
                        if (song.getDuration() != 0L) continue;
                        song.setDuration(song2.getDuration());
                    }
                }
            }
        }
        vector.removeAllElements();
        System.gc();
        // ensureStorage returns false without a FileStore or when a folder cannot be made, and
        // then the database is not written; playlist files are not rewritten here.
        if (this.ensureStorage()) {
            this.writeDatabase();
        }
        // clearAll reset currentList to null, so this leaves an empty shuffle order until a list
        // is selected.
        this.rebuildShuffle();
    }

    /**
     * Walks a folder tree with no depth limit and tries to add each audio file to the favourites
     * playlist; addToPlaylist refuses files that are not already in allSongs or shortSongs, so
     * only known songs land there. Returns the cumulative fileCount.
     */
    public final int scanDirectory(String string) {
        try {
            // The listing is taken before the connection is closed, and the enumeration is then
            // walked on its own.
            FileConnection fileConnection = (FileConnection)Connector.open(new StringBuffer("file:///").append(string).toString(), Connector.READ);
            Enumeration enumeration = fileConnection.list();
            fileConnection.close();
            // The cancel flag is checked before each entry, so a cancel stops the walk within one
            // entry.
            while (!AppConfig.scanCancelled) {
                if (!enumeration.hasMoreElements()) break;
                String string2 = (String)enumeration.nextElement();
                AppConfig.scanStatus = new StringBuffer(String.valueOf(string)).append(string2).toString();
                // A trailing slash marks a subfolder in a FileConnection listing.
                if (string2.endsWith("/")) {
                    this.scanDirectory(new StringBuffer(String.valueOf(string)).append(string2).toString());
                    continue;
                }
                for (int i = 0; i < this.audioExtensions.length; ++i) {
                    if (!string2.toLowerCase().endsWith(this.audioExtensions[i])) continue;
                    this.addToPlaylist(new Song(new StringBuffer(String.valueOf(string)).append(string2).toString()), new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/mybestlist/").append(AppConfig.playlistFileName).toString());
                    // The count grows for every matching file, whether or not addToPlaylist
                    // accepted it.
                    ++this.fileCount;
                    break;
                }
            }
        }
        catch (IOException e) {
            // An IOException is printed and a SecurityException is silently ignored; both end this
            // folder and return the count so far.
            e.printStackTrace();
        }
        catch (SecurityException e) {
        }
        return this.fileCount;
    }

    /**
     * Scans one folder. With mode 0 the library is emptied first and the ringtone and avatar of
     * matching old songs are carried over; with any other mode the new songs are added to the
     * existing library.
     */
    public final void scanPath(String string, int n) {
        PlaylistPlayer.clearHelpers();
        this.release();
        Vector vector = null;
        // Only mode 0 snapshots and clears the library; the later merge is guarded by the same
        // test, so vector is never used while null.
        if (n == 0) {
            int n2 = this.allSongs.size();
            vector = new Vector(n2);
            for (int i = 0; i < n2; ++i) {
                vector.addElement(this.allSongs.elementAt(i));
            }
            this.clearAll();
        }
        AppConfig.scannedFolders = 0;
        this.locked = true;
        this.scanFolder(string, 0);
        this.locked = false;
        // Playlists are read even after a cancelled scan, unlike refresh.
        this.loadPlaylists();
        if (n == 0 && this.allSongs != null) {
            int n3 = this.allSongs.size();
            for (int i = 0; i < n3; ++i) {
                int n4 = vector.size();
                for (int j = 0; j < n4; ++j) {
                    Song song = (Song)this.allSongs.elementAt(i);
                    Song song2 = (Song)vector.elementAt(j);
                    if (!song.equals(song2)) continue;
                    // Unlike refresh, durations are not carried over here.
                    song.setRingtone(song2.getRingtone());
                    song.setAvatar(song2.getAvatar());
                }
            }
            vector.removeAllElements();
        }
        System.gc();
        // Writes both the database and every playlist file.
        this.saveAll();
        this.rebuildShuffle();
    }

    /**
     * Loads the library from the saved database instead of scanning; returns false without
     * touching the playlists when the database is missing or unreadable.
     */
    public final boolean reloadLibrary() {
        AppConfig.scanStatus = AppConfig.favorites[44];
        if (!this.readDatabase()) {
            return false;
        }
        // Reads the playlist paths that readDatabase collected into m3uPaths, then the favourites
        // file.
        this.loadPlaylists();
        return true;
    }

    public final void saveAll() {
        this.writeDatabase();
        this.writeAllPlaylists();
    }

    /**
     * A null name saves the database and every playlist; a name rewrites only that playlist's
     * file.
     */
    public final void savePlaylist(String string) {
        if (string == null) {
            this.saveAll();
        } else {
            this.writePlaylist(string);
        }
    }

    /**
     * Only existing playlists, or the fixed favourites file, can receive songs; the favourites
     * list is created on first use. Songs outside allSongs and shortSongs, and duplicates, are
     * refused.
     */
    public final boolean addToPlaylist(Song song, String string) {
        // Only the Vector in memory changes here; the .m3u file reaches disk through
        // writePlaylist, savePlaylist or saveAll.
        if (!this.playlists.containsKey(string)) {
            // The favourites path is compared as a string, so the same file spelled differently is
            // refused.
            if (!string.equals(new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/mybestlist/").append(AppConfig.playlistFileName).toString())) {
                return false;
            }
            this.playlists.put(string, new Vector());
        }
        if (!this.allSongs.contains(song) && (this.shortSongs == null || !this.shortSongs.contains(song))) return false;
        if (((Vector)this.playlists.get(string)).contains(song)) return false;
        ((Vector)this.playlists.get(string)).addElement(song);
        return true;
    }

    /**
     * Registers an empty playlist under its path. Returns false only when the key already exists;
     * the favourites path returns true without being registered, so favourites never appears in
     * playlistNames or playlistCount.
     */
    public final boolean createPlaylist(String string) {
        if (this.playlists == null) {
            this.playlists = new Hashtable(5);
        }
        if (this.playlistNames == null) {
            this.playlistNames = new Vector(100);
        }
        if (this.playlists.containsKey(string)) {
            return false;
        }
        if (!string.equals(new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/mybestlist/").append(AppConfig.playlistFileName).toString())) {
            this.playlists.put(string, new Vector());
            this.playlistNames.addElement(string);
            ++AppConfig.playlistCount;
        }
        return true;
    }

    /**
     * Returns an empty Vector only when the table itself is missing; an unknown name gives null.
     */
    public final Vector getPlaylistSongs(String string) {
        if (this.playlists == null) {
            return new Vector(0);
        }
        return (Vector)this.playlists.get(string);
    }

    /**
     * An unknown artist gives null, not an empty Vector.
     */
    public final Vector getArtistSongs(String string) {
        if (this.artistIndex == null) {
            return new Vector(0);
        }
        return (Vector)this.artistIndex.get(string);
    }

    /**
     * An unknown album key gives null, not an empty Vector.
     */
    public final Vector getAlbumSongs(String string) {
        if (this.albumIndex == null) {
            return new Vector(0);
        }
        return (Vector)this.albumIndex.get(string);
    }

    /**
     * Creates the folder tree one folder at a time and returns false at the first that cannot be
     * made; then creates an empty favourites file if there is none and empties the browser cache.
     */
    public final boolean ensureStorage() {
        if (this.fileStore == null) {
            return false;
        }
        if (!FileStore.ensureDirectory(new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/").toString())) {
            return false;
        }
        if (!FileStore.ensureDirectory(new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/data/").toString())) {
            return false;
        }
        // Lyrics and singer resources live under AppConfig.cacheDir, the other folders under
        // AppConfig.rootDir.
        if (!FileStore.ensureDirectory(new StringBuffer(String.valueOf(AppConfig.cacheDir)).append("KuGou/lyrics/").toString())) {
            return false;
        }
        if (!FileStore.ensureDirectory(new StringBuffer(String.valueOf(AppConfig.cacheDir)).append("KuGou/singerres/").toString())) {
            return false;
        }
        if (!FileStore.ensureDirectory(new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/kugouplaylist/").toString())) {
            return false;
        }
        if (!FileStore.ensureDirectory(new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/mybestlist/").toString())) {
            return false;
        }
        if (!FileStore.ensureDirectory(new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/splash/").toString())) {
            return false;
        }
        if (!FileStore.ensureDirectory(new StringBuffer(String.valueOf(AppConfig.rootDir)).append(AppConfig.bgImagesDir).toString())) {
            return false;
        }
        if (this.fileStore != null) {
            String string = new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/mybestlist/").append(AppConfig.playlistFileName).toString();
            if (!FileStore.exists(string)) {
                FileStore.createFile(string);
            }
        }
        this.cleanBrowserCache();
        return true;
    }

    /**
     * Deletes every entry that FileStore.list returns for the browser picture folder and then for
     * the browser folder; it stops early when either folder cannot be ensured.
     */
    private void cleanBrowserCache() {
        if (this.fileStore == null) {
            return;
        }
        if (!FileStore.ensureDirectory(new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/browser/").toString())) {
            return;
        }
        if (!FileStore.ensureDirectory(new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/browser/pic/").toString())) {
            return;
        }
        String[] stringArray = this.fileStore.list(new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/browser/pic/").toString(), null, 1);
        if (stringArray != null) {
            for (int i = 0; i < stringArray.length; ++i) {
                FileStore.delete(stringArray[i]);
            }
        }
        stringArray = this.fileStore.list(new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/browser/").toString(), null, 1);
        if (stringArray == null) return;
        int n = 0;
        while (n < stringArray.length) {
            FileStore.delete(stringArray[n]);
            ++n;
        }
    }

    /**
     * Makes currentList one of the song containers: type 0 is all songs, 1 and 3 a playlist, 2 an
     * artist, 4 an album folder and 5 the short songs. Returns true when the list is already
     * current or was switched, and false when the name was unknown and it fell back to all songs.
     */
    public final boolean selectList(String string, int n) {
        boolean bl = true;
        String string2 = string;
        int n2 = n;
        switch (n2) {
            case 0: {
                // Re-selecting the current list returns at once, so the shared list settings, the
                // canvas and the shuffle order are left untouched.
                if (this.currentList != this.allSongs) {
                    this.currentList = this.allSongs;
                    break;
                }
                return true;
            }
            case 1: {
                if (this.playlists != null && this.playlists.containsKey(string2)) {
                    Vector vector;
                    if ((vector = (Vector)this.playlists.get(string2)) != this.currentList) {
                        this.currentList = vector;
                        break;
                    }
                    return true;
                }
                // Fallback for an unknown playlist: all songs under the name "allmusic*" with type
                // 0, and the method will return false.
                this.currentList = this.allSongs;
                string2 = "allmusic*";
                n2 = 0;
                bl = false;
                break;
            }
            case 2: {
                // Only a missing index is built here; an existing one is used even when marked
                // stale.
                if (this.artistIndex == null) {
                    this.artistIndex = this.buildArtistIndex();
                }
                if (this.artistIndex != null && this.artistIndex.containsKey(string2)) {
                    Vector vector;
                    if ((vector = (Vector)this.artistIndex.get(string2)) != null) {
                        if (vector != this.currentList) {
                            this.currentList = vector;
                            break;
                        }
                        return true;
                    }
                    break;
                }
                this.currentList = this.allSongs;
                string2 = "allmusic*";
                n2 = 0;
                bl = false;
                break;
            }
            case 3: {
                if (this.playlists != null && this.playlists.containsKey(string2)) {
                    Vector vector;
                    if ((vector = (Vector)this.playlists.get(string2)) != this.currentList) {
                        this.currentList = vector;
                        break;
                    }
                    return true;
                }
                this.currentList = this.allSongs;
                string2 = "allmusic*";
                n2 = 0;
                bl = false;
                break;
            }
            case 4: {
                Vector vector;
                if (this.albumIndex == null) {
                    this.albumIndex = this.buildAlbumIndex();
                }
                if (this.albumIndex != null && this.albumIndex.containsKey(string2)) {
                    if ((vector = (Vector)this.albumIndex.get(string2)) != this.currentList) {
                        this.currentList = vector;
                        break;
                    }
                    return true;
                }
                this.currentList = this.allSongs;
                string2 = "allmusic*";
                n2 = 0;
                bl = false;
                break;
            }
            case 5: {
                if (this.currentList != this.shortSongs) {
                    this.currentList = this.shortSongs;
                    break;
                }
                return true;
            }
        }
        // string2 and n2 hold the fallback values when a lookup failed, so the screens see the
        // list that is really shown.
        AppConfig.listType = n2;
        AppConfig.listName = string2;
        KuGouPlayer.mainCanvas.refreshList();
        // The new list gets a fresh shuffle order, which also moves the shuffle cursor back to 0.
        this.rebuildShuffle();
        AppConfig.pendingIndex = 0;
        return bl;
    }

    /**
     * Removes a song from the library, every playlist and the open list, saves the database and
     * each changed playlist, and keeps the current song's index in step. Any exception makes it
     * return false, possibly after part of the removal.
     */
    public final boolean removeSong(Song song) {
        try {
            Enumeration enumeration;
            if (!this.allSongs.contains(song)) {
                return false;
            }
            boolean bl = false;
            // Playback is released only when the song being removed is the one loaded in an open
            // Player.
            if (this.player != null && this.player.getState() != Player.CLOSED && this.currentSong != null && this.currentSong.equals(song)) {
                AppConfig.singerPictures.setActive(false);
                AppConfig.lyricsView.setIdle(true);
                this.release();
                bl = true;
            }
            this.allSongs.removeElement(song);
            this.writeDatabase();
            // the playlists first, so that an open one is written again too
            if ((enumeration = this.playlists.keys()) != null) {
                while (enumeration.hasMoreElements()) {
                    this.removeFromPlaylist(song, (String)enumeration.nextElement());
                }
            }
            // An artist, album or short-song list is a separate Vector, so the song is removed
            // there as well; allSongs already lost it above.
            if (this.currentList != null && this.currentList != this.allSongs) {
                this.currentList.removeElement(song);
            }
            // The counter never drops below 0, even if it was already out of step.
            AppConfig.songCount = Math.max(0, AppConfig.songCount - 1);
            // release set currentIndex to -1 and currentSong to null, so repositioning applies
            // only when playback was kept. Example: the current song at index 5 and a removed song
            // at index 2 move currentIndex to 4.
            if (!bl && this.currentSong != null) {
                this.currentIndex = this.currentList.indexOf(this.currentSong);
                AppConfig.playingIndex = this.currentIndex;
                this.updateCurrentSong();
            }
            this.rebuildShuffle();
            // The grouped indexes are only flagged; buildArtistIndex and buildAlbumIndex rebuild
            // them when next asked.
            this.artistIndexStale = true;
            this.albumIndexStale = true;
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Same steps as removeSong for the short-song list. shortSongs must already exist, and the
     * artist and album indexes are not flagged, since they are built from allSongs only.
     */
    public final boolean removeShortSong(Song song) {
        if (!this.shortSongs.contains(song)) {
            return false;
        }
        boolean bl = false;
        if (this.player != null && this.player.getState() != Player.CLOSED && this.currentSong != null && this.currentSong.equals(song)) {
            AppConfig.singerPictures.setActive(false);
            AppConfig.lyricsView.setIdle(true);
            this.release();
            bl = true;
        }
        this.shortSongs.removeElement(song);
        this.writeDatabase();
        // every playlist too, or the next start adds the song back from an .m3u
        Enumeration enumeration = this.playlists.keys();
        while (enumeration.hasMoreElements()) {
            this.removeFromPlaylist(song, (String)enumeration.nextElement());
        }
        // When the open list is shortSongs, the song was already removed above.
        if (this.currentList != null && this.currentList != this.shortSongs) {
            this.currentList.removeElement(song);
        }
        AppConfig.shortSongCount = Math.max(0, AppConfig.shortSongCount - 1);
        if (!bl && this.currentSong != null) {
            this.currentIndex = this.currentList.indexOf(this.currentSong);
            AppConfig.playingIndex = this.currentIndex;
            this.updateCurrentSong();
        }
        this.rebuildShuffle();
        return true;
    }

    /**
     * Deletes a playlist file and forgets the playlist. The returned value is the delete result;
     * the entries in memory are removed either way, and the database, which also lists playlist
     * paths, is not rewritten here.
     */
    public final boolean deletePlaylist(String string) {
        String string2 = string;
        if (!AppConfig.fileApiSupported) {
            // Without the file API the path is converted by SpriteDrawer.convertPath before
            // FileStore is called, the same conversion writePlaylist uses.
            string2 = SpriteDrawer.convertPath(string, true);
        }
        boolean bl = this.fileStore == null ? false : FileStore.delete(string2);
        // An open playlist is swapped for all songs before its Vector is dropped.
        if (this.currentList == this.getPlaylistSongs(string)) {
            this.selectList("", 0);
        }
        this.playlists.remove(string);
        this.playlistNames.removeElement(string);
        AppConfig.playlistCount = Math.max(0, AppConfig.playlistCount - 1);
        return bl;
    }

    public final Vector getPlaylistNames() {
        return this.playlistNames;
    }

    /**
     * The renamed playlist is registered under its new .m3u path with its songs.
     */
    public final boolean renamePlaylist(String string, String string2) {
        Vector vector = (Vector)this.playlists.get(string);
        // the file is renamed under the converted path; the playlist keeps its key as it was
        String string4 = string;
        if (!AppConfig.fileApiSupported) {
            string4 = SpriteDrawer.convertPath(string, true);
        }
        // The extension passed on is everything after the first dot of the converted path; for a
        // path like folder/list.m3u it is m3u.
        boolean bl = FileStore.rename(string4, string2, string4.substring(string4.indexOf(46) + 1));
        // The playlist moves to its new key in memory even when the rename failed; the returned
        // value tells which case happened.
        this.playlists.remove(string);
        this.playlistNames.removeElement(string);
        // The new key is the parent folder of the old key, followed by the new name and .m3u.
        String string3 = new StringBuffer(String.valueOf(SpriteDrawer.getParentPath(string))).append(string2).append(".m3u").toString();
        this.playlists.put(string3, vector);
        this.playlistNames.addElement(string3);
        // an open playlist keeps its songs, so only its key follows the new name
        if (this.currentList == vector) AppConfig.listName = string3;
        return bl;
    }

    /**
     * Empties every container in place, so any other reference to them, including currentList,
     * sees them empty; refresh and scanPath copy allSongs first for that reason.
     */
    private void clearAll() {
        if (this.currentList != null) {
            this.currentList.removeAllElements();
        }
        if (this.allSongs != null) {
            this.allSongs.removeAllElements();
        }
        if (this.playlists != null) {
            this.playlists.clear();
        }
        if (this.playlistNames != null) {
            this.playlistNames.removeAllElements();
        }
        if (this.artistIndex != null) {
            this.artistIndex.clear();
        }
        if (this.albumIndex != null) {
            this.albumIndex.clear();
        }
        if (this.shortSongs != null) {
            this.shortSongs.removeAllElements();
        }
        this.resetState();
    }

    /**
     * Removes a song from one playlist and rewrites its file. Playback is released only when a
     * playlist is active and the song sits at the current index.
     */
    public final boolean removeFromPlaylist(Song song, String string) {
        if (!this.playlists.containsKey(string)) {
            return false;
        }
        if (!((Vector)this.playlists.get(string)).contains(song)) {
            return false;
        }
        boolean bl = false;
        // The test uses the song's position in currentList, which may be a different playlist from
        // the one being edited; listType only says that some playlist is open.
        if (AppConfig.listType == 1 && this.currentList != null && this.currentIndex == this.currentList.indexOf(song)) {
            AppConfig.singerPictures.setActive(false);
            AppConfig.lyricsView.setIdle(true);
            this.release();
            bl = true;
        }
        ((Vector)this.playlists.get(string)).removeElement(song);
        // Songs after the removed one shift down by one, so the loaded song's index is looked up
        // again.
        if (!bl && this.currentSong != null) {
            this.currentIndex = this.currentList.indexOf(this.currentSong);
            AppConfig.playingIndex = this.currentIndex;
            this.updateCurrentSong();
        }
        this.rebuildShuffle();
        // Each removal rewrites this playlist's file at once.
        this.writePlaylist(string);
        return true;
    }

    /**
     * Sets the play mode; modes 3 and 4 get a fresh shuffle order first, which also resets the
     * shuffle cursor to 0.
     */
    public final void setPlayMode(int n) {
        if (n == 3 || n == 4) {
            this.rebuildShuffle();
        }
        AppConfig.playMode = n;
        // The loaded song's previous and next follow the new mode.
        if (this.currentList != null && this.currentIndex >= 0) {
            this.nextIndexes[0] = this.resolveIndex(this.currentIndex, n, -1);
            this.nextIndexes[1] = this.resolveIndex(this.currentIndex, n, 1);
        }
    }

    public final Song getCurrentSong() {
        return this.currentSong;
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Any index outside currentList, including -1 after release, leaves no current song.
     */
    private void updateCurrentSong() {
        if (this.currentList != null && this.currentIndex >= 0 && this.currentIndex < this.currentList.size()) {
            this.currentSong = (Song)this.currentList.elementAt(this.currentIndex);
        } else {
            this.currentSong = null;
        }
    }

    /**
     * Streams an HTTP URL into the audition folder's buffer file, named with the given extension;
     * other URLs only release the old Player. The new Player reads the growing file and is
     * realized later by updateStream once enough data has arrived.
     */
    public final void playUrl(String string, String string2, String string3) {
        AppConfig.playbackStopped = false;
        this.paused = false;
        AppConfig.searchActive = false;
        this.release();
        // the song kept from the previous stream is saved before its buffer file is replaced
        this.finishStream();
        if (string.startsWith("http://")) {
            this.streamBuffer.cancelAll();
            this.bufferExtension = string3;
            this.bufferPath = new StringBuffer(String.valueOf(AppConfig.rootDir)).append(AppConfig.auditionDir).append("buffer.").append(this.bufferExtension).toString();
            // The old buffer is deleted so the new download starts from an empty file.
            if (FileStore.exists(this.bufferPath)) {
                FileStore.delete(this.bufferPath);
            }
            FileStore.createFile(this.bufferPath);
            FileStore.setHidden(this.bufferPath, true);
            // currentSong carries the name the file will be saved under, not the buffer path, and
            // currentIndex stays -1 from release.
            this.currentSong = new Song(new StringBuffer(String.valueOf(AppConfig.rootDir)).append(AppConfig.auditionDir).append(string2).append(".").append(this.bufferExtension).toString());
            this.download = new DownloadTask(string, this.bufferPath, false);
            this.streamBuffer.addTask(this.download);
            this.streamBuffer.start();
            this.streamPosition = 0L;
            this.streamStarting = true;
            this.streamFinished = false;
            this.streaming = true;
            try {
                // With fileUrlPlayback the Player opens a file URL; otherwise it reads an
                // InputStream typed by SpriteDrawer.getContentType.
                if (!AppConfig.fileUrlPlayback) {
                    InputStream inputStream = FileStore.openInput(this.bufferPath, null);
                    if (inputStream == null) {
                        return;
                    }
                    this.player = Manager.createPlayer(inputStream, SpriteDrawer.getContentType(this.bufferExtension));
                } else {
                    this.player = Manager.createPlayer(new StringBuffer("file:///").append(this.bufferPath).toString());
                }
                // A missing or closed Player returns without setting the shared playback flags.
                if (this.player == null || this.player.getState() == Player.CLOSED) {
                    return;
                }
                AppConfig.vibrate = true;
                AppConfig.offlineMode = true;
                AppConfig.resumePosition = 0L;
                AppConfig.redrawPending = true;
            }
            catch (Exception e) {
                // Any failure stops the download and turns streaming off.
                this.streamBuffer.cancelAll();
                this.streaming = false;
            }
        }
    }

    /**
     * Loads the song at an index of currentList. Returns 1 when a Player is ready, -1 for an
     * out-of-range index or when no Player could be made, and 0 when creating or preparing the
     * Player threw; only 1 counts as success for playAt.
     */
    public final int playIndex(int n) {
        AppConfig.playbackStopped = false;
        AppConfig.searchActive = false;
        // The old Player is released and a finished stream saved before the index is checked, so a
        // bad index leaves nothing loaded; currentList must not be null.
        this.release();
        this.finishStream();
        this.loading = true;
        AppConfig.singerPictures.setActive(false);
        if (n < 0 || n >= this.currentList.size()) {
            return -1;
        }
        this.currentIndex = n;
        AppConfig.playingIndex = n;
        this.updateCurrentSong();
        // The neighbours are set before the Player is made, so they hold even when loading fails.
        this.nextIndexes[0] = this.resolveIndex(n, AppConfig.playMode, -1);
        this.nextIndexes[1] = this.resolveIndex(n, AppConfig.playMode, 1);
        Song song = (Song)this.currentList.elementAt(n);
        String string = song.getPath();
        // An HTTP song is streamed through the buffer file, and the Player below opens the buffer
        // instead of the URL.
        if (string.startsWith("http://")) {
            this.streamBuffer.cancelAll();
            this.bufferExtension = song.getExtension();
            this.bufferPath = new StringBuffer(String.valueOf(AppConfig.rootDir)).append(AppConfig.auditionDir).append("buffer.").append(this.bufferExtension).toString();
            FileStore.createFile(this.bufferPath);
            FileStore.setHidden(this.bufferPath, true);
            this.download = new DownloadTask(string, this.bufferPath, false);
            this.streamBuffer.addTask(this.download);
            this.streamBuffer.start();
            string = this.bufferPath;
            this.streamPosition = 0L;
            this.streamStarting = true;
            this.streamFinished = false;
            this.streaming = true;
        } else {
            this.streaming = false;
        }
        try {
            if (!AppConfig.fileUrlPlayback) {
                InputStream inputStream = FileStore.openInput(string, null);
                if (inputStream == null) {
                    return -1;
                }
                this.player = Manager.createPlayer(inputStream, SpriteDrawer.getContentType(song.getExtension()));
            } else {
                this.player = Manager.createPlayer(new StringBuffer("file:///").append(string).toString());
            }
            if (this.player == null || this.player.getState() == Player.CLOSED) {
                return -1;
            }
            // A streaming Player stays unrealized here; updateStream realizes and starts it once
            // enough data is buffered.
            if (!this.streaming) {
                this.player.realize();
                this.player.prefetch();
                this.player.addPlayerListener(this.playerListener);
                this.setVolume(AppConfig.volume);
                this.mediaDuration = this.player.getDuration();
                // A missing duration is filled from the Player and saved at once, and the info
                // display is refreshed.
                if (song.getDuration() <= 0L) {
                    song.setDuration(this.mediaDuration);
                    this.writeDatabase();
                    KuGouPlayer.mainCanvas.refreshInfo();
                }
            }
        }
        catch (Exception e) {
            // The stream is cancelled, and 0 tells playAt that loading failed.
            this.streamBuffer.cancelAll();
            this.streaming = false;
            return 0;
        }
        AppConfig.vibrate = true;
        AppConfig.offlineMode = true;
        AppConfig.resumePosition = 0L;
        AppConfig.redrawPending = true;
        // Reached only on success, after the shared flags are set, so the canvas sees the new
        // song.
        KuGouPlayer.mainCanvas.onPlay();
        return 1;
    }

    // Index of the previous (direction < 0) or next (direction > 0) song for the given play mode.
    private int resolveIndex(int n, int n2, int n3) {
        // Examples for a 5-song list at index 4 going forward: mode 0 wraps to 0, mode 1 stays at
        // 4, mode 2 wraps to 0. Going back from index 0, modes 0 and 1 stay at 0 while mode 2
        // wraps to 4.
        switch (n2) {
            case 0: {
                if (n3 < 0) {
                    return Math.max(0, n - 1);
                }
                return n + 1 >= this.currentList.size() ? 0 : n + 1;
            }
            case 1: {
                if (n3 < 0) {
                    return Math.max(0, n - 1);
                }
                return Math.min(this.currentList.size() - 1, n + 1);
            }
            case 2: {
                if (n3 < 0) {
                    return n - 1 < 0 ? this.currentList.size() - 1 : n - 1;
                }
                return n + 1 > this.currentList.size() - 1 ? 0 : n + 1;
            }
            case 3:
            case 5: {
                // In modes 3 and 5 an index past the list end is returned unchanged going forward;
                // otherwise the neighbour comes from the shuffle order.
                if (n3 > 0 && n >= this.currentList.size()) {
                    return n;
                }
                return this.getAdjacentIndex(n, n3);
            }
            case 4: {
                // Mode 4 ignores n and reads the shuffle slot next to the cursor, wrapping at both
                // ends; with a cursor of 0 in a 5-slot order, going back reads slot 4.
                if (this.shuffleOrder == null) {
                    return n;
                }
                int n4 = this.shuffleCursor + n3;
                if (n3 < 0) {
                    if (n4 < 0) {
                        n4 = this.shuffleOrder.length - 1;
                    }
                } else if (n4 >= this.shuffleOrder.length) {
                    n4 = 0;
                }
                int n5 = Math.max(0, Math.min(n4, this.shuffleOrder.length - 1));
                return this.shuffleOrder[n5];
            }
        }
        return n;
    }

    /**
     * Loads tag details, singer pictures and, on the lyrics page, lyrics for the loaded song, and
     * starts one update check. Songs of 1 to 59 seconds, by SpriteDrawer.toSeconds, and files of
     * at most 1024000 bytes are skipped: a 45-second song or a 900000-byte file does nothing,
     * while a 0-second, 2000000-byte file is prepared.
     */
    public final void prepareSong() {
        if (this.currentSong == null) {
            return;
        }
        if (SpriteDrawer.toSeconds(this.currentSong.getDuration()) > 0L && SpriteDrawer.toSeconds(this.currentSong.getDuration()) < 60L) {
            return;
        }
        if (this.currentSong.getSize() <= 1024000L) {
            return;
        }
        AppConfig.progressVisible = true;
        TagReader.readDetails(this.currentSong);
        AppConfig.singerPictures.load(this.currentSong, this.getDuration(), AppConfig.singerPictureCount, 0);
        if (AppConfig.playerPage == 0 && !AppConfig.resumable) {
            AppConfig.lyricsView.load(this, this.currentSong, false);
        }
        // The update check runs at most once per run, and only when repeatEnabled is set.
        if (!AppConfig.updateChecked && AppConfig.repeatEnabled) {
            AppConfig.updateChecker.checkForUpdate(false);
            AppConfig.updateChecked = true;
        }
    }

    /**
     * Empties the singer picture and lyrics helpers before another song is loaded.
     */
    private static void clearHelpers() {
        AppConfig.singerPictures.clear();
        AppConfig.lyricsView.clear();
    }

    /**
     * Starts an existing, open Player only; isPlaying and paused are left as they are.
     */
    public final void play() {
        try {
            if (this.player == null || this.player.getState() == Player.CLOSED) {
                return;
            }
            this.player.start();
        }
        catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public final void pause() {
        // stopPlayer clears paused, so the flag must be set after it.
        this.stopPlayer();
        this.paused = true;
    }

    /**
     * paused is cleared whether or not a Player existed or stopping worked.
     */
    private void stopPlayer() {
        try {
            if (this.player != null && this.player.getState() != Player.CLOSED) {
                this.player.stop();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.paused = false;
    }

    /**
     * Stops, deallocates and closes the Player in that order, drops it and clears the loaded
     * index, which also clears currentSong. A missing Player leaves everything untouched; on an
     * exception the remaining steps are skipped and a pending stream save is carried out.
     */
    public final void release() {
        try {
            if (this.player == null) {
                return;
            }
            if (this.player.getState() != Player.CLOSED) {
                this.player.stop();
                this.player.deallocate();
                this.player.close();
            }
            this.player = null;
            this.isPlaying = false;
            this.currentIndex = -1;
            AppConfig.playingIndex = -1;
            this.updateCurrentSong();
        }
        catch (Exception e) {
            e.printStackTrace();
            this.finishStream();
        }
    }

    /**
     * Loads and starts the song at an index of currentList, selecting all songs first when no list
     * is chosen. Returns true when playback started, or when a stream was set up that updateStream
     * will start later.
     */
    public final boolean playAt(int n) {
        if (this.currentList == null) {
            this.selectList("allmusic*", 0);
        }
        if (n < 0 || n >= this.currentList.size()) {
            return false;
        }
        try {
            PlaylistPlayer.clearHelpers();
            if (this.playIndex(n) == 1) {
                // A streaming Player is not started here; updateStream starts it once enough bytes
                // arrive.
                if (!this.streaming) {
                    if (this.player == null || this.player.getState() == Player.CLOSED) {
                        return false;
                    }
                    this.player.start();
                    this.isPlaying = true;
                    // Page 0 opens lyrics and records whether they can resume; other pages refresh
                    // the playback view.
                    if (AppConfig.playerPage == 0) {
                        AppConfig.resumable = AppConfig.lyricsView.open(this.currentSong);
                    } else {
                        PlaybackView.update(true);
                    }
                    return true;
                }
                this.paused = false;
                return true;
            }
            // No player could be made for the song (file gone, content unreadable).
            AppConfig.popups.pushFromTable(0);
            AppConfig.singerPictures.setActive(false);
            AppConfig.hasCursor = true;
            return false;
        }
        catch (MediaException e) {
            e.printStackTrace();
            // A Player that failed to start is closed so it does not hold the media resources.
            if (this.player != null && this.player.getState() != Player.CLOSED) {
                this.player.close();
            }
            this.isPlaying = false;
            AppConfig.popups.pushFromTable(0);
            AppConfig.hasCursor = true;
            return false;
        }
        catch (Exception e) {
            if (this.player != null && this.player.getState() != Player.CLOSED) {
                this.player.close();
            }
            this.isPlaying = false;
            AppConfig.popups.pushFromTable(16);
            AppConfig.hasCursor = true;
            return false;
        }
    }

    public final boolean isStarted() {
        if (this.player != null) {
            if (this.player.getState() == Player.STARTED) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Stages the previous song for commitPending. In mode 4 the cursor steps back, wrapping from 0
     * to the last slot, and shuffleOrder must exist.
     */
    public final void preparePrevious() {
        if (this.currentList == null) {
            return;
        }
        this.pendingIndex = this.nextIndexes[0];
        if (AppConfig.playMode == 4) {
            --this.shuffleCursor;
            if (this.shuffleCursor < 0) {
                this.shuffleCursor = this.shuffleOrder.length - 1;
            }
        }
    }

    /**
     * Stages the next song for commitPending; in mode 4 the cursor steps forward, wrapping from
     * the last slot to 0.
     */
    public final void prepareNext() {
        if (this.currentList == null) {
            return;
        }
        this.pendingIndex = this.nextIndexes[1];
        if (AppConfig.playMode == 4) {
            ++this.shuffleCursor;
            if (this.shuffleCursor >= this.shuffleOrder.length) {
                this.shuffleCursor = 0;
            }
        }
    }

    /**
     * Acts on the staged index. The same index seeks to the start (MMAPI treats a negative media
     * time as 0) and keeps the song; a playing Player switches through playAt; otherwise the song
     * is loaded with playIndex and started with play, which leaves isPlaying unchanged.
     */
    public final void commitPending() {
        if (this.pendingIndex == this.currentIndex) {
            boolean bl = this.isPlaying;
            // With file-URL playback the Player is stopped around the seek and started again only
            // if it was playing.
            if (AppConfig.fileUrlPlayback) {
                this.stopPlayer();
            }
            this.seekTo(-1L);
            if (AppConfig.fileUrlPlayback && bl) {
                this.play();
            }
            // Mode 4's next and previous follow the moved shuffle cursor.
            this.nextIndexes[0] = this.resolveIndex(this.currentIndex, AppConfig.playMode, -1);
            this.nextIndexes[1] = this.resolveIndex(this.currentIndex, AppConfig.playMode, 1);
            AppConfig.singerPictures.setActive(true);
            return;
        }
        if (this.isPlaying) {
            this.playAt(this.pendingIndex);
            return;
        }
        // The helpers are cleared before playIndex, as in playAt, so the new song does not show
        // the old pictures or lyrics.
        PlaylistPlayer.clearHelpers();
        if (this.playIndex(this.pendingIndex) == 1) {
            if (AppConfig.playerPage == 0) {
                AppConfig.resumable = AppConfig.lyricsView.open(this.currentSong);
            } else {
                PlaybackView.update(true);
            }
        }
        this.play();
    }

    /**
     * Staging the current index makes the next commitPending restart the song instead of
     * switching.
     */
    public final void markCurrent() {
        this.pendingIndex = this.currentIndex;
    }

    /**
     * Advances after a song ends, according to the play mode. Failed starts recurse to try again,
     * in modes 2 to 4 until as many songs as the list holds have failed in a row. Modes 0 and 5
     * replay the current song.
     */
    public final void playNext() {
        int n = 0;
        switch (AppConfig.playMode) {
            case 0: {
                this.restartPlayback();
                return;
            }
            case 1: {
                // Mode 1 ends at the last song because its next index is clamped there; otherwise
                // it plays currentIndex + 1, and each failed start recurses from the index
                // playIndex just tried.
                if ((n = this.nextIndexes[1]) != this.currentIndex && !this.playAt(this.currentIndex + 1)) {
                    this.playNext();
                    return;
                }
                return;
            }
            case 2: {
                // In mode 2 the next index equals the current one only in a one-song list, which
                // then restarts.
                if ((n = this.nextIndexes[1]) == this.currentIndex) break;
                if (!this.playAt(n) && ++this.failedStarts < this.currentList.size()) {
                    this.playNext();
                }
                // The reset runs only after any recursion has returned, so the count grows along a
                // whole chain of failures and starts at 0 at the next song end.
                this.failedStarts = 0;
                return;
            }
            case 3: {
                if (this.currentIndex < this.currentList.size()) {
                    if ((n = this.nextIndexes[1]) == this.currentIndex) break;
                    if (!this.playAt(n) && ++this.failedStarts < this.currentList.size()) {
                        this.playNext();
                    }
                    this.failedStarts = 0;
                    return;
                }
                // An index past the list end only rewinds to the start and reactivates the singer
                // pictures.
                this.seekTo(-1L);
                AppConfig.singerPictures.setActive(true);
                return;
            }
            case 4: {
                // The song at the next cursor slot is loaded even when it is the current one, so
                // that its next comes from the moved cursor.
                n = this.nextIndexes[1];
                // The cursor is advanced here rather than in resolveIndex, so the next neighbours
                // computed by playIndex come from the moved cursor.
                if (AppConfig.playMode == 4) {
                    ++this.shuffleCursor;
                    if (this.shuffleCursor >= this.shuffleOrder.length) {
                        this.shuffleCursor = 0;
                    }
                }
                if (!this.playAt(n) && ++this.failedStarts < this.currentList.size()) {
                    this.playNext();
                }
                this.failedStarts = 0;
                return;
            }
            // Mode 5 falls through to restartPlayback, replaying the current song.
            case 5: {
                break;
            }
            default: {
                return;
            }
        }
        this.restartPlayback();
    }

    /**
     * Rewinds to the start and plays again; a missing, closed or unrealized Player is left alone.
     */
    private void restartPlayback() {
        if (this.player == null || this.player.getState() == Player.CLOSED || this.player.getState() == Player.UNREALIZED) {
            return;
        }
        AppConfig.singerPictures.reset();
        try {
            this.player.setMediaTime(-1L);
            this.player.start();
        }
        catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles between pause and play; during a stream the toggle is ignored until more than 204800
     * bytes have been downloaded.
     */
    public final void resume() {
        try {
            if (this.streaming && !this.hasEnoughBuffered()) {
                return;
            }
            if (this.isPlaying) {
                this.pause();
            } else {
                this.play();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips 4,000,000 microseconds (4 s) ahead; the argument does not change the step. At 10 s
     * into a 12 s song the jump would reach 14 s, past the end, so nothing happens.
     */
    public final void fastForward(long l) {
        if (this.player == null || this.player.getState() == Player.CLOSED || this.player.getState() == Player.UNREALIZED) {
            return;
        }
        try {
            long l2 = this.player.getMediaTime();
            if (l2 + 4000000L >= this.player.getDuration()) {
                return;
            }
            this.player.setMediaTime(l2 + 4000000L);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips 4 s back, or to the start when less than 4 s has played; the argument does not change
     * the step.
     */
    public final void rewind(long l) {
        if (this.player == null || this.player.getState() == Player.CLOSED || this.player.getState() == Player.UNREALIZED) {
            return;
        }
        try {
            long l2 = this.player.getMediaTime();
            if (l2 - 4000000L < 0L) {
                this.player.setMediaTime(-1L);
                return;
            }
            this.player.setMediaTime(l2 - 4000000L);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a realized Player; the singer pictures are reset only after a successful seek, and a
     * failed seek is ignored.
     */
    public final void seekTo(long l) {
        if (this.player == null || this.player.getState() == Player.CLOSED || this.player.getState() == Player.UNREALIZED) {
            return;
        }
        try {
            this.player.setMediaTime(l);
            AppConfig.singerPictures.reset();
        }
        catch (MediaException e) {
            return;
        }
    }

    /**
     * VolumeControl is only reachable on a realized Player, which is why playIndex and
     * updateStream call this after prefetch.
     */
    public final void setVolume(int n) {
        if (this.player == null || this.player.getState() == Player.CLOSED || this.player.getState() == Player.UNREALIZED) {
            return;
        }
        VolumeControl volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
        if (volumeControl == null) {
            return;
        }
        volumeControl.setLevel(n);
    }

    /**
     * Returns 0 both for a missing Player and for a Player without a VolumeControl.
     */
    public final int getVolume() {
        if (this.player == null || this.player.getState() == Player.CLOSED || this.player.getState() == Player.UNREALIZED) {
            return 0;
        }
        VolumeControl volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
        if (volumeControl != null) {
            return volumeControl.getLevel();
        }
        return 0;
    }

    /**
     * Returns the cached duration, not a new query; for mp3 streams this is updateStream's
     * estimate.
     */
    public final long getDuration() {
        if (this.player == null || this.player.getState() == Player.CLOSED) {
            return 0L;
        }
        return this.mediaDuration;
    }

    /**
     * While streaming, returns the downloaded share of the Player's duration minus 15 s: 1000000
     * of 4000000 bytes with a 200000000 µs duration gives 35000000 µs. Otherwise returns the full
     * duration.
     */
    public final long getEstimatedPosition() {
        if (this.streaming && this.download != null) {
            return this.download.downloaded * this.player.getDuration() / this.download.total - 15000000L;
        }
        return this.getDuration();
    }

    public final long getMediaTime() {
        if (this.player == null || this.player.getState() == Player.CLOSED) {
            return 0L;
        }
        return this.player.getMediaTime();
    }

    /**
     * The getters return the live containers, so changes by callers act on the library directly.
     */
    public final Vector getSongs() {
        return this.allSongs;
    }

    public final Vector getShortSongs() {
        return this.shortSongs;
    }

    public final Vector getCurrentList() {
        return this.currentList;
    }

    /**
     * Groups allSongs by avatar, falling back to singer. Songs with neither are grouped under
     * AppConfig.unknownArtist. The cached map is returned until a change marks it stale.
     */
    public final Hashtable buildArtistIndex() {
        // The cached map is returned as it is until addSong, removeSong or addToArtistIndex flag
        // it stale.
        if (!this.artistIndexStale && this.artistIndex != null) {
            return this.artistIndex;
        }
        this.artistIndex = new Hashtable(5);
        if (this.allSongs != null) {
            int n = this.allSongs.size();
            for (int i = 0; i < n; ++i) {
                String string;
                Song song = (Song)this.allSongs.elementAt(i);
                if ((string = song.getAvatar()) == null) {
                    string = song.getSinger();
                }
                // An empty artist name is grouped under the unknown artist as well, like a missing
                // one.
                if (string == null || string.equals("")) {
                    if (this.artistIndex.containsKey(AppConfig.unknownArtist)) {
                        ((Vector)this.artistIndex.get(AppConfig.unknownArtist)).addElement(song);
                        continue;
                    }
                    this.artistIndex.put(AppConfig.unknownArtist, new Vector(5));
                    ((Vector)this.artistIndex.get(AppConfig.unknownArtist)).addElement(song);
                    continue;
                }
                if (this.artistIndex.containsKey(string)) {
                    ((Vector)this.artistIndex.get(string)).addElement(song);
                    continue;
                }
                this.artistIndex.put(string, new Vector(5));
                ((Vector)this.artistIndex.get(string)).addElement(song);
            }
        }
        this.artistIndexStale = false;
        return this.artistIndex;
    }

    /**
     * Adds one song to its artist group in the cached index and saves the database. The index is
     * flagged stale even so, and the song stays in any group it already belonged to until the
     * index is rebuilt.
     */
    public final void addToArtistIndex(Song song) {
        this.artistIndexStale = true;
        if (this.artistIndex != null) {
            String string;
            if ((string = song.getAvatar()) == null) {
                string = song.getSinger();
            }
            // A song with neither avatar nor singer is not grouped here, unlike in
            // buildArtistIndex.
            if (string == null) {
                return;
            }
            if (!this.artistIndex.containsKey(string)) {
                this.artistIndex.put(string, new Vector(5));
            }
            ((Vector)this.artistIndex.get(string)).addElement(song);
            // When the open artist list holds the current song, the song's new group is opened and
            // its index looked up again; selectList returns at once when that group is already the
            // open list.
            if (AppConfig.listType == 2 && this.currentSong != null && this.currentSong.equals(song)) {
                this.selectList(string, 2);
                this.currentIndex = this.currentList.indexOf(song);
                AppConfig.playingIndex = this.currentIndex;
                this.updateCurrentSong();
            }
        }
        this.writeDatabase();
    }

    /**
     * Groups allSongs by parent folder, not by the album tag; songs whose parent path is null are
     * left out, and allSongs must not be null.
     */
    public final Hashtable buildAlbumIndex() {
        if (!this.albumIndexStale && this.albumIndex != null) {
            return this.albumIndex;
        }
        this.albumIndex = new Hashtable(5);
        int n = 0;
        while (n < this.allSongs.size()) {
            String string;
            Song song = (Song)this.allSongs.elementAt(n);
            if ((string = SpriteDrawer.getParentPath(song.getPath())) != null) {
                if (this.albumIndex.containsKey(string)) {
                    ((Vector)this.albumIndex.get(string)).addElement(song);
                } else {
                    this.albumIndex.put(string, new Vector(5));
                    ((Vector)this.albumIndex.get(string)).addElement(song);
                }
            }
            ++n;
        }
        this.albumIndexStale = false;
        return this.albumIndex;
    }

    /**
     * Builds the shuffle order for currentList: it starts as 0 to n minus 1, then each of n rounds
     * swaps a random slot with the last slot. Example for 3 songs and random slots 0, 2, 1:
     * [0,1,2] becomes [2,1,0], then stays the same, then [2,0,1].
     */
    private void rebuildShuffle() {
        if (this.currentList == null) {
            this.shuffleOrder = new int[0];
            return;
        }
        this.shuffleOrder = new int[this.currentList.size()];
        int n = 0;
        while (n < this.shuffleOrder.length) {
            // The slot index is read before the increment, so each slot receives its own index.
            this.shuffleOrder[n] = n++;
        }
        for (n = 0; n < this.shuffleOrder.length; ++n) {
            // The unsigned shift clears the sign bit, so the remainder is a valid slot.
            int n2 = (this.random.nextInt() >>> 1) % this.shuffleOrder.length;
            int n3 = this.shuffleOrder[n2];
            this.shuffleOrder[n2] = this.shuffleOrder[this.shuffleOrder.length - 1];
            this.shuffleOrder[this.shuffleOrder.length - 1] = n3;
        }
        // Index 0 is kept from being the first shuffled song by swapping it to the end; a one-song
        // order stays [0].
        if (this.shuffleOrder.length > 0 && this.shuffleOrder[0] == 0) {
            n = this.shuffleOrder[0];
            this.shuffleOrder[0] = this.shuffleOrder[this.shuffleOrder.length - 1];
            this.shuffleOrder[this.shuffleOrder.length - 1] = n;
        }
        this.shuffleCursor = 0;
    }

    /**
     * Formats as position/size and extension, for example "3/12 mp3" at index 2 of 12 songs; with
     * no list or song the exception gives an empty string.
     */
    public final String getPositionText() {
        try {
            return new StringBuffer(String.valueOf(this.currentIndex + 1)).append("/").append(this.currentList.size()).append(" ").append(this.currentSong.getExtension()).toString();
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * Finds where index n sits in shuffleOrder and returns the entry n2 slots away, wrapping; with
     * order [2,0,1] and n = 0, a step of 1 gives 1 and a step of -1 gives 2. Returns -1 when n is
     * outside the order.
     */
    private int getAdjacentIndex(int n, int n2) {
        int n3 = -1;
        if (n < 0 || n >= this.shuffleOrder.length) {
            return -1;
        }
        for (int i = 0; i < this.shuffleOrder.length; ++i) {
            if (this.shuffleOrder[i] != n) continue;
            n3 = i;
            break;
        }
        if (n3 == -1) {
            return -1;
        }
        return this.shuffleOrder[(n3 + n2 + this.shuffleOrder.length) % this.shuffleOrder.length];
    }

    /**
     * Reads the database written by writeDatabase: each record is a 6-byte marker; a start marker
     * begins a song, an end marker files it into shortSongs or allSongs by the same rule as
     * addSong, a list marker carries a playlist path for m3uPaths, and any other marker carries a
     * field value.
     */
    private boolean readDatabase() {
        AppConfig.songCount = 0;
        AppConfig.shortSongCount = 0;
        AppConfig.scrollY = 0;
        if (this.fileStore == null) {
            return false;
        }
        try {
            String string = new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/data/").append("kugou.db").toString();
            if (!FileStore.exists(string)) {
                return false;
            }
            // openInput stores a byte count in this array, and the loop counts it down by every
            // byte read.
            int[] nArray = new int[1];
            InputStream inputStream = FileStore.openInput(string, nArray);
            if (inputStream == null) {
                return false;
            }
            // These markers must match the ones in writeDatabase byte for byte under the same
            // charset; an unmatched marker falls into the generic length-and-value branch and is
            // skipped.
            String string4 = "\u5f00\u7aef";
            String string5 = "\u7ed3\u675f";
            String string6 = "\u5217\u8868";
            String string7 = "\u8def\u5f84";
            String string8 = "\u6b4c\u540d";
            String string9 = "\u6b4c\u624b";
            String string10 = "\u4e13\u8f91";
            String string11 = "\u6d41\u6d3e";
            String string12 = "\u6bd4\u7387";
            String string13 = "\u7801\u7387";
            String string14 = "\u65f6\u95f4";
            String string15 = "\u5927\u5c0f";
            String string16 = "\u53d1\u884c";
            String string17 = "\u58f0\u9053";
            String string18 = "\u66f2\u53f7";
            String string19 = "\u5934\u50cf";
            String string20 = "\u5f69\u94c3";
            byte[] byArray = new byte[6];
            byte[] byArray2 = new byte[4];
            Song song = null;
            while (nArray[0] > 0) {
                nArray[0] = nArray[0] - inputStream.read(byArray);
                String string21 = new String(byArray, this.charset);
                if (string21.equals(string4)) {
                    song = new Song();
                    continue;
                }
                if (string21.equals(string5)) {
                    long l = SpriteDrawer.toSeconds(song.getDuration());
                    // Short when mp3, under 60 s, and either of known length or at most 1024000
                    // bytes: 30 s goes to shortSongs, 0 s at 500000 bytes to shortSongs, 0 s at
                    // 3000000 bytes to allSongs.
                    if (song.getExtension().equals("mp3") && l < 60L && (l != 0L || song.getSize() <= 1024000L)) {
                        if (this.shortSongs == null) {
                            this.shortSongs = new Vector(100);
                        }
                        ++AppConfig.shortSongCount;
                        this.shortSongs.addElement(song);
                    } else {
                        if (this.allSongs == null) {
                            this.allSongs = new Vector(100);
                        }
                        ++AppConfig.songCount;
                        this.allSongs.addElement(song);
                    }
                    song = null;
                    continue;
                }
                if (string21.equals(string6)) {
                    nArray[0] = nArray[0] - inputStream.read(byArray2);
                    // Lengths are 4 bytes read through SpriteDrawer.bytesToLong, the counterpart
                    // of intToBytes in writeDatabase.
                    int n = (int)SpriteDrawer.bytesToLong(byArray2);
                    byte[] byArray3 = new byte[n];
                    inputStream.read(byArray3);
                    nArray[0] = nArray[0] - n;
                    this.m3uPaths.addElement(new String(byArray3, this.charset));
                    continue;
                }
                nArray[0] = nArray[0] - inputStream.read(byArray2);
                int n = (int)SpriteDrawer.bytesToLong(byArray2);
                // A length of 0 means no value follows, so the next marker is read at once.
                if (n <= 0) continue;
                byte[] byArray4 = new byte[n];
                inputStream.read(byArray4);
                nArray[0] = nArray[0] - n;
                // Field values are applied only inside a record; a value read while no song is
                // open is dropped.
                if (string21.equals(string7) && song != null) {
                    song.setPath(new String(byArray4, this.charset));
                    continue;
                }
                if (string21.equals(string8) && song != null) {
                    song.setTitle(new String(byArray4, this.charset));
                    continue;
                }
                if (string21.equals(string9) && song != null) {
                    song.setSinger(new String(byArray4, this.charset));
                    continue;
                }
                if (string21.equals(string10) && song != null) {
                    song.setAlbum(new String(byArray4, this.charset));
                    continue;
                }
                if (string21.equals(string11) && song != null) {
                    song.setGenre(new String(byArray4, this.charset));
                    continue;
                }
                if (string21.equals(string12) && song != null) {
                    // A number that does not parse throws, which ends the whole read with false
                    // while keeping the songs already filed.
                    song.setSampleRate(Integer.parseInt(new String(byArray4, this.charset)));
                    continue;
                }
                if (string21.equals(string13) && song != null) {
                    song.setBitrate(Integer.parseInt(new String(byArray4, this.charset)));
                    continue;
                }
                if (string21.equals(string14) && song != null) {
                    song.setDuration(Long.parseLong(new String(byArray4, this.charset)));
                    continue;
                }
                if (string21.equals(string15) && song != null) {
                    song.setSize(Long.parseLong(new String(byArray4, this.charset)));
                    continue;
                }
                if (string21.equals(string16) && song != null) {
                    song.setRelease(new String(byArray4, this.charset));
                    continue;
                }
                if (string21.equals(string17) && song != null) {
                    song.setChannels(new String(byArray4, this.charset));
                    continue;
                }
                if (string21.equals(string18) && song != null) {
                    song.setTrackNumber(new String(byArray4, this.charset));
                    continue;
                }
                if (string21.equals(string19) && song != null) {
                    song.setAvatar(new String(byArray4, this.charset));
                    continue;
                }
                if (!string21.equals(string20) || song == null) continue;
                song.setRingtone(new String(byArray4, this.charset));
            }
            inputStream.close();
            return true;
        }
        catch (Exception e) {
            return false;
        }
        catch (OutOfMemoryError e) {
            return false;
        }
    }

    /**
     * Rewrites the whole database from memory: a record for every song in allSongs and then
     * shortSongs, followed by one list record per playlist path. Nothing is written without a
     * FileStore or when the data folder cannot be made, and write errors are only printed.
     */
    public final synchronized void writeDatabase() {
        if (this.fileStore == null) {
            return;
        }
        try {
            if (!FileStore.ensureDirectory(new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/data/").toString())) {
                return;
            }
            String string3 = "\u5f00\u7aef";
            String string4 = "\u7ed3\u675f";
            String string5 = "\u5217\u8868";
            String string6 = "\u8def\u5f84";
            String string7 = "\u6b4c\u540d";
            String string8 = "\u6b4c\u624b";
            String string9 = "\u4e13\u8f91";
            String string10 = "\u6d41\u6d3e";
            String string11 = "\u6bd4\u7387";
            String string12 = "\u7801\u7387";
            String string13 = "\u65f6\u95f4";
            String string14 = "\u5927\u5c0f";
            String string15 = "\u53d1\u884c";
            String string16 = "\u58f0\u9053";
            String string17 = "\u66f2\u53f7";
            String string18 = "\u5934\u50cf";
            String string19 = "\u5f69\u94c3";
            // The file is built entirely in memory and handed to FileStore.write in one call.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            for (int i = 0; i < 2; ++i) {
                Vector vector = i == 0 ? this.allSongs : this.shortSongs;
                if (vector == null) continue;
                for (int j = 0; j < vector.size(); ++j) {
                    Song song = (Song)vector.elementAt(j);
                    byteArrayOutputStream.write(string3.getBytes(this.charset));
                    // Text fields are written only when present and non-empty, sample rate,
                    // bitrate and size only when not -1, and duration only when not 0, so
                    // readDatabase leaves the Song's defaults for missing fields.
                    if (song.getPath() != null && song.getPath().length() != 0) {
                        byteArrayOutputStream.write(string6.getBytes(this.charset));
                        byte[] byArray = song.getPath().getBytes(this.charset);
                        // readDatabase reads each length as 4 bytes, so the two helpers must stay
                        // in step.
                        byteArrayOutputStream.write(SpriteDrawer.intToBytes(byArray.length));
                        byteArrayOutputStream.write(byArray);
                    }
                    if (song.getTitle() != null && song.getTitle().length() != 0) {
                        byteArrayOutputStream.write(string7.getBytes(this.charset));
                        byte[] byArray = song.getTitle().getBytes(this.charset);
                        byteArrayOutputStream.write(SpriteDrawer.intToBytes(byArray.length));
                        byteArrayOutputStream.write(byArray);
                    }
                    if (song.getSinger() != null && song.getSinger().length() != 0) {
                        byteArrayOutputStream.write(string8.getBytes(this.charset));
                        byte[] byArray2 = song.getSinger().getBytes(this.charset);
                        byteArrayOutputStream.write(SpriteDrawer.intToBytes(byArray2.length));
                        byteArrayOutputStream.write(byArray2);
                    }
                    if (song.getAlbum() != null && song.getAlbum().length() != 0) {
                        byteArrayOutputStream.write(string9.getBytes(this.charset));
                        byte[] byArray3 = song.getAlbum().getBytes(this.charset);
                        byteArrayOutputStream.write(SpriteDrawer.intToBytes(byArray3.length));
                        byteArrayOutputStream.write(byArray3);
                    }
                    if (song.getGenre() != null && song.getGenre().length() != 0) {
                        byteArrayOutputStream.write(string10.getBytes(this.charset));
                        byte[] byArray = song.getGenre().getBytes(this.charset);
                        byteArrayOutputStream.write(SpriteDrawer.intToBytes(byArray.length));
                        byteArrayOutputStream.write(byArray);
                    }
                    if (song.getSampleRate() != -1) {
                        byteArrayOutputStream.write(string11.getBytes(this.charset));
                        byte[] byArray = new StringBuffer().append(song.getSampleRate()).toString().getBytes(this.charset);
                        byteArrayOutputStream.write(SpriteDrawer.intToBytes(byArray.length));
                        byteArrayOutputStream.write(byArray);
                    }
                    if (song.getBitrate() != -1) {
                        byteArrayOutputStream.write(string12.getBytes(this.charset));
                        byte[] byArray = new StringBuffer().append(song.getBitrate()).toString().getBytes(this.charset);
                        byteArrayOutputStream.write(SpriteDrawer.intToBytes(byArray.length));
                        byteArrayOutputStream.write(byArray);
                    }
                    if (song.getDuration() != 0L) {
                        byteArrayOutputStream.write(string13.getBytes(this.charset));
                        byte[] byArray = new StringBuffer().append(song.getDuration()).toString().getBytes(this.charset);
                        byteArrayOutputStream.write(SpriteDrawer.intToBytes(byArray.length));
                        byteArrayOutputStream.write(byArray);
                    }
                    if (song.getSize() != -1L) {
                        byteArrayOutputStream.write(string14.getBytes(this.charset));
                        byte[] byArray = new StringBuffer().append(song.getSize()).toString().getBytes(this.charset);
                        byteArrayOutputStream.write(SpriteDrawer.intToBytes(byArray.length));
                        byteArrayOutputStream.write(byArray);
                    }
                    // Channels, release and track number are written when not null, even if empty.
                    if (song.getChannels() != null) {
                        byteArrayOutputStream.write(string16.getBytes(this.charset));
                        byte[] byArray = song.getChannels().getBytes(this.charset);
                        byteArrayOutputStream.write(SpriteDrawer.intToBytes(byArray.length));
                        byteArrayOutputStream.write(byArray);
                    }
                    if (song.getRelease() != null) {
                        byteArrayOutputStream.write(string15.getBytes(this.charset));
                        byte[] byArray = song.getRelease().getBytes(this.charset);
                        byteArrayOutputStream.write(SpriteDrawer.intToBytes(byArray.length));
                        byteArrayOutputStream.write(byArray);
                    }
                    if (song.getTrackNumber() != null) {
                        byteArrayOutputStream.write(string17.getBytes(this.charset));
                        byte[] byArray = song.getTrackNumber().getBytes(this.charset);
                        byteArrayOutputStream.write(SpriteDrawer.intToBytes(byArray.length));
                        byteArrayOutputStream.write(byArray);
                    }
                    if (song.getAvatar() != null && song.getAvatar().length() != 0) {
                        byteArrayOutputStream.write(string18.getBytes(this.charset));
                        byte[] byArray = song.getAvatar().getBytes(this.charset);
                        byteArrayOutputStream.write(SpriteDrawer.intToBytes(byArray.length));
                        byteArrayOutputStream.write(byArray);
                    }
                    if (song.getRingtone() != null && song.getRingtone().length() != 0) {
                        byteArrayOutputStream.write(string19.getBytes(this.charset));
                        byte[] byArray = song.getRingtone().getBytes(this.charset);
                        byteArrayOutputStream.write(SpriteDrawer.intToBytes(byArray.length));
                        byteArrayOutputStream.write(byArray);
                    }
                    byteArrayOutputStream.write(string4.getBytes(this.charset));
                }
            }
            // Playlist paths are stored in converted form when the file API is missing;
            // readPlaylist restores them after loadPlaylists reads them back.
            if (this.playlistNames != null) {
                int n = this.playlistNames.size();
                for (int k = 0; k < n; ++k) {
                    byteArrayOutputStream.write(string5.getBytes(this.charset));
                    String string20 = (String)this.playlistNames.elementAt(k);
                    if (!AppConfig.fileApiSupported) {
                        string20 = SpriteDrawer.convertPath(string20, true);
                    }
                    byte[] byArray = string20.getBytes(this.charset);
                    byteArrayOutputStream.write(SpriteDrawer.intToBytes(byArray.length));
                    byteArrayOutputStream.write(byArray);
                }
            }
            byteArrayOutputStream.flush();
            FileStore.write(new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/data/").append("kugou.db").toString(), byteArrayOutputStream.toByteArray());
            byteArrayOutputStream.close();
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Rewrites the file of every registered playlist, including favourites once it is registered.
     */
    private synchronized void writeAllPlaylists() {
        if (this.playlists == null || this.fileStore == null) {
            return;
        }
        FileStore.ensureDirectory(new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/kugouplaylist/").toString());
        Enumeration enumeration = this.playlists.keys();
        while (enumeration.hasMoreElements()) {
            this.writePlaylist((String)enumeration.nextElement());
        }
    }

    /**
     * Writes a playlist as "#EXTM3U" plus one line per song path, always in UTF-8. The key must be
     * registered: an unknown key gives a null Vector, and the resulting NullPointerException is
     * not caught here.
     */
    private void writePlaylist(String string) {
        if (this.fileStore == null) {
            return;
        }
        Vector vector = (Vector)this.playlists.get(string);
        try {
            String string2 = string;
            if (!AppConfig.fileApiSupported) {
                string2 = SpriteDrawer.convertPath(string2, true);
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write("#EXTM3U".getBytes("UTF-8"));
            byteArrayOutputStream.write(10);
            for (int i = 0; i < vector.size(); ++i) {
                Song song = (Song)vector.elementAt(i);
                // Songs without a path are left out of the file.
                if (song.getPath() == null || song.getPath().length() == 0) continue;
                byteArrayOutputStream.write(song.getPath().getBytes("UTF-8"));
                byteArrayOutputStream.write(10);
            }
            byteArrayOutputStream.flush();
            FileStore.write(string2, byteArrayOutputStream.toByteArray());
            byteArrayOutputStream.close();
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
        catch (SecurityException e) {
            return;
        }
    }

    /**
     * Recursively collects audio files and .m3u paths below string, going at most 10 levels deep.
     * Returns true when the folder is done or unreadable, so the caller goes on. Returns false
     * when the scan is cancelled through scanCancelled or addSong refuses a song, so every caller
     * stops.
     */
    private boolean scanFolder(String string, int n) {
        // Roots start at depth 0, so a call at depth 10 returns true without opening or counting
        // the folder.
        if (n >= 10) {
            return true;
        }
        // Counted before the folder is opened, so unreadable folders are included.
        ++AppConfig.scannedFolders;
        try {
            FileConnection fileConnection = (FileConnection)Connector.open(new StringBuffer("file:///").append(string).toString(), Connector.READ);
            Enumeration enumeration = fileConnection.list();
            fileConnection.close();
            while (!AppConfig.scanCancelled) {
                if (!enumeration.hasMoreElements()) {
                    return true;
                }
                String string2 = (String)enumeration.nextElement();
                AppConfig.scanStatus = new StringBuffer(String.valueOf(string)).append(string2).toString();
                if (string2.endsWith("/")) {
                    if (this.scanFolder(new StringBuffer(String.valueOf(string)).append(string2).toString(), n + 1)) continue;
                    return false;
                }
                // .m3u files are only collected here; loadPlaylists reads them after the scan.
                if (string2.toLowerCase().endsWith(".m3u")) {
                    this.m3uPaths.addElement(new StringBuffer(String.valueOf(string)).append(string2).toString());
                    continue;
                }
                for (int i = 0; i < this.audioExtensions.length; ++i) {
                    if (!string2.toLowerCase().endsWith(this.audioExtensions[i])) continue;
                    // addSong also returns true for a song already in allSongs, so only a full
                    // library or a null song stops the scan.
                    if (this.addSong(new Song(new StringBuffer(String.valueOf(string)).append(string2).toString()))) break;
                    return false;
                }
            }
            // Reached only when the cancel flag ended the loop.
            return false;
        }
        catch (IOException e) {
            e.printStackTrace();
            return true;
        }
        catch (SecurityException e) {
            return true;
        }
    }

    /**
     * Reads every collected .m3u file and then the favourites file, then empties m3uPaths so the
     * next scan starts fresh; a file read twice adds nothing, since addToPlaylist refuses
     * duplicates.
     */
    private void loadPlaylists() {
        if (this.playlists == null) {
            this.playlists = new Hashtable(5);
        }
        if (this.playlistNames == null) {
            this.playlistNames = new Vector(100);
        }
        for (int i = 0; i < this.m3uPaths.size(); ++i) {
            this.readPlaylist((String)this.m3uPaths.elementAt(i));
        }
        this.readPlaylist(new StringBuffer(String.valueOf(AppConfig.rootDir)).append("KuGou/mybestlist/").append(AppConfig.playlistFileName).toString());
        this.m3uPaths.removeAllElements();
    }

    /**
     * Reads an .m3u file into a playlist. The first 7 bytes must be "#EXTM3U", or the file is
     * ignored; each later line that starts with a root path becomes a song, reusing the library's
     * own Song when one is equal.
     */
    public final void readPlaylist(String string) {
        if (this.fileStore == null) {
            return;
        }
        try {
            int[] nArray = new int[1];
            InputStream inputStream = FileStore.openInput(string, nArray);
            if (inputStream == null) {
                return;
            }
            byte[] byArray = new byte[7];
            nArray[0] = nArray[0] - inputStream.read(byArray);
            if (!new String(byArray, "UTF-8").equals("#EXTM3U")) {
                inputStream.close();
                return;
            }
            if (!AppConfig.fileApiSupported) {
                string = SpriteDrawer.restorePath(string);
            }
            // The result is ignored, so an existing playlist receives the file's songs on top of
            // its own, with duplicates refused.
            this.createPlaylist(string);
            // One extra byte holds a newline, so every line, including a last one without its own
            // newline, ends in '\n'.
            byte[] byArray2 = new byte[nArray[0] + 1];
            byArray2[nArray[0]] = 10;
            inputStream.read(byArray2);
            inputStream.close();
            // Scanning starts at 1 to skip the newline that follows the header. The '\n' put after
            // the content ends a last line that has none.
            int n = 1;
            // Each pass moves n past the next newline; a line at the very start of the buffer is
            // skipped along with the newline that followed the header.
            while (n < nArray[0]) {
                // lines starting with '#' are skipped
                if (byArray2[n] == 35) {
                    ++n;
                    while (byArray2[n++] != 10) {
                    }
                    continue;
                }
                // n2 marks the first byte of the line and the loop below leaves n just past its
                // newline.
                int n2 = n;
                while (byArray2[n++] != 10) {
                }
                // For the bytes "ab\n" starting at n2 = 1, the loop stops at n = 4 and the length
                // is 4 - 2 - 1 + 1 = 2, giving "ab"; trim then drops a carriage return from CRLF
                // lines.
                byte[] byArray3 = new byte[n - 2 - n2 + 1];
                System.arraycopy(byArray2, n2, byArray3, 0, byArray3.length);
                String string2 = new String(byArray3, "UTF-8").trim();
                boolean bl = false;
                // Lines outside the root folders, such as relative paths or URLs, are dropped.
                for (int i = 0; i < this.rootPaths.length; ++i) {
                    if (string2.startsWith(this.rootPaths[i])) {
                        bl = true;
                        break;
                    }
                }
                if (!bl) continue;
                Song song = new Song(string2);
                // The library's instance is used so the playlist shares its tags and duration with
                // allSongs.
                if (this.allSongs != null && this.allSongs.contains(song)) {
                    this.addToPlaylist((Song)this.allSongs.elementAt(this.allSongs.indexOf(song)), string);
                    continue;
                }
                // addSong reads the tags and may file the song as short; when it refuses the song,
                // addToPlaylist refuses it too, because the song is in neither list.
                this.addSong(song);
                if (this.shortSongs != null && this.shortSongs.contains(song)) song = (Song)this.shortSongs.elementAt(this.shortSongs.indexOf(song));
                this.addToPlaylist(song, string);
            }
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads a song's header and tags and files it into shortSongs or allSongs. Returns false for
     * null or once allSongs holds more than 1000 songs, and true for a song already present; a
     * scan stops on false.
     */
    public final boolean addSong(Song song) {
        if (song == null) {
            return false;
        }
        if (this.allSongs == null) {
            this.allSongs = new Vector();
        }
        // The test is on size before adding, so up to 1001 songs fit: at 1000 one more is added,
        // and at 1001 the next is refused. The cap is checked for short songs too.
        if (this.allSongs.size() > 1000) {
            return false;
        }
        if (this.allSongs.contains(song)) {
            return true;
        }
        try {
            // Tag reading errors are ignored; a song whose duration stays 0 is then classified by
            // its size alone.
            TagReader.readHeader(song, AppConfig.fileUrlPlayback ? 1 : 0, true);
            TagReader.readTags(song, false, false, true, false);
        }
        catch (Exception e) {
        }
        long l = SpriteDrawer.toSeconds(song.getDuration());
        if (song.getExtension().equals("mp3") && l < 60L && (l != 0L || song.getSize() <= 1024000L)) {
            if (this.shortSongs == null) {
                this.shortSongs = new Vector();
            }
            if (this.shortSongs.size() > 1000) {
                return false;
            }
            if (this.shortSongs.contains(song)) {
                return true;
            }
            this.shortSongs.addElement(song);
            ++AppConfig.shortSongCount;
        } else {
            this.allSongs.addElement(song);
            ++AppConfig.songCount;
        }
        // Each added song repaints the canvas at once, so the scan shows progress.
        KuGouPlayer.mainCanvas.repaint();
        KuGouPlayer.mainCanvas.serviceRepaints();
        this.artistIndexStale = true;
        this.albumIndexStale = true;
        return true;
    }

    /**
     * Shell sorts allSongs by title, or by file name when a title is missing, with gaps 1, 4, 13,
     * 40 and so on; with 20 songs the gaps are 13, 4 and 1. String.compareTo is case-sensitive and
     * the order of equal titles is not kept.
     */
    public final void sortByTitle() {
        Song song = this.currentSong;
        int n = 1;
        int n2 = this.allSongs.size();
        // The largest gap stays at or below one third of the list size.
        while (n <= n2 / 3) {
            n = n * 3 + 1;
        }
        while (n > 0) {
            for (int i = n; i < n2; ++i) {
                Song song2 = (Song)this.allSongs.elementAt(i);
                int n5 = i;
                while (n5 - n >= 0) {
                    String string;
                    String string2;
                    Song song3 = (Song)this.allSongs.elementAt(n5 - n);
                    if ((string = song3.getTitle()) == null) {
                        string = SpriteDrawer.getFileName(song3.getPath());
                    }
                    if ((string2 = song2.getTitle()) == null) {
                        string2 = SpriteDrawer.getFileName(song2.getPath());
                    }
                    if (string.compareTo(string2) <= 0) break;
                    this.allSongs.setElementAt(song3, n5);
                    n5 -= n;
                }
                this.allSongs.setElementAt(song2, n5);
            }
            n = (n - 1) / 3;
        }
        // Only an open all-songs list needs the loaded song's index looked up again; the database
        // is not rewritten.
        if (this.currentList == this.allSongs) {
            this.currentIndex = this.allSongs.indexOf(song);
            AppConfig.playingIndex = this.currentIndex;
            this.updateCurrentSong();
        }
    }

    /**
     * Same Shell sort as sortByTitle, keyed by avatar, then singer; songs with neither use an
     * empty string and sort first.
     */
    public final void sortByArtist() {
        Song song = this.currentSong;
        int n = 1;
        int n2 = this.allSongs.size();
        while (n <= n2 / 3) {
            n = n * 3 + 1;
        }
        while (n > 0) {
            for (int i = n; i < n2; ++i) {
                Song song2 = (Song)this.allSongs.elementAt(i);
                int n5 = i;
                while (n5 - n >= 0) {
                    String string;
                    String string2;
                    Song song3 = (Song)this.allSongs.elementAt(n5 - n);
                    if ((string = song3.getAvatar()) == null) {
                        string = song3.getSinger();
                    }
                    if (string == null) {
                        string = "";
                    }
                    if ((string2 = song2.getAvatar()) == null) {
                        string2 = song2.getSinger();
                    }
                    if (string2 == null) {
                        string2 = "";
                    }
                    if (string.compareTo(string2) <= 0) break;
                    this.allSongs.setElementAt(song3, n5);
                    n5 -= n;
                }
                this.allSongs.setElementAt(song2, n5);
            }
            n = (n - 1) / 3;
        }
        if (this.currentList == this.allSongs) {
            this.currentIndex = this.allSongs.indexOf(song);
            AppConfig.playingIndex = this.currentIndex;
            this.updateCurrentSong();
        }
    }

    public final void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * Polls an active stream and must be called repeatedly. It handles a failed download, saves
     * and starts a finished one, and otherwise starts the Player once more than 204800 bytes have
     * arrived, then stops it when under 2 s of audio is buffered ahead and starts it again above
     * 10 s, showing a status message each time.
     */
    public final void updateStream() {
        try {
            if (!this.streaming || this.download == null) {
                return;
            }
            // Any call while a stream is active clears the loading flag.
            this.loading = false;
            if (this.download.failed) {
                SpriteDrawer.showMessage("\u83b7\u53d6\u6570\u636e\u5931\u8d25...", 100);
                this.streaming = false;
                return;
            }
            if (this.download.isFinished()) {
                // A finished download is handled only once; streamFinished keeps later polls from
                // repeating it.
                if (this.streamFinished) {
                    return;
                }
                if (!this.isStarted()) {
                    this.play();
                }
                // The save is only scheduled here; finishStream renames the buffer when the next
                // song starts loading, so the Player can keep reading the file until then.
                if (this.cacheOnline) {
                    String string = FileStore.availableName(new StringBuffer(String.valueOf(AppConfig.rootDir)).append(AppConfig.auditionDir).toString(), this.currentSong.getName(), this.currentSong.getExtension());
                    this.pendingSave = true;
                    this.savedName = string;
                    this.savedExtension = this.currentSong.getExtension();
                }
                this.streamBuffer.cancelAll();
                this.streaming = false;
                this.streamFinished = true;
                return;
            } else {
                // A paused stream is never started here, so the user's pause holds while data
                // keeps arriving.
                if (this.hasEnoughBuffered() && !this.paused) {
                    AppConfig.overlayText = null;
                    if (this.streamStarting) {
                        this.streamStarting = false;
                        this.streamFinished = false;
                        this.player.realize();
                        this.player.prefetch();
                        this.player.addPlayerListener(this.playerListener);
                        this.setVolume(AppConfig.volume);
                        this.play();
                        this.mediaDuration = this.player.getDuration();
                        if (this.bufferExtension.equals("mp3")) {
                            // For mp3 the Player's duration for the first 204800 bytes is scaled
                            // to the whole file, plus 2 s: 12000000 µs with a 4096000-byte total
                            // gives 240000000 + 2000000 = 242000000 µs.
                            this.mediaDuration = this.mediaDuration * this.download.total / 204800L + 2000000L;
                        }
                        if (this.currentSong.getDuration() <= 0L && this.mediaDuration > 0L) {
                            this.currentSong.setDuration(this.mediaDuration);
                        }
                        this.bufferTarget = (int)Math.min(this.download.total, 204800L);
                    } else if (this.download.downloaded * this.mediaDuration / this.download.total - this.getMediaTime() < 2000000L) {
                        if (this.isStarted()) {
                            this.stopPlayer();
                        }
                    } else if (this.download.downloaded * this.mediaDuration / this.download.total - this.getMediaTime() > 10000000L && !this.isStarted()) {
                        this.play();
                    }
                }
                // While playing or paused a fixed status message is shown, and no buffering
                // progress.
                if (this.isStarted() || this.paused) {
                    SpriteDrawer.showMessage("\u6b63\u5728\u8bd5\u542c...", 30);
                    return;
                }
                if (this.download.downloaded > 0L) {
                    // Up to 204800 bytes the message shows a percentage of min(total, 204800):
                    // 102400 bytes of a 4096000-byte file show 50%.
                    if (this.download.downloaded * 100L / 204800L <= 100L) {
                        SpriteDrawer.showMessage(new StringBuffer("\u7f13\u51b2\u4e2d...").append(this.download.downloaded * 100L / Math.min(this.download.total, 204800L)).append("%").toString(), 30);
                        return;
                    }
                    SpriteDrawer.showMessage("\u7f13\u51b2\u4e2d...", 30);
                    return;
                }
                SpriteDrawer.showMessage("\u8fde\u63a5\u4e2d...", 30);
                return;
            }
        }
        catch (Exception e) {
            // Any exception during polling is ignored; the next call tries again.
            return;
        }
    }

    /**
     * Carries out a save scheduled by updateStream: renames the buffer file to the chosen name,
     * unhides it, adds it to the library (possibly as a short song), saves the database and shows
     * a notice. playUrl and playIndex call it before the buffer is reused.
     */
    public final void finishStream() {
        if (this.pendingSave) {
            this.pendingSave = false;
            FileStore.rename(this.bufferPath, this.savedName, this.savedExtension);
            FileStore.setHidden(new StringBuffer(String.valueOf(AppConfig.rootDir)).append(AppConfig.auditionDir).append(this.savedName).append(".").append(this.savedExtension).toString(), false);
            this.addSong(new Song(new StringBuffer(String.valueOf(AppConfig.rootDir)).append(AppConfig.auditionDir).append(this.savedName).append(".").append(this.savedExtension).toString()));
            this.writeDatabase();
            Notifier.show(AppConfig.messages[26]);
        }
    }

    /**
     * Downloaded bytes over total as a fraction from 0 to 1, or 0 when no stream is active.
     */
    public final float getBufferProgress() {
        if (this.streaming && this.download != null) {
            return (float)this.download.downloaded / (float)this.download.total;
        }
        return 0.0f;
    }

    /**
     * Strictly more than 204800 bytes must have arrived before playback may start or be toggled.
     */
    private boolean hasEnoughBuffered() {
        if (this.download != null && this.download.downloaded > 204800L) {
            return true;
        }
        return false;
    }

    /**
     * In modes 0 and 5, which replay the song, returns the current song's name; in other modes the
     * name of the next song. An empty string is returned when there is no next index or a lookup
     * throws.
     */
    public final String getCurrentTitle() {
        try {
            if (AppConfig.playMode == 0 || AppConfig.playMode == 5) {
                return this.currentSong.getName();
            }
            if (this.nextIndexes[1] == -1) {
                return "";
            }
            return ((Song)this.currentList.elementAt(this.nextIndexes[1])).getName();
        }
        catch (Exception e) {
            return "";
        }
    }
}
