/*
 * Posts and clears an overlay message through shared AppConfig fields.
 */
package unnamed;

/**
 * 后台线程的提示信息：设置覆盖层文字，由主画布绘制，不阻塞调用线程
 */
public class Notifier {

    public static void show(String message) {
        AppConfig.overlayText = message;
        AppConfig.overlayLevel = 30;
    }

    public static void hide() {
        AppConfig.overlayText = null;
    }
}
