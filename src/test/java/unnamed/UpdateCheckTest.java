/*
 * Runs the update checks against a local ServiceServer, whose reply each test sets by rewriting
 * update.properties in its data folder, then reads back the requests the server recorded. Class
 * setup fixes the screen size, the messages and 18 placeholder popup texts, so a shown popup can
 * be told apart by its title, and it points AppConfig.gateway at the server's port. Each test
 * starts with an empty PopupQueue, no update URL and no forced flag. check runs UpdateTask on the
 * test thread and returns the overlay text it left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import kg.KuGouPlayer;
import standin.ServiceServer;

/**
 * "Check for update" (the update tab's UpdateTask) against the stand-in service on a free port,
 * reached the gateway way (AppConfig.gateway, X-Online-Host).
 */
public class UpdateCheckTest {

    private static ServiceServer server;
    /**
     * The folder from which the server reads update.properties.
     */
    private static File data;

    @BeforeClass
    public static void start() throws Exception {
        TestEnv.setUp();
        TestEnv.display();
        // The size is filled in only when nothing earlier in this JVM has set one.
        if (AppConfig.screenWidth == 0) {
            AppConfig.screenWidth = 240;
            AppConfig.screenHeight = 320;
        }
        PlaybackView.initialize();
        AppConfig.messages = PlaybackView.loadLines("lang/msg.txt", '\n');
        AppConfig.popupTexts = new String[18][];
        // Titles title0 to title17 let the tests tell which entry of the table was pushed; an
        // update offer shows title17.
        for (int i = 0; i < 18; i++) {
            AppConfig.popupTexts[i] = new String[] {"title" + i, "text" + i, "OK", "Back"};
        }
        ServiceClient.setModel("MicroEmulator-2.0.4");
        ServiceClient.setOemId("wappush");
        // A unique name from createTempFile, which is then made into a folder.
        data = File.createTempFile("standin", "");
        data.delete();
        data.mkdirs();
        // Port 0 leaves the choice of port to the server; getPort gives the one it listens on.
        server = ServiceServer.start(0, data);
        AppConfig.gateway = "127.0.0.1:" + server.getPort();
        AppConfig.connectionMode = 0;
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void reset() {
        AppConfig.popups = new PopupQueue(null);
        AppConfig.updateUrl = null;
        AppConfig.updateForced = false;
    }

    private static void settings(String settings) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(data, "update.properties"));
        out.write(settings.getBytes("ISO-8859-1"));
        out.close();
    }

    /** Sets the stand-in's update.properties, runs the update tab's check, returns the message shown. */
    private static String check(String settings) throws Exception {
        settings(settings);
        ServiceClient.updateConnection = new HttpLoader();
        // run is called directly, so the check finishes on the test thread before the asserts;
        // 29600 is the version the request sends as ver.
        new UpdateTask(29600, true).run();
        assertEquals(false, AppConfig.updateRunning);
        return AppConfig.overlayText;
    }

    private static String lastCall() {
        List calls = server.calls();
        // Fails with an index error if no request reached the server.
        return (String) calls.get(calls.size() - 1);
    }

    @Test
    public void newerVersionOffersTheOptionalUpdate() throws Exception {
        // 29700 is above the 29600 that the task reports, so an update is offered.
        check("version=29700\nurl=http://g.player.example/new/KuGou.jad\n");
        assertEquals("http://g.player.example/new/KuGou.jad", AppConfig.updateUrl);
        assertEquals("title17", AppConfig.popups.current().getTitle());
        assertEquals(false, AppConfig.updateForced);
        // The recorded call names g.player.example even though the socket went to 127.0.0.1.
        assertTrue(lastCall(), lastCall().startsWith("GET g.player.example/newmkg/update.aspx?"));
        assertTrue(lastCall(), lastCall().indexOf("&ver=29600&") > 0);

        // The same version with forced=true sets the forced flag.
        check("version=29700\nforced=true\nurl=http://g.player.example/new/KuGou.jad\n");
        assertEquals(true, AppConfig.updateForced);
    }

    @Test
    public void sameVersionIsUpToDate() throws Exception {
        // With equal versions, messages[16] goes to the overlay and no popup is pushed.
        assertEquals(AppConfig.messages[16], check("version=29600\n"));
        assertNull(AppConfig.popups.current());
        assertNull(AppConfig.updateUrl);
        // no update element: the service's own message
        assertEquals("Closed today", check("message=Closed today\n"));
    }

    /** the check that the start runs (UpdateChecker, ImgSubject.aspx) */
    @Test
    public void startCheckOffersTheUpdate() throws Exception {
        settings("version=29700\nurl=http://g.player.example/new/KuGou.jad\n");
        AppConfig.syncEnabled = true;
        UpdateChecker checker = new UpdateChecker();
        checker.checkForUpdate(false);
        // checkForUpdate works on updateThread, so the test joins it (up to 10 s) before reading
        // its results.
        checker.updateThread.join(10000);
        assertTrue(lastCall(), lastCall().startsWith("GET g.player.example/newmkg/imgsubject.aspx?"));
        assertEquals("http://g.player.example/new/KuGou.jad", AppConfig.updateUrl);
        assertEquals("title17", AppConfig.popups.current().getTitle());
    }

    @Test
    public void brokenReplyShowsTheFailure() throws Exception {
        // With broken=true, messages[15] is shown in place of an offer, and no URL is kept.
        assertEquals(AppConfig.messages[15], check("version=29700\nbroken=true\n"));
        assertNull(AppConfig.popups.current());
        assertNull(AppConfig.updateUrl);
    }

    @Test
    public void userIdIsStoredAndTheAssignedIdSentNextTime() throws Exception {
        Field idUser = ServiceClient.class.getDeclaredField("idUser");
        idUser.setAccessible(true);
        // Clears the private static id so that the first call goes out without one.
        idUser.set(null, null);
        check("version=29600\n");
        String first = lastCall();
        String userId = ServiceClient.getUserId();
        assertNotNull(userId);
        // The generated user id is kept in Player/data/id2 under the e: root.
        assertTrue(TestEnv.file("Player/data/id2").isFile());
        assertTrue(first, first.indexOf("&userid=" + userId + "&") > 0);
        assertEquals(-1, first.indexOf("iduser="));
        // The id that the server assigned in its reply, as ServiceClient kept it.
        String assigned = (String) idUser.get(null);
        assertNotNull(assigned);

        check("version=29600\n");
        String second = lastCall();
        assertTrue(second, second.indexOf("&userid=" + userId + "&") > 0);
        // The second call sends both the stored user id and the assigned one.
        assertTrue(second, second.indexOf("&iduser=" + assigned + "&") > 0);
    }
}
