package ui.touch;

/**
 * Single-method listener, so callers can pass it as a lambda.
 */
public interface TouchSpanListener {
    /**
     * 设置是否触摸到 span
     *
     * @param isSpan true表示触摸到一个span
     */
    void setTouchSpanHit(boolean isSpan);
}
