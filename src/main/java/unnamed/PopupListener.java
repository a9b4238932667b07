package unnamed;

/**
 * Listener for popup interactions.
 * Called by PopupQueue when a key is pressed while a popup is active.
 */
public interface PopupListener {
    /**
     * keyCode is the raw code sent to PopupQueue.handleKey.
     */
    void onKey(TextPopup popup, int keyCode);
}
