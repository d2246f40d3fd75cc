/*
 * One static timestamp is shared by every caller in the process.
 */
package app.login;

import android.os.SystemClock;

/** Guards against repeated taps. */
public class ClickUtils {
    private static long lastClickTime;

    /** True when the previous tap was less than {@code interval} ms ago; the tap is then ignored. */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < interval;
        // Only accepted taps reset the timestamp. With interval 500 and an accepted tap at 1000, a
        // tap at 1300 is fast and one at 1600 is not.
        if (!fast) lastClickTime = now;
        return fast;
    }
}
