/*
 * Drives the whole UI from one full-screen canvas: keyPressed and keyReleased only queue {key,
 * press} pairs, and a tick thread in run drains them through dispatch, ticks the active screen,
 * advances the player, slides popups, counts down the overlay text and repaints about every 60 ms.
 * screenState decides who gets keys and paint: 6 PlaybackCanvas, 7 MenuScreen, 10 TrackMenu, 1 the
 * canvas's own list of names or songs, and any other id the player page drawn here. Screen content
 * goes to an off-screen page that showScreen drops, while the ListView menu, overlay text and
 * popups are drawn straight over it on each paint. init has to run before resume starts the
 * thread, since run and paint use the player and views it creates.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import kg.KuGouPlayer;

/**
 * The one full-screen canvas. A tick thread hands key presses and releases to the screen on show,
 * ticks it and repaints. Screens: 3 player, 1 lists, 6 browser (PlaybackCanvas), 7 help
 * (MenuScreen), 10 download manager (TrackMenu). Over every screen come the menu (ListView), the
 * overlay text and the popups (AppConfig.popups).
 */
public final class MainCanvas extends Canvas implements Runnable, PopupListener, ItemSelectListener {
    public int screenWidth;
    public int screenState;
    /** the one PlaylistPlayer */
    public PlaylistPlayer player;

    private MenuScreen menuScreen;
    private TrackMenu trackMenu;
    private Thread thread;
    private boolean libraryLoaded;
    private boolean scanning;
    /**
     * Filled by keyPressed and keyReleased and emptied only by run, so keys reach the screens on
     * the tick thread in arrival order; each entry is {keyCode, 1 for press or 0 for release}.
     */
    private Vector events = new Vector();
    /**
     * Off-screen page holding the current screen's drawing; null makes the next paint build a
     * fresh one.
     */
    private Image buffer;

    // list screen: names (playlists, artists, folders) or the songs of the current list
    private int listType;
    /**
     * Non-null while the list screen shows names (playlists, artists or folders), null while it
     * shows the songs of the player's current list; listSel indexes whichever is shown.
     */
    private String[] names;
    private int listSel;
    /**
     * Index of the last loaded song; playPause plays it again when nothing is loaded.
     */
    private int lastIndex;
    // the loaded song's lyrics and pictures are asked for once it has started
    private boolean preparePending;

    public MainCanvas() {
        // Full-screen mode is set first so the sizes read next are those of the whole screen.
        setFullScreenMode(true);
        screenWidth = getWidth();
        AppConfig.screenWidth = getWidth();
        AppConfig.screenHeight = getHeight();
    }

    public final void init() {
        PlaybackView.initialize();
        AppConfig.mainCanvas = this;
        AppConfig.popups = new PopupQueue(this);
        AppConfig.messages = PlaybackView.loadLines("lang/msg.txt", '\n');
        // favorites and messages are the same array object, so a change through one shows in the
        // other.
        AppConfig.favorites = AppConfig.messages;
        String[] rows = PlaybackView.loadLines("lang/popup.txt", '\n');
        AppConfig.popupTexts = new String[rows.length][];
        for (int i = 0; i < rows.length; ++i) {
            // Each popup.txt row becomes its '|'-separated fields; onKey compares a popup title
            // with popupTexts[17][0] using ==, so only that same String object matches.
            AppConfig.popupTexts[i] = split(rows[i], '|');
        }
        MenuActions.loadLabels(PlaybackView.loadLines("lang/menu.txt", '\n'));
        AppConfig.unknownArtist = PlaybackView.labels[7];

        // the first of the code's roots (e:/, c:/) that the phone has
        for (int i = 0; i < AppConfig.rootCandidates.length; ++i) {
            // The first existing candidate wins; if none exists, rootDir, and with it cacheDir,
            // keeps whatever rootDir already held.
            if (FileStore.exists(AppConfig.rootCandidates[i])) {
                AppConfig.rootDir = AppConfig.rootCandidates[i];
                break;
            }
        }
        AppConfig.cacheDir = AppConfig.rootDir;
        ServiceClient.startRegisterTask();  // the user id every request sends (saveUserInfo)
        AppConfig.volume = 80;
        AppConfig.singerPictureCount = 3;  // singer pictures per song
        AppConfig.syncEnabled = true;  // lyrics follow the song

        AppConfig.listView = new ListView();
        AppConfig.singerPictures = new SettingsScreen();
        AppConfig.lyricsView = new LyricsView();
        AppConfig.updateChecker = new UpdateChecker();
        AppConfig.downloadScreen = new StreamBuffer(3, 3, null);
        AppConfig.playbackCanvas = new PlaybackCanvas();
        player = new PlaylistPlayer();
        menuScreen = new MenuScreen(player);
        trackMenu = new TrackMenu(player);
        // Runs last because showScreen opens AppConfig.listView, built just above.
        showScreen(3);
    }

    /**
     * Splits on every separator and keeps empty fields: "a||b|" gives "a", "", "b", "", and a
     * string without the separator gives itself alone.
     */
    private static String[] split(String s, char sep) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = s.indexOf(sep); i != -1; i = s.indexOf(sep, start)) {
            parts.addElement(s.substring(start, i));
            start = i + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public final void destroy() {
        // Clearing thread makes the run loop stop at its next check; the library is saved before
        // the player is released.
        thread = null;
        if (player != null) {
            player.saveAll();
            player.release();
        }
    }

    public final void pause() {
        thread = null;
    }

    public final void resume() {
        // A thread is started only when none is set, so repeated resumes do not start a second
        // one; libraryLoaded keeps the library load to the first run.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /** key feedback of the browser's fire key */
    public final void trigger() {
        KuGouPlayer.display.vibrate(30);
    }

    // ---- screens

    /** switch to screen id; the screen left is the one a help or download screen returns to */
    public final void showScreen(int id) {
        // screenState is set before the switch, so menuTable in the default branch builds the menu
        // of the new screen, and prev is what help (7) and download (10) return to. Ids without a
        // case, such as 1 and 3, reopen the ListView menu with this canvas as listener.
        int prev = screenState;
        screenState = id;
        switch (id) {
            case 6:
                AppConfig.playbackCanvas.start();
                break;
            case 7:
                menuScreen.open(prev);
                break;
            case 10:
                trackMenu.open(prev);
                break;
            default:
                AppConfig.listView.open(menuTable(), PlaybackView.listLayout[0]);
                AppConfig.listView.setListener(this);
        }
        AppConfig.redrawPending = true;
        AppConfig.hasCursor = true;
        // Dropping the page makes the next paint start from a cleared page with the header bar.
        buffer = null;
    }

    /** −6 in the browser: its menu (set by PlaybackCanvas.start) opens over the page; menu id 13 leaves */
    public final void showPlayer() {
    }

    public final void stopPlayback() {
        showScreen(3);
    }

    /** lists: 0 all songs, 1 playlists, 2 artists, 4 folders, 5 short songs */
    public final void showList(int type) {
        listType = type;
        listSel = 0;
        names = null;
        // Types 0 and 5 load a song list at once, so names stays null and songs are shown; other
        // types list the keys of player.playlists for 1, buildArtistIndex for 2 and
        // buildAlbumIndex otherwise, in Hashtable enumeration order, which is not sorted.
        if (type == 0) {
            player.selectList("allmusic*", 0);
        } else if (type == 5) {
            player.selectList("", 5);
        } else {
            names = keys(type == 1 ? player.playlists
                    : type == 2 ? player.buildArtistIndex() : player.buildAlbumIndex());
        }
        showScreen(1);
    }

    /**
     * A null table gives an empty array; copyInto into a String[] needs every key to be a String,
     * or it throws ArrayStoreException.
     */
    private static String[] keys(Hashtable table) {
        Vector v = new Vector();
        if (table != null) {
            for (Enumeration e = table.keys(); e.hasMoreElements();) {
                v.addElement(e.nextElement());
            }
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    public final void refreshList() {
        // Moves the highlight to the playing song's index; a negative index becomes 0.
        listSel = Math.max(0, player.getCurrentIndex());
        AppConfig.redrawPending = true;
    }

    public final void refreshInfo() {
        AppConfig.redrawPending = true;
    }

    /** a song was loaded */
    public final void onPlay() {
        lastIndex = player.getCurrentIndex();
        // Lyrics and pictures are not requested here; run calls prepareSong on the first tick
        // after this on which the player reports it has started.
        preparePending = true;
        refreshInfo();
    }

    /** the song a command acts on: the highlighted one in a song list, else the current one */
    public final Song chosenSong() {
        Vector songs = player.getCurrentList();
        // A list song is chosen only on the list screen while songs, not names, are shown and
        // listSel is in range; otherwise the current song, which may be null.
        if (screenState == 1 && names == null && songs != null && listSel < songs.size()) {
            return (Song) songs.elementAt(listSel);
        }
        return player.getCurrentSong();
    }

    /** the playlist a command acts on: the highlighted one in the playlists list, else the open one */
    public final String chosenPlaylist() {
        // null outside the playlists list; inside one playlist's songs it is the open list's name,
        // and an out-of-range selection also gives null.
        if (screenState != 1 || listType != 1) {
            return null;
        }
        if (names == null) {
            return AppConfig.listName;
        }
        return listSel < names.length ? names[listSel] : null;
    }

    /** after a playlist is made, renamed or deleted the playlists list is read again */
    public final void playlistsChanged() {
        // Only while the playlists list is on screen; showList rebuilds names from
        // player.playlists and puts the selection back at 0.
        if (screenState == 1 && listType == 1) {
            showList(1);
        }
    }

    /**
     * The menu of the screen: the player's (playerMenuRows), song lists add to a playlist (3), the
     * playlists list adds, renames and deletes (4), in a playlist a song is removed (10).
     */
    private byte[] menuTable() {
        if (screenState != 1) {
            return AppConfig.playerMenuRows;
        }
        if (listType != 1) {
            return AppConfig.songListMenuRows;
        }
        return names != null ? AppConfig.playlistsMenuRows : AppConfig.playlistMenuRows;
    }

    public final void playPause() {
        // With nothing loaded, the last loaded index is played, or index 0 if lastIndex is
        // negative.
        if (player.getCurrentSong() == null) {
            player.playAt(Math.max(0, lastIndex));
        } else {
            player.resume();
        }
    }

    /** scan every root, then list all songs */
    public final void rescan() {
        // scanning is true only while refresh runs, which is when paintPlayer shows
        // AppConfig.scanStatus; afterwards the all-songs list is selected as list type 0.
        scanning = true;
        player.refresh();
        scanning = false;
        listType = 0;
        player.selectList("allmusic*", 0);
    }

    // ---- menu and popups

    public final void onItemSelected(String command, MenuNode node) {
        // Other commands are ignored; "into" runs the node's command before opening the node.
        if (command.equals("toggle mark")) {
            MenuActions.toggleMark(node);
        } else if (command.equals("into")) {
            MenuActions.runCommand(node.getId(), player);
            MenuActions.openNode(node, player);
        }
    }

    /**
     * Left soft key or fire is OK, the right soft key cancels. The update notice (row 17) opens its
     * link on OK; when forced (updateForced) both keys end the program. OK on the resume prompt
     * restarts the download queue.
     */
    public final void onKey(TextPopup popup, int keyCode) {
        // Keys other than OK and -7 are ignored, as is any key while the popup slides out (state
        // 3). On the update notice, OK first opens the link; if updates are forced the program
        // ends without dismissing, otherwise the notice is dismissed. On other popups OK starts
        // the download queue only when the popup has a right button, then the popup is dismissed.
        boolean ok = keyCode == -6 || keyCode == -5;
        if (popup.state == 3 || (!ok && keyCode != -7)) {
            return;
        }
        if (AppConfig.popupTexts.length > 17 && popup.getTitle() == AppConfig.popupTexts[17][0]) {
            if (ok) {
                ServiceClient.openUrl(AppConfig.updateUrl, KuGouPlayer.instance);
            }
            if (AppConfig.updateForced) {
                KuGouPlayer.instance.exit();
                return;
            }
        } else if (ok && popup.hasRightButton()) {
            AppConfig.downloadScreen.start();
        }
        AppConfig.popups.dismissCurrent();
    }

    /** popups slide in (state 1) and out (state 3, then removed) */
    private void animatePopups() {
        // Each tick moves a popup 20 pixels: one sliding in from yOffset 50 steps to 30, 10, 0 and
        // rests in state 2; one sliding out grows until it reaches the background's height, then
        // goes to state 4 and is removed.
        TextPopup popup = AppConfig.popups.current();
        if (popup == null) {
            return;
        }
        if (popup.state == 1) {
            popup.yOffset = Math.max(0, popup.yOffset - 20);
            if (popup.yOffset == 0) {
                popup.state = 2;
            }
        } else if (popup.state == 3) {
            popup.yOffset += 20;
            if (popup.yOffset >= PlaybackView.popupBackground.getHeight()) {
                popup.state = 4;
                AppConfig.popups.dismissCurrent();
            }
        }
    }

    // ---- keys and ticks

    protected final void keyPressed(int keyCode) {
        // Only queued here; the screens see the key on the tick thread in run.
        events.addElement(new int[] {keyCode, 1});
    }

    protected final void keyReleased(int keyCode) {
        events.addElement(new int[] {keyCode, 0});
    }

    /** a key held while a TextBox or List takes the screen is released there: release it here */
    protected final void hideNotify() {
        // Queues a release with key code 0; screens 6, 7 and 10 clear their held keys on any
        // release, and the other screens ignore releases.
        keyReleased(0);
    }

    public final void run() {
        // The library is read only on the first run of this canvas, so pause and resume do not
        // reload it; when reloadLibrary returns false a full rescan runs instead.
        if (!libraryLoaded) {
            libraryLoaded = true;
            scanning = true;
            boolean read = player.reloadLibrary();
            scanning = false;
            if (!read) {
                rescan();
            } else {
                player.selectList("allmusic*", 0);
            }
        }
        // The loop lasts while this thread is still the one stored in thread; pause and destroy
        // clear it, so the loop ends after its current tick.
        while (thread == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            try {
                // Events are taken oldest first, and only this loop removes them, so the element
                // read at index 0 is the one removed.
                while (!events.isEmpty()) {
                    int[] e = (int[]) events.elementAt(0);
                    events.removeElementAt(0);
                    dispatch(e[0], e[1] == 1);
                }
                switch (screenState) {
                    case 6:
                        AppConfig.playbackCanvas.pollKeys();
                        break;
                    case 7:
                        menuScreen.update();
                        break;
                    case 10:
                        trackMenu.tick();
                        break;
                }
                player.updateStream();
                if (preparePending && player.isStarted()) {
                    preparePending = false;
                    player.prepareSong();
                }
                animatePopups();
                // overlayLevel: the ticks the overlay text stays
                if (AppConfig.overlayText != null && --AppConfig.overlayLevel < 0) {
                    AppConfig.overlayText = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            repaint();
            try {
                // Aims at a 60 ms tick: after 45 ms of work it sleeps 15 ms, and after 70 ms still
                // sleeps 10 ms. An interrupt ends the thread.
                Thread.sleep(Math.max(10, 60 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void dispatch(int key, boolean press) {
        // While popups are queued they take every press and the screen gets none; releases still
        // reach the screen below.
        if (press && AppConfig.popups.hasPopups()) {
            AppConfig.popups.handleKey(key);
            return;
        }
        // The browser, help and download screens get both presses and releases and none of the
        // menu handling below.
        switch (screenState) {
            case 6:
                if (press) {
                    AppConfig.playbackCanvas.setKey(key);
                } else {
                    AppConfig.playbackCanvas.clearKeys();
                }
                return;
            case 7:
                if (press) {
                    menuScreen.pressKey(key);
                } else {
                    menuScreen.releaseKey();
                }
                return;
            case 10:
                if (press) {
                    trackMenu.pressKey(key);
                } else {
                    trackMenu.releaseKey();
                }
                return;
        }
        // The list and player screens act on presses only.
        if (!press) {
            return;
        }
        ListView menu = AppConfig.listView;
        if (menu.isVisible()) {
            if (key == -1) {
                menu.moveUp();
            } else if (key == -2) {
                menu.moveDown();
            } else if (key == -5 || key == -6 || key == -4) {
                MenuNode node = menu.getSelected();
                // -5, -6 and -4 all try to enter a submenu; when that does not happen, -5 and -6
                // activate a leaf, while -4 never activates one.
                if (!menu.enterSelected() && key != -4 && node.isLeaf()) {
                    menu.activateSelected();
                }
            } else if (key == -3) {
                menu.goBack();
            } else if (key == -7) {
                menu.setVisible(false);
            }
        } else if (key == -6) {
            // -6 opens the menu built for the current screen and list.
            menu.open(menuTable(), PlaybackView.listLayout[0]);
            menu.setVisible(true);
        } else if (screenState == 1) {
            listKey(key);
        } else {
            playerKey(key);
        }
    }

    private void playerKey(int key) {
        PlaylistPlayer p = player;
        switch (key) {
            case -5:
                playPause();
                break;
            case -3:
                p.preparePrevious();
                p.commitPending();
                break;
            case -4:
                p.prepareNext();
                p.commitPending();
                break;
            case -1:
            case -2:
                // Steps of 10 clamped to 0..100: from 95, -1 gives 100; from 5, -2 gives 0.
                AppConfig.volume = Math.max(0, Math.min(100, AppConfig.volume + (key == -1 ? 10 : -10)));
                p.setVolume(AppConfig.volume);
                break;
            case KEY_NUM1:
                p.rewind(0L);
                break;
            case KEY_NUM3:
                p.fastForward(0L);
                break;
            case KEY_NUM0:
                // Play mode cycles 0 to 5 and back to 0; labels[10 + playMode] shows its name on
                // the player page.
                p.setPlayMode((AppConfig.playMode + 1) % 6);
                break;
            case KEY_STAR:
                p.release();
                break;
            case -7:
                // -7 opens all songs when no list is loaded; otherwise it goes back to the current
                // list's songs with the playing song selected.
                if (p.getCurrentList() == null) {
                    showList(0);
                } else {
                    names = null;
                    listSel = Math.max(0, p.getCurrentIndex());
                    showScreen(1);
                }
                break;
        }
    }

    private void listKey(int key) {
        // count is the number of rows shown, names or songs, and 0 when no list is loaded.
        int count = names != null ? names.length
                : player.getCurrentList() == null ? 0 : player.getCurrentList().size();
        int page = Math.max(1, visibleRows());
        switch (key) {
            case -1:
                // -1 and -2 wrap: with 5 rows, -1 on row 0 goes to row 4 and -2 on row 4 goes back
                // to row 0.
                listSel = count == 0 ? 0 : (listSel + count - 1) % count;
                break;
            case -2:
                listSel = count == 0 ? 0 : (listSel + 1) % count;
                break;
            case -3:
                listSel = Math.max(0, listSel - page);
                break;
            case -4:
                // -3 and -4 jump a screenful, clamped to the list; on an empty list -4 gives
                // max(0, -1) = 0.
                listSel = Math.max(0, Math.min(count - 1, listSel + page));
                break;
            case -5:
                if (listSel >= count) {
                    break;
                }
                // On a name, its songs are loaded and shown in this same screen; on a song, the
                // player page opens only when playAt reports success.
                if (names != null) {
                    player.selectList(names[listSel], listType);
                    names = null;
                    listSel = 0;
                } else if (player.playAt(listSel)) {
                    showScreen(3);
                }
                break;
            case -7:
                // Inside one playlist, artist or folder, -7 returns to its list of names; from a
                // name list or a plain song list it returns to the player.
                if (names == null && (listType == 1 || listType == 2 || listType == 4)) {
                    showList(listType);
                } else {
                    showScreen(3);
                }
                break;
        }
    }

    // ---- painting

    private int visibleRows() {
        // Rows between header and footer, each the font height plus 4: height 320, bars of 30 and
        // font 16 give (320 - 60) / 20 = 13. The header is taken to be as tall as footerSprite.
        return (AppConfig.screenHeight - 2 * barHeight()) / (PlaybackView.fonts[26].getHeight() + 4);
    }

    private static int barHeight() {
        return PlaybackView.footerSprite.getHeight();
    }

    protected final void paint(Graphics g) {
        int w = AppConfig.screenWidth;
        int h = AppConfig.screenHeight;
        Image page = buffer;
        if (page == null) {
            // a new screen starts on a clear page under the header bar
            page = buffer = Image.createImage(w, h);
            // fillRect uses the Graphics default color, black, before the header bar goes on top.
            page.getGraphics().fillRect(0, 0, w, h);
            SpriteDrawer.draw(PlaybackView.headerBar, 0, 0, page.getGraphics());
            AppConfig.redrawPending = true;
        }
        Graphics b = page.getGraphics();
        // Screen content goes into the page; screens 1 and 3 repaint their whole area each time
        // through paintBars.
        switch (screenState) {
            case 6:
                AppConfig.playbackCanvas.paint(b);
                if (AppConfig.playbackCanvas.browsing) {
                    AppConfig.playbackCanvas.list.paintHistory(b);
                }
                AppConfig.playbackCanvas.list.paintLoading(b);
                break;
            case 7:
                menuScreen.paint(b);
                break;
            case 10:
                b.setColor(0x101820);
                b.fillRect(0, 0, w, h);
                trackMenu.paint(b, true);
                break;
            case 1:
                paintList(b, w, h);
                break;
            default:
                paintPlayer(b, w, h);
        }
        // The menu, overlay text and popups go straight onto the screen over the page, so none of
        // them stays in the page once gone.
        g.setClip(0, 0, w, h);
        g.drawImage(page, 0, 0, Graphics.TOP | Graphics.LEFT);
        AppConfig.listView.paint(g);
        if (AppConfig.overlayText != null) {
            Font font = PlaybackView.fonts[26];
            // The overlay band sits just above the soft-key bar.
            int y = h - barHeight() - font.getHeight() - 8;
            g.setClip(0, 0, w, h);
            g.setFont(font);
            g.setColor(0x000000);
            g.fillRect(0, y, w, font.getHeight() + 4);
            g.setColor(0xFFFF66);
            g.drawString(AppConfig.overlayText, w / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
        }
        AppConfig.popups.paint(g, 0, PlaybackView.popupLayout[4], w, PlaybackView.popupBackground.getHeight());
    }

    /** title bar with the given text, and the soft-key bar */
    private void paintBars(Graphics g, int w, int h, String title, String left, String right) {
        Font font = PlaybackView.fonts[26];
        g.setClip(0, 0, w, h);
        g.setColor(0x101820);
        g.fillRect(0, 0, w, h);
        SpriteDrawer.draw(PlaybackView.headerBar, 0, 0, g);
        SpriteDrawer.draw(PlaybackView.footerSprite, 0, h - barHeight(), g);
        g.setFont(font);
        g.setColor(0xFFFFFF);
        // The title is centered in a band as tall as the footer bar, taken as the header's height.
        g.drawString(title, w / 2, (barHeight() - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        int y = h - barHeight() + (barHeight() - font.getHeight()) / 2;
        if (!AppConfig.popups.hasPopups()) {  // a popup draws its own soft keys there
            g.drawString(left, 3, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(right, w - 3, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    private static String time(long micros) {
        // Microseconds to m:ss: 187000000 gives 187 s, "3:07"; zero or negative gives "0:00".
        long s = micros <= 0L ? 0L : micros / 1000000L;
        return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
    }

    private void paintPlayer(Graphics g, int w, int h) {
        String[] labels = PlaybackView.labels;
        PlaylistPlayer p = player;
        paintBars(g, w, h, labels[3] + " " + p.getPositionText(), labels[4], labels[5]);
        AppConfig.singerPictures.paint(g, 0, barHeight(), w, h - 2 * barHeight());
        g.setClip(0, 0, w, h);
        Font font = PlaybackView.fonts[26];
        int lineH = font.getHeight() + 4;
        int top = barHeight() + 4;
        Song song = p.getCurrentSong();
        // The lyrics page is used only when page 0 is chosen, a song is loaded and its lyrics
        // parsed; the lyrics box ends three rows above the footer, where the time and progress
        // rows then start.
        if (AppConfig.playerPage == 0 && song != null && AppConfig.lyricsView.isLoaded()) {
            // lyrics page: the song line on top, the lyrics below
            g.setColor(0xFFCC33);
            g.drawString(title(song), w / 2, top, Graphics.TOP | Graphics.HCENTER);
            AppConfig.lyricsView.paint(g, 0, top + lineH, w, h - top - lineH - barHeight() - 3 * lineH);
            g.setClip(0, 0, w, h);
            top = h - barHeight() - 3 * lineH;
        } else {
            g.setColor(0xFFCC33);
            g.drawString(song == null ? labels[8] : title(song), w / 2, top, Graphics.TOP | Graphics.HCENTER);
            top += lineH;
            g.setColor(0xC0C8D8);
            String artist = song == null ? "" : song.getSinger();
            g.drawString(artist == null || artist.length() == 0 ? AppConfig.unknownArtist : artist, w / 2, top,
                    Graphics.TOP | Graphics.HCENTER);
            top += 2 * lineH;
        }
        // time, progress, mode and volume
        long length = p.getDuration();
        // When the player does not know the length yet, the song's own duration is used.
        if (length <= 0L && song != null) {
            length = song.getDuration();
        }
        long now = p.getMediaTime();
        g.setColor(0xFFFFFF);
        g.drawString(time(now) + " / " + time(length), w / 2, top, Graphics.TOP | Graphics.HCENTER);
        top += lineH;
        g.setColor(0x405070);
        g.fillRect(10, top, w - 20, 6);
        if (length > 0L) {
            g.setColor(0x33CC66);
            // Bar width is (w - 20) times the played part, capped at full: w 240 and 60 s of 240 s
            // give 220 * 0.25 = 55 pixels; Math.min on longs keeps the product in long.
            g.fillRect(10, top, (int) ((w - 20) * Math.min(now, length) / length), 6);
        }
        top += 10;
        g.setColor(0xC0C8D8);
        // Labels 16, 17 and 18 stand for started, loaded but not started, and no song.
        String state = p.isStarted() ? labels[16] : song != null ? labels[17] : labels[18];
        g.drawString(state, 4, top, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[9] + " " + AppConfig.volume, w - 4, top, Graphics.TOP | Graphics.RIGHT);
        top += lineH;
        g.drawString(labels[10 + AppConfig.playMode], 4, top, Graphics.TOP | Graphics.LEFT);
        top += lineH;
        // While scanning, the scan status wins; otherwise statusText shows only while
        // AppConfig.loadingFlag is set.
        String status = scanning ? AppConfig.scanStatus : AppConfig.loadingFlag ? AppConfig.statusText : null;
        if (status != null) {
            g.drawString(status, 4, top, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static String title(Song song) {
        String t = song.getTitle();
        // Falls back to the song's name when it has no title.
        return t == null || t.length() == 0 ? song.getName() : t;
    }

    private void paintList(Graphics g, int w, int h) {
        String[] labels = PlaybackView.labels;
        int titleIndex = listType == 0 ? 19 : listType == 1 ? 20 : listType == 2 ? 21 : listType == 4 ? 22 : 23;
        // Inside a song list other than all songs (0) or short songs (5), the title is the open
        // list's name, cut to its file name for playlists; otherwise labels 19 to 23 by type.
        String title = names == null && listType != 0 && listType != 5 ? AppConfig.listName : labels[titleIndex];
        if (title != null && listType == 1 && names == null) {
            title = SpriteDrawer.getFileName(title);
        }
        paintBars(g, w, h, title == null ? "" : title, labels[4], labels[6]);
        Vector songs = player.getCurrentList();
        int count = names != null ? names.length : songs == null ? 0 : songs.size();
        Font font = PlaybackView.fonts[26];
        int lineH = font.getHeight() + 4;
        int rows = visibleRows();
        // Keeps the selection on the last visible row once it passes the first page: 10 rows and
        // listSel 14 show rows 5 to 14.
        int first = Math.max(0, listSel - rows + 1);
        int y = barHeight();
        if (count == 0) {
            g.setColor(0xC0C8D8);
            g.drawString(labels[24], w / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = first; i < count && i < first + rows; ++i) {
            String text;
            if (names != null) {
                text = listType == 1 ? SpriteDrawer.getFileName(names[i]) : names[i];
            } else {
                text = (i + 1) + ". " + title((Song) songs.elementAt(i));
            }
            if (i == listSel) {
                g.setColor(0x3366CC);
                g.fillRect(0, y, w, lineH);
            }
            // In a song list the current song is drawn in the highlight color, whatever the
            // selection.
            g.setColor(names == null && songs.elementAt(i).equals(player.getCurrentSong()) ? 0xFFCC33 : 0xFFFFFF);
            g.drawString(text, 4, y + 2, Graphics.TOP | Graphics.LEFT);
            y += lineH;
        }
    }
}
