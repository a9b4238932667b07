/*
 * Sends a text message over the wireless messaging API and keeps whether it went out; setParams
 * sends at once, so isSuccess reports the last call's outcome and false before any call.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 订购：把订购短信发到计费号码，短信发出即扣费成功
 */
public final class OrderRequest {
    private boolean success;

    /** 发送订购短信 content 到 target，结果由 isSuccess() 取得 */
    public final void setParams(String target, String content) {
        this.success = send(target, content);
    }

    public final boolean isSuccess() {
        return this.success;
    }

    /**
     * 用手机短信把 text 发到 number；发出返回 true
     */
    static boolean send(String number, String text) {
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            conn.send(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
