/*
 * Stand-in for the phone's SMS connection: MicroEmulator's Connector.open("sms://NUMBER") loads
 * org.microemu.cldc.<scheme>.Connection, so this class answers the "sms" scheme with a
 * javax.wireless.messaging.MessageConnection whose send() hands the message to
 * standin.SmsCenter (kept there, or refused as an unpaid charge).
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

import standin.SmsCenter;

public class Connection implements ConnectionImplementation, MessageConnection {
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        // Binary messages are refused here, unlike JSR-120, where BINARY_MESSAGE gives a
        // BinaryMessage.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        final String to = address;
        return new TextMessage() {
            private String text;

            public String getAddress() {
                return to;
            }

            public void setPayloadText(String t) {
                text = t;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public void send(Message message) throws IOException {
        if (address == null) {
            throw new IOException("connection closed");
        }
        SmsCenter.deliver(message.getAddress(), ((TextMessage) message).getPayloadText());
    }

    public void close() {
        address = null;
    }
}
