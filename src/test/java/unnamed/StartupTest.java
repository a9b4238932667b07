package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;

import kg.KuGouPlayer;

/**
 * The MIDlet starts through kg.KuGouPlayer in MicroEmulator (Headless) and its MainCanvas shows the
 * player; the left soft key opens the menu and its entries reach their screens. Runs in its own JVM
 * (main below), since the started MIDlet keeps its tick thread and the shared statics.
 */
public class StartupTest {

    @Test
    public void startsOnThePlayerAndTheMenuReachesItsScreens() throws Exception {
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", cp, StartupTest.class.getName())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) {
            out.write(b, 0, n);
        }
        p.waitFor();
        String result = out.toString("UTF-8");
        assertEquals("current player 3\n"
                + "menu Music lists\n"
                + "submenu All songs\n"
                + "list 1\n"
                + "back 3\n"
                + "downloads 10\n"
                + "return 3\n"
                + "popup gone\n", result.substring(result.indexOf("RESULT\n") + 7));
    }

    private static void key(int code) throws InterruptedException {
        KuGouPlayer.mainCanvas.keyPressed(code);
        KuGouPlayer.mainCanvas.keyReleased(code);
        Thread.sleep(300);
    }

    /** the MIDlet's side: start, press keys, print what is on show */
    public static void main(String[] args) throws Exception {
        TestEnv.setUp();
        AppConfig.gateway = "127.0.0.1:1"; // the start's register call stays on this machine
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", KuGouPlayer.class.getName()});
        for (int i = 0; i < 200 && (KuGouPlayer.display == null
                || KuGouPlayer.display.getCurrent() != KuGouPlayer.mainCanvas); i++) {
            Thread.sleep(50);
        }
        MainCanvas canvas = KuGouPlayer.mainCanvas;
        StringBuffer s = new StringBuffer();
        s.append(KuGouPlayer.display.getCurrent() == canvas ? "current player " : "not current ")
                .append(canvas.screenState).append('\n');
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
        for (int i = 0; i < 6; i++) {
            key(-2);
        }
        key(-5);
        s.append("downloads ").append(canvas.screenState).append('\n');
        key(-7);
        s.append("return ").append(canvas.screenState).append('\n');
        AppConfig.loginScreen.pushFromTable(16);
        Thread.sleep(300);
        key(-6);
        Thread.sleep(500);
        s.append(AppConfig.loginScreen.hasPopups() ? "popup stays\n" : "popup gone\n");
        System.out.print("RESULT\n" + s);
        System.out.flush();
        System.exit(0);
    }
}
