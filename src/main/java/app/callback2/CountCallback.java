/*
 * Callback that delivers a single int count to its implementer.
 */
package app.callback2;

/**
 * 单个int参数回调
 */
public interface CountCallback {
    void onCount(int count);
}
