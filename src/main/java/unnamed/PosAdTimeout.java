/*
 * A TimerTask that closes the HttpLoader it was given when it fires, which ends a pending
 * position-ad request.
 */
package unnamed;

import java.util.TimerTask;

/**
 * 30 秒后中止定位广告的请求
 */
final class PosAdTimeout extends TimerTask {

    private final HttpLoader loader;

    PosAdTimeout(PosAdTask task, HttpLoader loader) {
        this.loader = loader;
    }

    public final void run() {
        loader.close();
    }
}
