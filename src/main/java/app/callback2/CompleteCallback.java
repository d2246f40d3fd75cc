package app.callback2;

/*
 * 无参数回调接口 - 纯事件通知
 */
public interface CompleteCallback {
    /**
     * Single-method callback, usable as a lambda.
     */
    void onComplete();
}
