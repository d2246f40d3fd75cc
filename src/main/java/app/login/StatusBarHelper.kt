/*
 * Both styles go through ImmersionBar with dark status-bar text; each call configures the bar for
 * the given activity and applies it with init.
 */
package app.login

import android.app.Activity
import com.gyf.immersionbar.ImmersionBar

/** Status bar styles of the full-screen pages. */
object StatusBarHelper {
    /** The content draws under a transparent status bar. */
    fun setTransparent(activity: Activity) {
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(true).init()
    }

    /** The status bar keeps its own space above the content. */
    fun setStatusBar(activity: Activity) {
        // Dark font keeps the icons readable on the white bar.
        ImmersionBar.with(activity).fitsSystemWindows(true).statusBarColor(android.R.color.white)
            .statusBarDarkFont(true).init()
    }
}
