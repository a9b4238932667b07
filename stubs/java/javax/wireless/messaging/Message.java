/*
 * Stand-in for the phone's messaging API (JSR-120, javax.wireless.messaging), which these
 * machines lack: only the members the program calls. See standin/SmsCenter.java.
 */
package javax.wireless.messaging;

public interface Message {
    String getAddress();
}
