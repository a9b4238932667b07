/*
 * Prepares, once per JVM, what MIDlet code needs outside a phone: a JSR-75 file system rooted in a
 * temporary folder, a MicroEmulator bridge that serves an in-memory RecordStore and the test
 * classpath's resources, and, on request, a device and a running Display. setUp must come first;
 * fileRoot, file, device and display each call it themselves. Each entry point is synchronized and
 * returns early once its state exists, so tests may call them repeatedly and in any order.
 * AppConfig's root and cache folders point at e:/, which the file system maps to the e: folder
 * under the temporary root.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import kg.KuGouPlayer;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.cldc.file.FileSystem;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs MIDlet code in a plain JUnit test: MicroEmulator's JSR-75 file system on a temporary root (with
 * the "e:" folder that the code's root e:/ maps to) and an in-memory RecordStore.
 */
public final class TestEnv {

    /**
     * Null until setUp has run, so it also serves as the flag that setup is done.
     */
    private static File root;

    private TestEnv() {
    }

    public static synchronized void setUp() {
        if (root != null) {
            return;
        }
        try {
            // createTempFile is used only to get a unique name: the file is deleted and the path
            // becomes a folder holding e:.
            root = File.createTempFile("kugou", "fs");
            root.delete();
            new File(root, "e:").mkdirs();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        Map params = new HashMap();
        params.put(FileSystem.fsRootConfigProperty, root.getAbsolutePath());
        new FileSystem().registerImplementation(params);
        final RecordStoreManager records = new MemoryRecordStoreManager();
        // Every RecordStore opened through MIDletBridge lands in this one in-memory manager, which
        // all tests in the JVM share.
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() {
                return records;
            }

            public Launcher getLauncher() {
                return null;
            }

            // Every application property reads as null.
            public String getAppProperty(String key) {
                return null;
            }

            // Resources are looked up on the test classpath through TestEnv's class.
            public InputStream getResourceAsStream(String name) {
                return TestEnv.class.getResourceAsStream(name);
            }

            public void notifyDestroyed(MIDletContext context) {
            }

            public void destroyMIDletContext(MIDletContext context) {
            }

            public int checkPermission(String permission) {
                return 1;
            }

            public boolean platformRequest(String url) {
                return false;
            }
        });
        // The code's paths start with e:/, which matches the e: folder made above.
        AppConfig.rootDir = "e:/";
        AppConfig.cacheDir = "e:/";
    }

    /** The emulator's file-system root; the code's e:/ is the folder "e:" in it. */
    public static File fileRoot() {
        setUp();
        return root;
    }

    /** A file under the e: root, for a path written the code's way without "e:/". */
    public static File file(String path) {
        return new File(new File(fileRoot(), "e:"), path);
    }

    /** A display-less device (as org.microemu.app.Headless makes), for fonts, images and canvases. */
    public static synchronized void device() {
        setUp();
        // Also returns early when something else, such as the Headless launcher, has already made
        // a device.
        if (DeviceFactory.getDevice() != null) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            DisplayComponent component = new NoUiDisplayComponent();
            InputMethod input = new J2SEInputMethod();
            // Field initialisers run in order, so the display is built with this context after the
            // component and input already exist.
            DeviceDisplay display = new J2SEDeviceDisplay(this);
            FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return TestEnv.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        try {
            // The device is created from DeviceImpl's default location, loaded through the test
            // class loader.
            DeviceFactory.setDevice(DeviceImpl.create(context, TestEnv.class.getClassLoader(),
                    DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A MIDlet that only lends its Display to KuGouPlayer.display. */
    public static class DisplayMidlet extends MIDlet {
        protected void startApp() {
            // Keeps the first Display if one is already set.
            if (KuGouPlayer.display == null) {
                KuGouPlayer.display = Display.getDisplay(this);
            }
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /** MicroEmulator's Headless launcher running DisplayMidlet, so that screens can be made current. */
    public static synchronized void display() throws InterruptedException {
        setUp();
        if (KuGouPlayer.display == null) {
            // Set before Headless starts, so that AWT runs without a screen.
            System.setProperty("java.awt.headless", "true");
            // The system class loader option lets the MIDlet share KuGouPlayer's statics with the
            // test, so the write in startApp is seen here.
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", DisplayMidlet.class.getName()});
            // Waits up to 100 × 50 ms (5 s) for startApp; on timeout it returns with display still
            // null.
            for (int i = 0; i < 100 && KuGouPlayer.display == null; i++) {
                Thread.sleep(50);
            }
        }
    }
}
