/*
 * Captures the owning view's timer and URL at construction. After sleeping, it loads the ontimer
 * address only if the view still holds that same timer object and URL.
 */
package unnamed;

/**
 * card 的 ontimer：等 timer 的时间（单位 0.1 秒）后，页面没换就打开 ontimer 地址。
 */
final class PostLoadEventTask implements Runnable {
    private BrowserView view;
    private TextPair timer;
    private String url;

    PostLoadEventTask(PageLoader loader) {
        view = PageLoader.getOwner(loader);
        timer = view.pageTimer;
        url = view.currentUrl;
    }

    public final void run() {
        try {
            // The key is in tenths of a second: "30" sleeps 3000 ms. A non-numeric key throws, and
            // the error is logged.
            Thread.sleep(Integer.parseInt(timer.key.trim()) * 100L);
            if (view.pageTimer == timer && url.equals(view.currentUrl)) {
                // timer.value is resolved against the page URL, so relative addresses work.
                view.load(SpriteDrawer.resolveUrl(url, timer.value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
