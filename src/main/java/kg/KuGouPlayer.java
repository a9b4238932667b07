/*
 * Sets the MIDlet up and drives its lifecycle. The constructor stores device capability probes in
 * AppConfig, creates the MainCanvas, reads the JAD properties "oem" and "gateway" and the
 * microedition.platform property, chooses layout values and a ServiceClient platform id from that
 * string, and calls mainCanvas.init() last. startApp resumes and shows the canvas, pauseApp pauses
 * it, and destroyApp destroys it; exit also goes through destroyApp.
 */
package kg;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppConfig;
import unnamed.MainCanvas;
import unnamed.ServiceClient;
import unnamed.SpriteDrawer;

/**
 * MIDlet入口类
 */
public class KuGouPlayer extends MIDlet {
    
    // 单例实例
    public static KuGouPlayer instance;
    
    // Display对象
    public static Display display;
    
    // 主画布
    public static MainCanvas mainCanvas;
    
    public static boolean loaded;
    
    // 是否暂停标志
    public static boolean paused;
    
    public KuGouPlayer() {
        // Any Throwable during setup is printed and rethrown as a RuntimeException that carries
        // only its message, so the MIDlet fails to construct.
        try {
            instance = this;
            // The probes below fill AppConfig before new MainCanvas() runs, so the flags are
            // already set when the canvas is built.
            display = Display.getDisplay(this);
            
            // 初始化网络状态
            AppConfig.hasNetwork = SpriteDrawer.supportsNetwork();
            
            // 初始化Socket状态
            AppConfig.hasSocket = SpriteDrawer.supportsSocket();
            
            // 检查GB2312编码支持
            AppConfig.unicodeSupported = SpriteDrawer.supportsEncoding("GB2312");
            
            // 初始化文件API支持
            AppConfig.fileApiSupported = SpriteDrawer.supportsFileApi();
            
            // 创建主画布
            mainCanvas = new MainCanvas();
            
            // 获取OEM
            String oem = null;
            // A failing read is treated like an absent property and falls back to the default OEM
            // id.
            try {
                oem = getAppProperty("oem");
            } catch (Exception e) {
                // 忽略
            }
            if (oem == null) {
                oem = "wappush";  // 默认OEM
            }
            ServiceClient.setOemId(oem);
            // This read is outside the inner try, so an exception here reaches the outer catch; if
            // the property is absent, AppConfig.gateway keeps its default.
            String gateway = getAppProperty("gateway");
            if (gateway != null) {
                AppConfig.gateway = gateway;
            }
            
            // 获取平台信息
            String platform = null;
            try {
                platform = System.getProperty("microedition.platform");
            } catch (Exception e) {
                // 忽略
            }
            ServiceClient.setModel(platform);
            // A device that reports no platform is classed as one of the other platforms below.
            if (platform == null) {
                platform = "";
            }
            
            // 检测平台
            if (SpriteDrawer.lacksFileProtocol(platform)) {
                AppConfig.fileUrlPlayback = false;
            } else {
                AppConfig.fileUrlPlayback = true;
            }
            
            // The S60 and S40 checks come after the file protocol check and override fileUrlPlayback, so
            // for these platforms the result of lacksFileProtocol is discarded.
            if (platform.toLowerCase().indexOf("s60") != -1) {
                // S60平台
                AppConfig.platformKind = 3;
                // S60 is tested first, so a string containing both "s60" and "s40" lands here;
                // unlike S40, this branch leaves osType unchanged and turns file URL playback off.
                AppConfig.layoutUnit = 8;
                AppConfig.repeatDelay = 2;
                AppConfig.marginY = 4;
                AppConfig.fileUrlPlayback = false;
                ServiceClient.setPlatformId("S40_240X320");  // S60用S40 ID
            } else if (platform.toLowerCase().indexOf("s40") != -1) {
                // S40平台
                AppConfig.platformKind = 2;
                AppConfig.layoutUnit = 8;
                AppConfig.repeatDelay = 2;
                AppConfig.marginY = 4;
                ServiceClient.osType = 12;
                ServiceClient.setPlatformId("S40_240X320");
                AppConfig.fileUrlPlayback = true;
            } else {
                // 其他平台
                if (mainCanvas.screenWidth < 180) {
                    // 窄屏 (176x220)
                    ServiceClient.osType = 19;
                    // This needs the canvas already built: a screenWidth of 176 gives osType 19
                    // and this id, while 240 takes the else branch with osType 18.
                    ServiceClient.setPlatformId("SE_176X220");
                } else {
                    // 宽屏 (240x320)
                    ServiceClient.osType = 18;
                    ServiceClient.setPlatformId("SE_240X320");
                }
                AppConfig.platformKind = 1;
                AppConfig.layoutUnit = 15;
                AppConfig.repeatDelay = 5;
                AppConfig.marginY = 4;
            }
            
            // 不支持Socket时修改 playerMenuRows 的第三项
            if (!AppConfig.hasSocket) {
                // This replaces the default 26 at index 2 of the static array, so every later
                // reader in this run sees 46.
                AppConfig.playerMenuRows[2] = 46;
            }
            
            // 启动主画布
            mainCanvas.init();
            
        } catch (Throwable t) {
            t.printStackTrace();
            throw new RuntimeException(t.getMessage());
        }
    }
    
    /**
     * mainCanvas is checked for null before destroy, and notifyDestroyed is called whatever the
     * unconditional flag is, so this method never refuses destruction.
     */
    protected void destroyApp(boolean unconditional) {
        if (mainCanvas != null) {
            mainCanvas.destroy();
        }
        notifyDestroyed();
    }
    
    protected void pauseApp() {
        mainCanvas.pause();
        paused = true;
    }
    
    protected void startApp() {
        mainCanvas.resume();
        display.setCurrent(mainCanvas);
        paused = false;
    }
    
    public final void exit() {
        destroyApp(true);
    }
}
