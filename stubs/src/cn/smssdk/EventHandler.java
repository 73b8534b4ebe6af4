// Stand-in for the SMS verification SDK's cn.smssdk.EventHandler: receives SMSSDK results, on a
// background thread.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
