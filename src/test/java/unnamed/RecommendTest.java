/*
 * Drives the recommend flow by key presses and by calling the program's own command listeners,
 * then checks what SmsCenter recorded and what it appended to a temporary log file. Each screen
 * change is awaited by polling the Display, because a screen set current only shows up once the
 * emulator's thread has taken it. SmsCenter's paid flag and record are reset after every test, so
 * each test starts with nothing sent and billing off.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import kg.KuGouPlayer;
import standin.SmsCenter;

/**
 * "Recommend to a friend" on MenuScreen's page 3 (TextBox, Form, Alert through ContentListener and
 * ContactListener) and the paid order, both through the phone's messaging stand-in.
 */
public class RecommendTest {

    /**
     * Temporary file whose path reaches SmsCenter through a system property; a test reads it back
     * to see the line that a send appended.
     */
    private static File sent;

    @BeforeClass
    public static void startDisplay() throws Exception {
        TestEnv.setUp();
        sent = File.createTempFile("sms", ".txt");
        // Set before anything can send, since the send test reads this file.
        System.setProperty("standin.sms.file", sent.getAbsolutePath());
        TestEnv.display();
        SmsCenter.clear();
    }

    @After
    public void unpaid() {
        // The order test turns billing on, and the null checks on lastNumber rely on an empty
        // record, so both are reset after every test.
        SmsCenter.setPaid(false);
        SmsCenter.clear();
    }

    private static void key(MenuScreen menu, int keyCode) {
        // An update after the press and another after the release let the screen handle each edge
        // separately.
        menu.pressKey(keyCode);
        menu.update();
        menu.releaseKey();
        menu.update();
    }

    /** fires a command through the listener the program set on the screen */
    private static void fire(Displayable screen, Command command) throws Exception {
        // Displayable's listener getter is not public, so it is fetched by reflection and the
        // program's listener is called directly, as if the user had picked the command.
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        ((CommandListener) m.invoke(screen)).commandAction(command, screen);
    }

    private static Displayable current(Displayable expected) throws InterruptedException {
        // Polls up to 100 times at 20 ms (about 2 s); even on timeout the actual current screen is
        // returned, so assertSame reports what was shown instead.
        for (int i = 0; i < 100 && KuGouPlayer.display.getCurrent() != expected; i++) {
            Thread.sleep(20);
        }
        return KuGouPlayer.display.getCurrent();
    }

    /** page 3 (left to the keys page, then right), FIRE: the TextBox with the message */
    private static MenuScreen openRecommend() throws Exception {
        MenuScreen menu = new MenuScreen(null);
        // Keys -3 and -4 move to page 3 as the comment above describes; -5 selects it and brings
        // up the message TextBox.
        key(menu, -3);
        key(menu, -4);
        key(menu, -5);
        assertSame(MenuScreen.getContentBox(menu), current(MenuScreen.getContentBox(menu)));
        // Next from the message leads on to the Form with the number field.
        fire(MenuScreen.getContentBox(menu), MenuScreen.getNextCommand(menu));
        assertSame(MenuScreen.getContactForm(menu), current(MenuScreen.getContactForm(menu)));
        return menu;
    }

    @Test
    public void recommendSendsTheMessageToTheTypedNumber() throws Exception {
        MenuScreen menu = openRecommend();
        // The message is read before sending so that both the record and the log line can be
        // compared with it.
        String text = MenuScreen.getContentBox(menu).getString();
        MenuScreen.getPhoneField(menu).setString("13800138000");
        fire(MenuScreen.getContactForm(menu), MenuScreen.getSendCommand(menu));

        Alert alert = MenuScreen.getAlert(menu);
        assertSame(alert, current(alert));
        assertEquals("Сообщение отправлено", alert.getString());
        assertEquals("13800138000", SmsCenter.lastNumber());
        assertEquals(text, SmsCenter.lastText());
        // endsWith, because the log file is shared by the whole class and may already hold earlier
        // lines; each line is number, tab, text, newline.
        assertTrue(new String(java.nio.file.Files.readAllBytes(sent.toPath()), "UTF-8")
                .endsWith("13800138000\t" + text + "\n"));

        // Back from the form returns to the message
        fire(MenuScreen.getContactForm(menu), MenuScreen.getBackCommand(menu));
        assertSame(MenuScreen.getContentBox(menu), current(MenuScreen.getContentBox(menu)));
    }

    @Test
    public void anEmptyNumberIsRefusedAndNothingIsSent() throws Exception {
        MenuScreen menu = openRecommend();
        MenuScreen.getPhoneField(menu).setString("");
        fire(MenuScreen.getContactForm(menu), MenuScreen.getSendCommand(menu));
        // Waits for any Alert, since the warning is a different object from the one getAlert
        // returns.
        for (int i = 0; i < 100 && !(KuGouPlayer.display.getCurrent() instanceof Alert); i++) {
            Thread.sleep(20);
        }

        // a warning that leads back to the form, not the result Alert
        Displayable shown = KuGouPlayer.display.getCurrent();
        assertTrue(shown instanceof Alert);
        assertTrue(shown != MenuScreen.getAlert(menu));
        assertNull(SmsCenter.lastNumber());
    }

    @Test
    public void theOrderIsRefusedUnlessBillingPays() {
        OrderRequest order = new OrderRequest();
        // There is no waiting here: the send happens within setParams, so isSuccess and the record
        // can be read at once.
        order.setParams("10660000", "DG 12345");
        assertFalse(order.isSuccess());
        assertNull(SmsCenter.lastNumber());

        // The same parameters again once billing pays; this time the send goes through and its
        // text is recorded.
        SmsCenter.setPaid(true);
        order.setParams("10660000", "DG 12345");
        assertTrue(order.isSuccess());
        assertEquals("DG 12345", SmsCenter.lastText());
    }
}
