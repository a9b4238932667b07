package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import kg.KuGouPlayer;

/**
 * The MIDlet starts through kg.KuGouPlayer in MicroEmulator (Headless) and its MainCanvas shows the
 * player; the left soft key opens the menu and its entries reach their screens. Runs in its own JVM
 * (main below), since the started MIDlet keeps its tick thread and the shared statics; the popups
 * are tried in the test's own JVM.
 */
public class StartupTest {

    @Test
    public void startsOnThePlayerAndTheMenuReachesItsScreens() throws Exception {
        // One line per step of main: the first screen, then each key press.
        assertEquals("current player 3\n"
                + "menu Music lists\n"
                + "submenu All songs\n"
                + "list 1\n"
                + "back 3\n"
                + "downloads 10\n"
                + "return 3\n"
                + "popup gone\n", run());
    }

    /** a device that does not report microedition.platform */
    @Test
    public void startsWithoutThePlatformProperty() throws Exception {
        // Any argument makes main stop after its first line.
        assertEquals("current player 3\n", run("no platform"));
    }

    /**
     * Popups: one pushed while another shows waits behind it, and is shown in place when that one
     * goes; the scroll keys scroll the one shown; a colour tag gives its colour; long text wraps.
     */
    @Test
    public void popupsQueueScrollAndColour() throws Exception {
        TestEnv.device();
        // Width 0 means no screen size was reported, so fixed dimensions are used instead.
        if (AppConfig.screenWidth == 0) {
            AppConfig.screenWidth = 240;
            AppConfig.screenHeight = 320;
        }
        PlaybackView.initialize();
        AppConfig.popupTexts = new String[][] {{"Playback error", "This file cannot be played.", "OK"}};
        PopupQueue queue = new PopupQueue(null);
        // A scroll key on an empty queue must not fail.
        queue.handleKey(-2);
        StringBuffer text = new StringBuffer("[color=ff8800]orange[/color]");
        // 60 more lines, so the text is taller than the popup and can scroll.
        for (int i = 0; i < 60; i++) {
            text.append("\nline ").append(i);
        }
        TextPopup shown = new TextPopup("Help", text.toString(), "OK", null, 26);
        queue.push(shown);
        // Fixed here so the asserts below show that the later pushes left the shown popup alone.
        shown.yOffset = 0;
        shown.state = 2;
        queue.pushFromTable(0);
        queue.push(new TextPopup("Notice", "next", "OK", null, 26));
        assertEquals(2, shown.state);
        assertEquals(0, shown.yOffset);
        int[] top = paint(queue);
        boolean orange = false;
        for (int i = 0; i < top.length; i++) {
            // The alpha byte is masked off before comparing the colour.
            orange |= (top[i] & 0xFFFFFF) == 0xFF8800;
        }
        assertTrue(orange);
        queue.handleKey(-2);
        assertFalse(java.util.Arrays.equals(top, paint(queue)));
        // The popup that waited takes its place, starting unscrolled.
        queue.dismissCurrent();
        assertEquals(0, queue.current().yOffset);
    }

    private static int[] paint(PopupQueue queue) {
        Image image = Image.createImage(AppConfig.screenWidth, AppConfig.screenHeight);
        // Paints the popup in the area given by popupLayout[4] and the popup background's height,
        // then returns the whole screen's pixels.
        queue.paint(image.getGraphics(), 0, PlaybackView.popupLayout[4], AppConfig.screenWidth,
                PlaybackView.popupBackground.getHeight());
        int[] rgb = new int[AppConfig.screenWidth * AppConfig.screenHeight];
        image.getRGB(rgb, 0, AppConfig.screenWidth, 0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        return rgb;
    }

    /** runs main below in a JVM of its own with the given arguments; returns what it printed */
    private static String run(String... args) throws Exception {
        // Under Surefire, java.class.path may not list the test classes, so Surefire's own
        // property is tried first.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        java.util.List command = new java.util.ArrayList(java.util.Arrays.asList(new String[] {
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
                "-cp", cp, StartupTest.class.getName()}));
        command.addAll(java.util.Arrays.asList(args));
        // stderr is passed through so the child's errors appear in the test output. Only stdout is
        // captured.
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) {
            out.write(b, 0, n);
        }
        p.waitFor();
        String result = out.toString("UTF-8");
        // Everything printed before the marker is dropped. The marker "RESULT\n" is 7 characters.
        return result.substring(result.indexOf("RESULT\n") + 7);
    }

    private static void key(int code) throws InterruptedException {
        KuGouPlayer.mainCanvas.keyPressed(code);
        KuGouPlayer.mainCanvas.keyReleased(code);
        // This gives the MIDlet's tick thread time to act on the key.
        Thread.sleep(300);
    }

    /** the MIDlet's side: start, press keys, print what is on show */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) { // the emulator's platform stays out of the JVM's system properties
            org.microemu.app.util.MIDletSystemProperties.applyToJavaSystemProperties = false;
        }
        TestEnv.setUp();
        AppConfig.gateway = "127.0.0.1:1"; // the start's register call stays on this machine
        // Uses the system class loader, so the MIDlet's statics are the ones this class reads.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", KuGouPlayer.class.getName()});
        // Waits up to 10 s (200 × 50 ms) for MainCanvas to become current.
        for (int i = 0; i < 200 && (KuGouPlayer.display == null
                || KuGouPlayer.display.getCurrent() != KuGouPlayer.mainCanvas); i++) {
            Thread.sleep(50);
        }
        MainCanvas canvas = KuGouPlayer.mainCanvas;
        StringBuffer s = new StringBuffer();
        s.append(KuGouPlayer.display.getCurrent() == canvas ? "current player " : "not current ")
                .append(canvas.screenState).append('\n');
        if (args.length > 0) {
            finish(s);
        }
        // The left soft key opens the menu.
        key(-6);
        s.append(AppConfig.listView.isVisible() ? "menu " : "no menu ")
                .append(AppConfig.listView.getSelected().getLabel()).append('\n');
        key(-5);
        s.append("submenu ").append(AppConfig.listView.getSelected().getLabel()).append('\n');
        key(-5);
        s.append("list ").append(canvas.screenState).append('\n');
        key(-7);
        s.append("back ").append(canvas.screenState).append('\n');
        // Downloads: the seventh entry of the player menu
        key(-6);
        // Six presses down move from the first entry to the seventh.
        for (int i = 0; i < 6; i++) {
            key(-2);
        }
        key(-5);
        s.append("downloads ").append(canvas.screenState).append('\n');
        key(-7);
        s.append("return ").append(canvas.screenState).append('\n');
        AppConfig.popups.pushFromTable(16);
        Thread.sleep(300);
        // The left soft key dismisses the popup that was pushed.
        key(-6);
        Thread.sleep(500);
        s.append(AppConfig.popups.hasPopups() ? "popup stays\n" : "popup gone\n");
        finish(s);
    }

    private static void finish(StringBuffer s) {
        System.out.print("RESULT\n" + s);
        System.out.flush();
        // exit is needed because the MIDlet's thread would keep the JVM running. The flush comes
        // first so the output isn't lost.
        System.exit(0);
    }
}
