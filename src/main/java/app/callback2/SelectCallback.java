package app.callback2;

/**
 * 单个String 参数回调，用于传递 某个值
 */
public interface SelectCallback {
    /**
     * Single-method callback, usable as a lambda.
     */
    void onSelect(String value);
}
