package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds up to five TextPopups; the first one is shown.
 *
 * Uses a PopupListener callback to route key events.
 */
public final class PopupQueue {

    /** vector of active popups (index 0 = the one shown) */
    private Vector popups;

    /** listener called for each key event when a popup is active */
    private PopupListener listener;

    public PopupQueue(PopupListener listener) {
        this.listener = listener;
        popups = new Vector();
    }

    /** @return the first popup, or null if empty */
    public final TextPopup current() {
        if (popups.isEmpty()) {
            return null;
        }
        return (TextPopup) popups.elementAt(0);
    }

    /**
     * Create a popup from a menu item definition in AppConfig.popupTexts
     * and add it to the queue.
     *
     * @param menuIndex index into AppConfig.popupTexts
     * @return true if the popup was created
     */
    public final boolean pushFromTable(int menuIndex) {
        // At most five popups are queued; an index outside the table or a full queue adds nothing.
        if (menuIndex < 0 || menuIndex >= AppConfig.popupTexts.length || popups.size() >= 5) {
            return false;
        }
        String title = AppConfig.popupTexts[menuIndex][0];
        String text = AppConfig.popupTexts[menuIndex][1];
        String leftBtn = null;
        String rightBtn = null;
        if (AppConfig.popupTexts[menuIndex].length >= 3) {
            leftBtn = AppConfig.popupTexts[menuIndex][2];
        }
        if (AppConfig.popupTexts[menuIndex].length >= 4) {
            rightBtn = AppConfig.popupTexts[menuIndex][3];
        }

        TextPopup top = current();
        // A first popup already set to state 3 is dropped and marked 4 before the new one is
        // added.
        if (top != null && top.state == 3) {
            if (popups.size() > 0) {
                popups.removeElementAt(0);
            }
            top.state = 4;
        }
        TextPopup popup = new TextPopup(title, text, leftBtn, rightBtn, PlaybackView.popupLayout[0]);
        popups.addElement(popup);
        // New popups start shifted down by the background height less 20 px; callers can lower
        // yOffset to slide it in.
        popup.yOffset = PlaybackView.popupBackground.getHeight() - 20;
        popup.state = 1;
        return true;
    }

    /** add a pre-built popup to the queue.
     * A first popup in state 3 is removed and set to state 4 first.*/
    public final void push(TextPopup popup) {
        if (popups.size() >= 5) {
            return;
        }
        TextPopup prev = current();
        if (prev != null && prev.state == 3) {
            if (popups.size() > 0) {
                popups.removeElementAt(0);
            }
            prev.state = 4;
        }
        popups.addElement(popup);
        popup.yOffset = PlaybackView.popupBackground.getHeight() - 20;
        popup.state = 1;
    }

    public final void paint(Graphics g, int x, int y, int w, int h) {
        if (popups.size() > 0) {
            ((TextPopup) popups.elementAt(0)).paint(g, x, y, w, h);
        }
    }

    /**
     * Handle an input event.
     * Scroll events (-2 = down, -1 = up) go to the first popup.
     * Other key events are routed to the first popup via the listener.
     * Key codes are also recorded in the key buffer.
     */
    public final void handleKey(int keyCode) {
        // record in key buffer
        if (!AppConfig.showBorders) {
            // Index is capped at the last slot, so once full, later keys overwrite that slot while
            // keyIndex keeps growing.
            AppConfig.keyBuffer[Math.min(AppConfig.keyBuffer.length - 1, AppConfig.keyIndex++)] = (byte) keyCode;
        }

        // Scroll keys go to the popup shown; on an empty queue a key does nothing.
        if (popups.isEmpty()) {
            return;
        }
        if (keyCode == -1) {
            current().scrollUp();
            return;
        }
        if (keyCode == -2) {
            current().scrollDown();
            return;
        }
        listener.onKey(current(), keyCode);
    }

    /** Dismiss the first popup. One in state 4 is removed; otherwise it is
     * removed if another follows (which then gets state 4), or set to state 3. */
    public final void dismissCurrent() {
        // current() is null on an empty queue, so this must only be called with a popup queued.
        if (current().state == 4) {
            if (popups.size() > 0) {
                popups.removeElementAt(0);
            }
            return;
        }
        // With a successor, the first popup is removed at once and the next one is shown in place,
        // marked 4; a lone popup is only marked 3.
        if (popups.size() > 1) {
            popups.removeElementAt(0);
            TextPopup next = current();
            next.yOffset = 0;
            next.state = 4;
        } else {
            current().state = 3;
        }
    }

    public final boolean hasPopups() {
        return popups.size() > 0;
    }
}
