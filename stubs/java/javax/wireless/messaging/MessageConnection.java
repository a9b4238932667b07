/*
 * Stand-in for the phone's messaging API (JSR-120, javax.wireless.messaging), which these
 * machines lack: only the members the program calls. See standin/SmsCenter.java.
 */
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
