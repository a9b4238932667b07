/*
 * Drives the browser page and its pop-up menu from key input. start registers this object as the
 * listener of the shared menu, AppConfig.listView. On its first call only, it also starts the
 * background task and loads the first tab. pollKeys handles one pending key from setKey: it goes
 * to the menu when the menu is visible, to the order dialog when that is shown, and otherwise to
 * the BrowserView page, focus and history navigation. pollKeys also counts polls on a held key
 * and, once past AppConfig.repeatDelay, passes that key to the page on every later poll.
 * onItemSelected runs menu commands by node id, and paint draws the page and the bottom bar and
 * queues a one-time resume prompt.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import kg.KuGouPlayer;

public final class PlaybackCanvas implements ItemSelectListener
{
    /**
     * True while neither the tab bar nor the list has focus. The first down key clears it and
     * highlights the tab bar, and up from the tab bar sets it again.
     */
    public boolean atTop = true;
    /**
     * Key waiting for the next pollKeys call; zero means none, and it is zeroed once handled.
     */
    private int keyCode;
    /**
     * Key still counting toward the repeat threshold; it moves into repeatKey once holdTicks
     * passes AppConfig.repeatDelay.
     */
    private int holdKey;
    private int holdTicks;
    /**
     * Key passed to the page on every poll after the threshold, until setKey, clearKeys or
     * resetKeys zeroes it.
     */
    private int repeatKey;
    private int holdCount;
    private boolean firstRun = true;
    /**
     * True while history entries are navigated in place of the page; up and down move
     * historyScroll, and -5 leaves.
     */
    public boolean browsing = false;
    public BrowserView list = new BrowserView();

    public PlaybackCanvas()
    {
        PlaybackView.initialize();
    }

    public final void start()
    {
        AppConfig.listView.open(AppConfig.browserMenuRows, PlaybackView.lengths[0]);
        AppConfig.listView.setListener(this);
        // Only the first start launches the task and loads the first tab, and titles are loaded
        // only if none are held yet.
        if(firstRun)
        {
            KuGouClient.startCyTask();
            if(list.titles.isEmpty())
                list.loadTitles();
            list.load(list.firstTabUrl(0));
            firstRun = false;
        }
        // Drops key state left from before, so an old held key cannot start repeating.
        resetKeys();
    }

    public final void paint(Graphics g)
    {
        g.setFont(BrowserView.font);
        // While browsing history, the page and title bar are not drawn here; only the bottom bar
        // is.
        if(!browsing)
        {
            list.paintPage(g);
            if(!list.cursorEnabled)
                list.paintTitleBar(g);
        }
        g.setColor(0);
        // Black bar along the bottom edge, as tall as the top bar.
        g.fillRect(0, AppConfig.screenHeight - list.topBarHeight, AppConfig.screenWidth, list.topBarHeight);
        if(AppConfig.resumePromptPending)
        {
            // The message embeds the count from AppConfig.downloadScreen.getUnfinishedCount().
            AppConfig.popups.push(new TextPopup("\u63D0\u793A", (new StringBuffer()).append("\u60A8\u6709").append(AppConfig.downloadScreen.getUnfinishedCount()).append("\u9996\u6B4C\u66F2\u672A\u4E0B\u8F7D\u5B8C\u6210\uFF0C\u662F\u5426\u6062\u590D\u7EE7\u7EED\u4E0B\u8F7D?").toString(), "\u786E\u5B9A", "\u53D6\u6D88", 26));
            // Cleared at once, so the prompt is pushed a single time and not on every repaint.
            AppConfig.resumePromptPending = false;
        }
    }

    public final void resetKeys()
    {
        holdTicks = 0;
        repeatKey = 0;
        holdCount = 0;
        keyCode = 0;
        holdKey = 0;
    }

    /**
     * A new press becomes both the pending key and the held key, and any running repeat stops.
     */
    protected final void setKey(int keyCode)
    {
        this.keyCode = keyCode;
        holdKey = keyCode;
        holdTicks = 0;
        repeatKey = 0;
    }

    /**
     * Stops holding and repeating but leaves keyCode, so a press not yet polled is still handled.
     */
    protected final void clearKeys()
    {
        repeatKey = 0;
        holdTicks = 0;
        holdKey = 0;
    }

    public final void pollKeys()
    {
        if(keyCode != 0)
        {
            int key = keyCode;
            // While the menu is visible it takes every key, and the page sees none.
            if(AppConfig.listView.isVisible())
            {
                if(key == -1)
                    AppConfig.listView.moveUp();
                else
                if(key == -2)
                    AppConfig.listView.moveDown();
                else
                if(key == -5 || key == -6)
                {
                    MenuNode node = AppConfig.listView.getSelected();
                    // If enterSelected returns false, a leaf node is activated; otherwise the
                    // key only collapses.
                    if(!AppConfig.listView.enterSelected() && node.isLeaf())
                        AppConfig.listView.activateSelected();
                } else
                if(key == -4)
                {
                    // Right only opens nodes with children; unlike select, it never activates a
                    // leaf.
                    if(AppConfig.listView.getSelected().getChildCount() > 0)
                        AppConfig.listView.enterSelected();
                } else
                if(key == -3)
                    AppConfig.listView.goBack();
            } else
            if(AppConfig.playbackCanvas.list.showingDialog)
            {
                // the right soft key cancels the order
                if(key == -5 || key == -6 || key == -7)
                {
                    // Any other key is ignored while the dialog is open, so navigation cannot
                    // leave it.
                    AppConfig.playbackCanvas.list.showingDialog = false;
                    AppConfig.hasCursor = true;
                    AppConfig.playbackCanvas.list.handleOrderResult(key != -7);
                }
            } else
            {
                AppConfig.hasCursor = true;
                // When not browsing, the page handles every key first, and the branches below then
                // add focus and history moves for the same key.
                if(!browsing)
                    list.handleKey(key);
                // -6 returns to the player only when no popup is open and the page is not loading,
                // and it reactivates the menu.
                if(key == -6 && !list.popupVisible && list.state != BrowserView.STATE_LOADING)
                {
                    KuGouPlayer.mainCanvas.showPlayer();
                    AppConfig.deletePending = true;
                    AppConfig.listView.setVisible(true);
                } else
                if(key == -5)
                {
                    if(browsing)
                    {
                        // Leaving history browsing loads the entry under the history cursor, if any
                        // (an empty or cleared history only leaves).
                        if(list.historyScroll >= 0 && list.historyScroll < list.history.size())
                            list.load(list.currentHistoryUrl());
                        browsing = false;
                    }
                } else
                if(key == -1)
                {
                    if(browsing)
                    {
                        list.historyScroll--;
                        // Clamped at the first entry.
                        list.historyScroll = Math.max(0, list.historyScroll);
                    } else
                    if(list.cursorEnabled && list.selectedIndex < 0)
                    {
                        // Up with the list cursor above its first item moves focus to the tab bar.
                        // The list area then starts 23 pixels lower: with topBarHeight 20 and a
                        // screen height of 320, it spans from y 43 with height 277.
                        list.selectionActive = true;
                        list.cursorEnabled = false;
                        list.setBounds(0, list.topBarHeight + 23, AppConfig.screenWidth, AppConfig.screenHeight - list.topBarHeight - 23);
                        list.renderItems();
                        list.selectedIndex = -1;
                    } else
                    if(list.selectionActive)
                    {
                        list.selectionActive = false;
                        atTop = true;
                    }
                } else
                if((key == -3 || key == -4) && list.selectionActive)
                    // on the highlighted tab bar left/right open the neighbouring tab
                    list.navigateTitle(key == -3);
                else
                if(key == -2)
                    if(browsing)
                    {
                        list.historyScroll++;
                        // Clamped at the last entry. With an empty history, min(-1, ...) leaves
                        // -1, which the range check on -5 treats as nothing to load.
                        list.historyScroll = Math.min(list.history.size() - 1, list.historyScroll);
                    } else
                    if(atTop)
                    {
                        // The first down from the top highlights the tab bar.
                        atTop = false;
                        list.selectionActive = true;
                    } else
                    if(list.selectionActive && list.items.size() > 0)
                    {
                        // A second down enters the list at item 0, but only when the page has
                        // items.
                        list.selectionActive = false;
                        list.cursorEnabled = true;
                        list.selectedIndex = 0;
                        list.selectItem(0);
                        // The height subtracts twice topBarHeight to leave room for the top bar
                        // and the bottom bar drawn in paint; with topBarHeight 20 and height 320
                        // that gives 280 from y 20.
                        list.setBounds(0, list.topBarHeight, AppConfig.screenWidth, AppConfig.screenHeight - (list.topBarHeight << 1));
                        list.renderItems();
                    }
            }
            // Consumes the press so it is handled once; repeats come only from the hold logic
            // below.
            keyCode = 0;
        }
        if(holdKey != 0)
        {
            // a key held longer than the threshold starts repeating
            if(holdTicks++ > AppConfig.repeatDelay)
            {
                // The check post-increments and counts the poll that handled the press, so with
                // repeatDelay 3 the repeat begins on the fifth poll of a held key.
                repeatKey = holdKey;
                holdKey = 0;
            }
        } else
        {
            if(repeatKey != 0)
            {
                // Repeats go straight to the page, skip the dialog, history and focus handling
                // above, and pause while the menu is visible.
                if(!AppConfig.listView.isVisible())
                {
                    AppConfig.hasCursor = true;
                    list.handleKey(repeatKey);
                }
            }
            return;
        }
    }

    public final void onItemSelected(String command, MenuNode node)
    {
        // Only "toggle mark" and "into" act; "backto root" and any other command do nothing.
        if(command.equals("backto root"))
            return;
        if(command.equals("toggle mark"))
        {
            MenuActions.toggleMark(node);
            return;
        }
        if(command.equals("into"))
            switch(node.getId())
            {
            case 1:
                AppConfig.listView.setVisible(false);
                // Reloads the tab at titleIndex; every acting case hides the menu first.
                list.load(list.tabUrlAt(list.titleIndex));
                return;

            case 18:
                AppConfig.listView.setVisible(false);
                // Switches to history navigation, so paint stops drawing the page.
                browsing = true;
                return;

            case 8:
                AppConfig.listView.setVisible(false);
                KuGouPlayer.mainCanvas.showScreen(10);
                return;

            case 20:
                AppConfig.listView.setVisible(false);
                list.goBack();
                return;

            case 19:
                AppConfig.listView.setVisible(false);
                list.goForward();
                return;

            case 21:
                AppConfig.listView.setVisible(false);
                list.reloadPage();
                return;

            case 22:
            case 23:
            case 24:
            case 25:
            case 28:
            case 29:
            case 30:
            case 31:
            case 33:
            case 34:
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            // These ids and any unlisted id do nothing and leave the menu visible.
            default:
                return;

            case 13:
                AppConfig.listView.setVisible(false);
                KuGouPlayer.mainCanvas.showScreen(3);
                return;

            case 32:
                AppConfig.listView.setVisible(false);
                KuGouPlayer.mainCanvas.showScreen(7);
                return;

            case 37:
                AppConfig.listView.setVisible(false);
                // historyScroll is left as is; the range check on -5 keeps a stale index from
                // loading anything.
                list.history.removeAllElements();
                return;

            case 26:
                AppConfig.listView.setVisible(false);
                list.pageUp();
                return;

            case 27:
                AppConfig.listView.setVisible(false);
                list.pageDown();
                return;
            }
    }
}
