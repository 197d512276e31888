// Stand-in for the SMS verification SDK's callback (cn.smssdk), which is not served by any registry.
package cn.smssdk;

public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
