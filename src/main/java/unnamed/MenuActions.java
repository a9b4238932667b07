/*
 * Runs the actions of menu ids against a PlaylistPlayer and opens the screens behind leaf menu
 * entries. runCommand maps an id to a play mode, a volume level, a playback or playlist operation,
 * or a TextBox or List dialog. A dialog's answer arrives later in commandAction on the shared
 * dialogs instance, and between the two calls its id, song, playlist and keys wait in static
 * fields. isMarked and toggleMark keep radio marks in step with AppConfig.playMode.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import kg.KuGouPlayer;

/**
 * Dispatcher of the menu ids of the player screens: runCommand runs a command, openNode opens the
 * screen an entry stands for and closes the menu. Labels come from lang/menu.txt ("id=label").
 */
public final class MenuActions implements CommandListener {
    private static Hashtable labels = new Hashtable();

    // the TextBox naming a playlist (11 new, 39 rename) and the List of playlists (45) answer here
    static final MenuActions dialogs = new MenuActions();
    static final Command okCommand = new Command("OK", Command.OK, 1);
    static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    /**
     * Captured by runCommand when a dialog opens and read by commandAction when it answers;
     * opening another dialog overwrites them.
     */
    private static int dialogId;
    private static Song dialogSong;
    private static String dialogList;
    private static String[] dialogKeys;

    /** play mode (PlaylistPlayer.setPlayMode) of a menu id, or -1 */
    private static final int[] modeIds = {29, 104, 105, 106, 6, 5};

    /**
     * A line with no '=', or with '=' first, is skipped, and a repeated id keeps its last label;
     * for example "3= Play" stores key "3" with label " Play".
     */
    public static void loadLabels(String[] lines) {
        for (int i = 0; i < lines.length; ++i) {
            int eq = lines[i].indexOf('=');
            if (eq > 0) {
                labels.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1));
            }
        }
    }

    public static String label(int id) {
        String s = (String) labels.get(String.valueOf(id));
        return s != null ? s : String.valueOf(id);
    }

    /**
     * The index in modeIds is the play mode: 29 gives 0, 106 gives 3, 5 gives 5, and any other id
     * gives -1.
     */
    private static int modeOf(int id) {
        for (int i = 0; i < modeIds.length; ++i) {
            if (modeIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the mode id of the current play mode is marked, so new MenuNode objects start with that
     * one entry checked.
     */
    public static boolean isMarked(int id) {
        return modeOf(id) != -1 && modeOf(id) == AppConfig.playMode;
    }

    /** a radio entry becomes the one marked in its group and runs; others flip */
    public static void toggleMark(MenuNode node) {
        if (!node.isRadio()) {
            node.marked = !node.marked;
            return;
        }
        // Every entry of the parent's list is cleared, the node included, before the node alone is
        // marked; running its command then makes the chosen mode take effect.
        Vector group = node.parent.getItemList();
        for (int i = 0; i < group.size(); ++i) {
            ((MenuNode) group.elementAt(i)).marked = false;
        }
        node.marked = true;
        runCommand(node.getId(), KuGouPlayer.mainCanvas.player);
    }

    public static void runCommand(int id, PlaylistPlayer p) {
        int mode = modeOf(id);
        if (mode != -1) {
            p.setPlayMode(mode);
            return;
        }
        // Maps ids 112..119 to eight levels: 112 gives 1*100/8 = 12, 116 gives 62, 119 gives 100;
        // AppConfig keeps the level before the player gets it.
        if (id >= 112 && id <= 119) {
            // eight volume levels, 12 .. 100
            AppConfig.volume = (id - 111) * 100 / 8;
            p.setVolume(AppConfig.volume);
            return;
        }
        switch (id) {
            case 3:
                KuGouPlayer.mainCanvas.playPause();
                break;
            case 50:
                p.preparePrevious();
                p.commitPending();
                break;
            case 9:
                p.prepareNext();
                p.commitPending();
                break;
            case 82:
                p.release();
                break;
            // Both ids add the chosen song to the playlist file named by
            // AppConfig.playlistFileName in the mybestlist folder under rootDir, and save it only
            // when addToPlaylist returns true; with no chosen song nothing happens.
            case 28:
            case 81:
                if (KuGouPlayer.mainCanvas.chosenSong() != null) {
                    String fav = AppConfig.rootDir + "KuGou/mybestlist/" + AppConfig.playlistFileName;
                    if (p.addToPlaylist(KuGouPlayer.mainCanvas.chosenSong(), fav)) {
                        p.savePlaylist(fav);
                    }
                }
                break;
            case 84:
                // Any page other than 0 goes to 0, and 0 goes to 1.
                AppConfig.playerPage = AppConfig.playerPage == 0 ? 1 : 0;
                PlaybackView.update(true);
                break;
            case 62:
                p.sortByTitle();
                break;
            case 63:
                p.sortByArtist();
                break;
            case 92:
                KuGouPlayer.mainCanvas.rescan();
                break;
            case 56:
                KuGouPlayer.instance.exit();
                break;
            case 11:
            case 39:
            case 45:
                dialogId = id;
                dialogSong = KuGouPlayer.mainCanvas.chosenSong();
                dialogList = KuGouPlayer.mainCanvas.chosenPlaylist();
                // Rename needs a chosen playlist; without one no dialog opens, though the redraw
                // flag is still set.
                if (id == 39 && dialogList == null) {
                    break;
                }
                Displayable d;
                if (id == 45) {
                    // the playlists to add the song to
                    List list = new List(label(45), Choice.IMPLICIT);
                    Vector keys = new Vector();
                    // Keys are stored in the same order as the List rows, so row i in
                    // commandAction picks dialogKeys[i].
                    for (Enumeration e = p.playlists.keys(); e.hasMoreElements();) {
                        String key = (String) e.nextElement();
                        keys.addElement(key);
                        list.append(SpriteDrawer.getFileName(key), null);
                    }
                    dialogKeys = new String[keys.size()];
                    keys.copyInto(dialogKeys);
                    d = list;
                } else {
                    // rename starts from the name without ".m3u"
                    String name = id == 39 ? SpriteDrawer.getFileName(dialogList) : "";
                    d = new TextBox(label(id), id == 39 ? name.substring(0, name.length() - 4) : "", 32, TextField.ANY);
                    d.addCommand(okCommand);
                }
                // Cancel goes on both dialogs; only the TextBox gets OK, while the List answers
                // with its implicit select command.
                d.addCommand(cancelCommand);
                d.setCommandListener(dialogs);
                KuGouPlayer.display.setCurrent(d);
                break;
            case 38:
                // Deleting saves everything and tells the canvas the playlists changed; nothing
                // happens without a chosen playlist.
                if (KuGouPlayer.mainCanvas.chosenPlaylist() != null) {
                    p.deletePlaylist(KuGouPlayer.mainCanvas.chosenPlaylist());
                    p.saveAll();
                    KuGouPlayer.mainCanvas.playlistsChanged();
                }
                break;
            case 110:
                if (KuGouPlayer.mainCanvas.chosenPlaylist() != null) {
                    // the playlist's file is written again
                    p.removeFromPlaylist(KuGouPlayer.mainCanvas.chosenSong(), KuGouPlayer.mainCanvas.chosenPlaylist());
                }
                break;
            case 111:
                // from the library (kugou.db and every playlist); the file stays on the card
                Song song = KuGouPlayer.mainCanvas.chosenSong();
                // A song on the short-song list is taken off that list only; any other song is
                // removed with removeSong.
                if (song != null && p.getShortSongs() != null && p.getShortSongs().contains(song)) {
                    p.removeShortSong(song);
                } else if (song != null) {
                    p.removeSong(song);
                }
                break;
        }
        // Reached by every id that doesn't return early, including ids with no case, so the screen
        // is redrawn.
        AppConfig.redrawPending = true;
    }

    /**
     * OK names the new playlist (the chosen song goes in) or the playlist renamed; a name
     * createPlaylist refuses (one in use), or an empty one, keeps the TextBox up. A playlist picked
     * in the List gets the chosen song. Each saves its .m3u (and kugou.db); then back to the canvas.
     */
    public final void commandAction(Command c, Displayable d) {
        PlaylistPlayer p = KuGouPlayer.mainCanvas.player;
        if (c == List.SELECT_COMMAND) {
            int i = ((List) d).getSelectedIndex();
            // A negative index (nothing selected) adds nothing; the file is saved only when
            // addToPlaylist returns true.
            if (i >= 0 && p.addToPlaylist(dialogSong, dialogKeys[i])) {
                p.savePlaylist(dialogKeys[i]);
            }
        } else if (c == okCommand) {
            String name = ((TextBox) d).getString();
            // New playlists go in the fixed playlist folder; a renamed one keeps the folder of its
            // old file.
            String dir = dialogId == 11 ? AppConfig.rootDir + "KuGou/kugouplaylist/" : SpriteDrawer.getParentPath(dialogList);
            String key = dir + name + ".m3u";
            // An empty name, a new name createPlaylist refuses, or a rename target already in
            // playlists returns before setCurrent, leaving the TextBox up for another try.
            if (name.length() == 0 || (dialogId == 11 ? !p.createPlaylist(key) : p.playlists.containsKey(key))) {
                return;
            }
            if (dialogId == 11) {
                p.addToPlaylist(dialogSong, key);
            } else {
                p.renamePlaylist(dialogList, name);
            }
            // the playlist and kugou.db, which names the playlists read at the next start
            p.saveAll();
            KuGouPlayer.mainCanvas.playlistsChanged();
        }
        KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
        KuGouPlayer.mainCanvas.setFullScreenMode(true);
    }

    public static void openNode(MenuNode node, PlaylistPlayer p) {
        // Entries with children open nothing and leave the list view up; any other entry hides it
        // first, even if its id has no screen below.
        if (node.getChildCount() > 0) {
            return;
        }
        AppConfig.listView.setVisible(false);
        MainCanvas canvas = KuGouPlayer.mainCanvas;
        switch (node.getId()) {
            case 30:
                canvas.showList(0);
                break;
            case 24:
                canvas.showList(1);
                break;
            case 2:
                canvas.showList(2);
                break;
            case 4:
                canvas.showList(4);
                break;
            case 25:
                canvas.showList(5);
                break;
            case 8:
                canvas.showScreen(10);
                break;
            case 58:
                canvas.showScreen(7);
                break;
            case 23:
                canvas.showScreen(6);
                break;
        }
    }
}
