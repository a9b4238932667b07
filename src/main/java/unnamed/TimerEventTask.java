/*
 * Fires a page's timer event once after its delay, and only if the owner view still holds the same
 * timer and event objects captured at construction.
 */
package unnamed;

/**
 * <onevent type="ontimer">：等 timer 的时间（单位 0.1 秒）后，页面没换就执行该事件。
 */
final class TimerEventTask implements Runnable {
    private BrowserView view;
    private TextPair timer;
    private SoftKey event;

    TimerEventTask(PageLoader loader) {
        view = PageLoader.getOwner(loader);
        timer = view.pageTimer;
        event = view.pageEvent;
    }

    public final void run() {
        try {
            // The value is in tenths of a second, so "30" sleeps 3000 ms; a non-numeric value
            // lands in the catch.
            Thread.sleep(Integer.parseInt(timer.key.trim()) * 100L);
            if (view.pageTimer == timer && view.pageEvent == event) {
                event.activate(-5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
