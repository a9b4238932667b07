/*
 * Runs the download list screen and an options popup for the selected task, driven by key codes.
 * pressKey and releaseKey only record key state; tick, called once per frame, turns it into
 * actions, sending them to the list view if visible, else to the open popup, else to the download
 * screen. A key held longer than AppConfig.repeatDelay ticks then repeats up and down moves on
 * every tick. The options popup holds four fixed items, enabled by populateMenu according to the
 * list mode and whether the selected task is active. Callbacks from the list view and the download
 * screen (onItemSelected, onPlay) close the popup or clear pending keys before acting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import kg.KuGouPlayer;

/**
 * Download list screen with an options popup for the selected task.
 *
 * The popup offers download, pause, resume and delete; which of them
 * are enabled depends on the list mode and the selected task.
 */
public final class TrackMenu implements TaskListener, ItemSelectListener {

    // menu state fields
    private int returnScreen;           // passed back to the main canvas when the screen closes
    private PlaylistPlayer owner;
    private int pendingKey;             // key waiting for hold detection
    /**
     * One-shot command set by pressKey and cleared at the end of the next tick after it has been
     * acted on.
     */
    private int keyCommand;
    /**
     * Set by releaseKey on a short press; the next tick clears it and returns early, skipping the
     * held-key pass for that tick.
     */
    private int lastKey;
    /**
     * Key that repeats every tick once hold detection promotes pendingKey; cleared on release or
     * on a new press.
     */
    private int heldKey;
    /**
     * heldKey at the moment of release; tick clears it at its start.
     */
    private int previousKey;
    /**
     * Ticks counted since the last press; compared against AppConfig.repeatDelay for both hold
     * detection and short-press detection.
     */
    private int holdTicks;

    private String[] menuItems = {
        "\u0421\u043a\u0430\u0447\u0430\u0442\u044c", "\u041f\u0430\u0443\u0437\u0430",
        "\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430", "\u0423\u0434\u0430\u043b\u044f\u0442\u044c"
    };

    /**
     * Every array assigned here has index 3 enabled, so the loops that skip disabled items always
     * find one and end.
     */
    private boolean[] itemEnabled = {true, true, true, true};
    private int selectedItem;

    /** whether the options popup is open */
    private boolean menuOpen;

    public TrackMenu(PlaylistPlayer owner) {
        this.owner = owner;
        // a download that ends before the screen is first opened still reaches the library
        AppConfig.downloadScreen.setListener(this);
    }

    /** open the screen; returnScreen is handed back to the main canvas on close. */
    public final void open(int returnScreen) {
        this.returnScreen = returnScreen;
        // Registered again on each open as well as in the constructor, together with the list view
        // listener, before the list view is opened with the download menu rows.
        AppConfig.downloadScreen.setListener(this);
        AppConfig.listView.setListener(this);
        AppConfig.listView.open(AppConfig.downloadMenuRows, PlaybackView.listLayout[0]);
    }

    /** close the menu. */
    public final void stop() {
        AppConfig.listView.setVisible(false);
        // Clearing key state keeps a press made before closing from acting on the next tick.
        clearState();
    }

    public final void paint(Graphics g, boolean drawBg) {
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        
        if (drawBg && AppConfig.backgroundImage != null) {
            SpriteLoader.drawRegion(
                g, AppConfig.backgroundImage,
                PlaybackView.backgroundLayout[2], PlaybackView.backgroundLayout[3],
                AppConfig.imageWidth,
                AppConfig.imageHeight, 16, 20,
                PlaybackView.backgroundLayout[2], PlaybackView.backgroundLayout[3],
                PlaybackView.backgroundLayout[4], PlaybackView.backgroundLayout[5]
            );
        }

        // The list sits below the header bar; its height subtracts twice the header height,
        // leaving an equal strip at the bottom, where softkey labels are drawn.
        AppConfig.downloadScreen.paint(g, 0, PlaybackView.headerBar.getHeight(), AppConfig.screenWidth, AppConfig.screenHeight - (PlaybackView.headerBar.getHeight() << 1));

        if (menuOpen) {
            // draw the options popup in a frame, centred vertically
            int fontH = g.getFont().getHeight();
            // The popup starts at x 40 and is 80 narrower than the screen, so it keeps a 40 pixel
            // margin on each side; on a 240 wide screen it spans 40 to 200.
            int popupWidth = AppConfig.screenWidth - 80;
            // Each item takes the font height plus 5 pixels and the frame adds 20; with a 16 pixel
            // font that is 21 times 4 plus 20, 104 pixels, and on a 320 high screen popupY is 108.
            int popupHeight = (fontH + 5) * menuItems.length + 20;
            int popupY = (AppConfig.screenHeight - popupHeight) / 2;

            SpriteLoader.drawFrame(
                PlaybackView.menuFrame, 5, 5, 5, 5,
                40, popupY, popupWidth, popupHeight, g
            );

            int drawY = popupY + 10;
            for (int i = 0; i < menuItems.length; i++) {
                // The selected item is drawn green, other enabled items white and disabled ones
                // grey.
                if (selectedItem == i) {
                    g.setColor(0x00ff00);
                } else if (itemEnabled[i]) {
                    g.setColor(0xffffff);
                } else {
                    g.setColor(0xcccccc);
                }
                // Anchor 0x11 is TOP with HCENTER, so each label is centred on the screen's middle
                // column.
                g.drawString(
                    menuItems[i],
                    AppConfig.screenWidth / 2,
                    drawY, 0x11
                );
                drawY += fontH + 5;
            }
            return;
        }
    }

    public final void tick() {
        if (previousKey != 0) {
            previousKey = 0;
        }
        if (keyCommand != 0) {
            int cmd = keyCommand;

            // The list view takes priority over the popup and the download screen; -1 and -2 move,
            // -5 and -6 enter the selection, -4 enters only a node with children, -3 goes back,
            // and other codes are ignored.
            if (AppConfig.listView.isVisible()) {
                // list view is open - delegate to it
                if (cmd == -1) {
                    AppConfig.listView.moveUp();
                } else if (cmd == -2) {
                    AppConfig.listView.moveDown();
                } else if (cmd != -5 && cmd != -6) {
                    if (cmd == -4 && AppConfig.listView.getSelected().getChildCount() > 0) {
                        AppConfig.listView.enterSelected();
                    } else if (cmd == -3) {
                        AppConfig.listView.goBack();
                    }
                } else {
                    MenuNode node = AppConfig.listView.getSelected();
                    // When entering fails and the node is a leaf, the node is activated instead.
                    if (!AppConfig.listView.enterSelected() && node.isLeaf()) {
                        AppConfig.listView.activateSelected();
                    }
                }
            } else if (menuOpen) {
                // options popup is open
                switch (cmd) {
                    case -2: // DOWN
                        // Moves down with wrap-around, then keeps stepping past disabled items;
                        // with only index 3 enabled, from 3 it wraps to 0 and steps through 1 and
                        // 2 back to 3.
                        selectedItem++;
                        if (selectedItem >= menuItems.length) {
                            selectedItem = 0;
                        }
                        while (!itemEnabled[selectedItem]) {
                            selectedItem++;
                            if (selectedItem >= menuItems.length) {
                                selectedItem = 0;
                            }
                        }
                        break;
                    case -1: // UP
                        selectedItem--;
                        if (selectedItem < 0) {
                            selectedItem = menuItems.length - 1;
                        }
                        while (!itemEnabled[selectedItem]) {
                            selectedItem--;
                            if (selectedItem < 0) {
                                selectedItem = menuItems.length - 1;
                            }
                        }
                        break;
                    case -5: // select
                        // The popup closes before the chosen action runs, whatever the item.
                        menuOpen = false;
                        switch (selectedItem) {
                            case 0:
                                AppConfig.downloadScreen.startDownload();
                                break;
                            case 1:
                                AppConfig.downloadScreen.pauseDownload();
                                break;
                            case 2:
                                AppConfig.downloadScreen.startDownload();
                                break;
                            case 3:
                                // In mode 3 the entry is a file, so the file is deleted; in other
                                // modes the download task is removed.
                                if (AppConfig.downloadScreen.getMode() == 3) {
                                    AppConfig.downloadScreen.deleteFile(AppConfig.downloadScreen.getSelectedIndex());
                                } else {
                                    AppConfig.downloadScreen.deleteTask(AppConfig.downloadScreen.getSelectedIndex());
                                }
                                break;
                        }
                        break;
                    case -7:
                        menuOpen = false;
                        break;
                    default:
                        menuOpen = false;
                        break;
                }
            } else {
                // options popup is closed
                switch (cmd) {
                    case -2: // DOWN
                        AppConfig.downloadScreen.selectNext();
                        break;
                    case -1: // UP
                        AppConfig.downloadScreen.selectPrevious();
                        break;
                    case -5: // select
                        // Select acts according to the list mode: mode 0 opens the entry, mode 2
                        // confirms it, and modes 1 and 3 open the options popup through
                        // populateMenu.
                        switch (AppConfig.downloadScreen.getMode()) {
                            case 0:
                                AppConfig.downloadScreen.openSelected();
                                break;
                            case 1:
                            case 3:
                                populateMenu();
                                break;
                            case 2:
                                AppConfig.downloadScreen.confirmSelected();
                                break;
                        }
                        break;
                    case -7: // close the screen
                        // Hides the list view and clears key state before handing returnScreen
                        // back to the main canvas.
                        stop();
                        KuGouPlayer.mainCanvas.showScreen(returnScreen);
                        break;
                    case -6: {
                        // Only when AppConfig.platformKind is 2 is playback stopped and a pending
                        // delete flagged before the list view is shown.
                        if (AppConfig.platformKind == 2) {
                            KuGouPlayer.mainCanvas.stopPlayback();
                            AppConfig.deletePending = true;
                        }
                        AppConfig.listView.setVisible(true);
                        break;
                    }
                }
            }
            keyCommand = 0;
        }
        // A key stays pending until it is released or promoted; with repeatDelay 3 the check fails
        // at counts 0 to 3 and succeeds on the fifth tick after the press, when the count is 4.
        if (pendingKey != 0) {
            // A key down for more than repeatDelay ticks becomes heldKey, which then repeats up/down
            // on every tick until released.
            if (holdTicks++ > AppConfig.repeatDelay) { // key held long enough
                heldKey = pendingKey;
                pendingKey = 0;
                return;
            }
            return;
        }

        if (lastKey != 0) {
            lastKey = 0;
            return;
        }
        // Held-key repeat handles only up and down; in the popup it uses the same wrap and skip
        // rules as single presses.
        if (heldKey != 0) {
            int hk = heldKey;
            if (AppConfig.listView.isVisible()) {
                if (hk == -1) { 
                    AppConfig.listView.moveUp();
                } else if (hk == -2) {
                    AppConfig.listView.moveDown();
                }
            } else if (menuOpen) {
                switch (hk) {
                    case -2:
                        selectedItem++;
                        if (selectedItem >= menuItems.length) {
                            selectedItem = 0;
                        }
                        while (!itemEnabled[selectedItem]) {
                            selectedItem++;
                            if (selectedItem >= menuItems.length) {
                                selectedItem = 0;
                            }
                        }
                        break;
                    case -1:
                        selectedItem--;
                        if (selectedItem < 0) {
                            selectedItem = menuItems.length - 1;
                        }
                        while (!itemEnabled[selectedItem]) {
                            selectedItem--;
                            if (selectedItem < 0) {
                                selectedItem = menuItems.length - 1;
                            }
                        }
                        break;
                }
            } else {
                switch (hk) {
                    case -2:
                        AppConfig.downloadScreen.selectNext();
                        break;
                    case -1:
                        AppConfig.downloadScreen.selectPrevious();
                        break;
                }
            }
        }
    }

    /** populate the options popup based on the current list mode. */
    private void populateMenu() {
        // Modes 0 and 2 leave the popup closed; mode 1 opens it only when the list has items; mode
        // 3 always opens it with only delete enabled.
        switch (AppConfig.downloadScreen.getMode()) {
            case 0:
                break;

            case 1:
                if (AppConfig.downloadScreen.getItemCount() > 0) {
                    menuOpen = true;
                    // For an active task the selection starts on item 1; for an inactive one on
                    // item 0, so it always lands on an enabled item.
                    if (AppConfig.downloadScreen.isSelectedActive()) {
                        // pause, resume and delete enabled
                        itemEnabled = new boolean[]{false, true, true, true};
                        selectedItem = 1;
                    } else {
                        // download and delete enabled
                        itemEnabled = new boolean[]{true, false, false, true};
                        selectedItem = 0;
                    }
                }
                break;

            case 2:
                break;

            case 3:
                // only delete enabled
                menuOpen = true;
                itemEnabled = new boolean[]{false, false, false, true};
                selectedItem = 3;
                break;
        }
    }

    protected final void pressKey(int key) {
        // Setting keyCommand and pendingKey together makes the next tick act once and then start
        // timing the hold; heldKey is reset so a previous repeat stops.
        keyCommand = key;
        pendingKey = key;
        holdTicks = 0;
        heldKey = 0;
    }

    protected final void releaseKey() {
        // A release before repeatDelay ticks counts as a short press.
        if (holdTicks < AppConfig.repeatDelay) {
            lastKey = pendingKey;
        }
        previousKey = heldKey;
        heldKey = 0;
        holdTicks = 0;
        pendingKey = 0;
    }

    /** handle selection of an item in the list view. */
    public final void onItemSelected(String command, MenuNode selected) {
        // Key state is cleared first, so a key that led to this selection is not acted on again by
        // tick.
        clearState();
        // Only the "toggle mark" and "into" commands act; "backto root" and any other command
        // return without effect.
        if (!command.equals("backto root")) {
            if (command.equals("toggle mark")) {
                MenuActions.toggleMark(selected);
                return;
            }
            if (!command.equals("into")) {
                return;
            }
            int nodeId;
            // Node 94 hides the list and opens the options popup, node 95 hides it and returns to
            // returnScreen; any other node is run as a command and then opened.
            switch (nodeId = selected.getId()) {
                case 94:
                    AppConfig.listView.setVisible(false);
                    populateMenu();
                    return;
                case 95:
                    AppConfig.listView.setVisible(false);
                    KuGouPlayer.mainCanvas.showScreen(returnScreen);
                    return;
            }
            MenuActions.runCommand(nodeId, owner);
            MenuActions.openNode(selected, owner);
        }
    }

    private void clearState() {
        holdTicks = heldKey = lastKey = 0;
        keyCommand = pendingKey = 0;
    }

    /** adds the task's file to the playlist when it is an m4a or mp3 file. */
    public final void onPlay(DownloadTask item) {
        menuOpen = false;
        if (item.path.startsWith("file:///")) {
            item.path = item.path.substring("file:///".length());
        }
        // The file is added only when the owner is not locked and the path holds no "buffer."
        // part; the m4a and mp3 tests look for the text anywhere in the path, not only at its end.
        if (!(owner.locked || item.path.indexOf("buffer.") != -1) && (item.path.indexOf("m4a") != -1 || item.path.indexOf("mp3") != -1)) {
            Song song = new Song(item.path);
            owner.addSong(song);
            // After adding, the main canvas list is refreshed and the owner's database is written.
            KuGouPlayer.mainCanvas.refreshList();
            owner.writeDatabase();
        }
    }
}
