/*
 * Passes the count straight to JPush to set the launcher badge; despite the name, any count can be
 * set.
 */
package app.login

import android.content.Context
import cn.jpush.android.api.JPushInterface

/** Launcher badge of the push notifications. */
object PushHelper {
    /** Sets the badge to [count]; 0 clears it. */
    fun clearBadge(count: Int, context: Context) {
        JPushInterface.setBadgeNumber(context, count)
    }
}
