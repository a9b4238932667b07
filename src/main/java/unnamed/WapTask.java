/*
 * Runnable that asks ServiceClient to open its demo address, passing the player's static instance.
 */
package unnamed;

import kg.KuGouPlayer;

/**
 * 用手机浏览器打开 WAP 演示页（ServiceClient.wapDemoUrl）
 */
final class WapTask implements Runnable {

    public final void run() {
        ServiceClient.openUrl(ServiceClient.wapDemoUrl(), KuGouPlayer.instance);
    }
}
