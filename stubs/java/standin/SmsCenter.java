/*
 * Stand-in for the phone's messaging service and the operator's billing, which these machines
 * lack (no javax.wireless.messaging; MicroEmulator's JSR-120 module is not served).
 *
 * A message sent through Connector.open("sms://NUMBER") (org.microemu.cldc.sms.Connection) ends
 * here. Every one is appended as one line "NUMBER<TAB>TEXT" (line breaks as \n) to the file named
 * by the system property standin.sms.file, by default ~/standin-sms.txt:
 *  - to a friend's phone (an 11-digit mobile number 13x-19x, "+86" allowed) it is delivered and
 *    kept as the last message in memory (lastNumber(), lastText());
 *  - to any other number (an operator or service number, e.g. 1066xxxx): it is a charge, and
 *    billing answers unpaid: the line ends in "<TAB>refused: unpaid", send() fails with an
 *    IOException and nothing is kept in memory. Only a test's own call setPaid(true) makes the
 *    charge pass (then it is kept like any message).
 * Each attempt is logged on stdout.
 */
package standin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class SmsCenter {
    private static String lastNumber;
    private static String lastText;
    private static boolean paid;

    private SmsCenter() {
    }

    /** Billing answers paid only after a test calls this with true. */
    public static synchronized void setPaid(boolean value) {
        paid = value;
    }

    public static synchronized String lastNumber() {
        return lastNumber;
    }

    public static synchronized String lastText() {
        return lastText;
    }

    /** Forgets the last message (the file is kept). */
    public static synchronized void clear() {
        lastNumber = null;
        lastText = null;
    }

    public static String file() {
        return System.getProperty("standin.sms.file",
                System.getProperty("user.home") + java.io.File.separator + "standin-sms.txt");
    }

    static boolean isPhone(String number) {
        String n = number.startsWith("+86") ? number.substring(3) : number;
        return n.length() == 11 && n.charAt(0) == '1' && n.charAt(1) >= '3' && n.charAt(1) <= '9'
                && allDigits(n);
    }

    private static boolean allDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /** Called by the sms connection's send(). */
    public static synchronized void deliver(String address, String text) throws IOException {
        String number = address.startsWith("sms://") ? address.substring(6) : address;
        // The :PORT of a JSR-120 address is dropped, so a message meant for an application port
        // counts as sent to the bare number.
        if (number.indexOf(':') >= 0) {
            number = number.substring(0, number.indexOf(':'));
        }
        boolean refused = !isPhone(number) && !paid;
        Writer w = new OutputStreamWriter(new FileOutputStream(file(), true), "UTF-8");
        try {
            w.write(number + "\t" + String.valueOf(text).replace("\n", "\\n").replace("\r", "\\r")
                    + (refused ? "\trefused: unpaid\n" : "\n"));
        } finally {
            w.close();
        }
        if (refused) {
            System.out.println("[sms stand-in] charge to " + number + " refused: unpaid");
            throw new IOException("charge refused: unpaid");
        }
        System.out.println("[sms stand-in] sent to " + number + ": " + text);
        lastNumber = number;
        lastText = text;
    }
}
