/*
 * Callback that carries a single String message to its implementer.
 */
package app.callback2;

/**
 * 单个String 参数回调
 */
public interface MessageCallback {
    void onMessage(String message);
}
