/*
 * Reads system bar sizes in pixels and sizes a title-bar view with them. Action bar height comes
 * from the theme attribute actionBarSize, while status and navigation bar heights come from
 * platform dimen resources and fall back to 0 when missing. The default height is a fixed 48dp.
 * The setBarHeight overloads all end in the three-argument form, which rewrites the view's
 * layoutParams height.
 */
package app.login

import android.content.Context
import android.view.View

object BarHeightUtil {

    fun getActionBarHeight(context: Context): Int {
        // The application context's theme is read, not an activity's; if actionBarSize is not set
        // there, the result is 0.
        val typedArray = context.applicationContext.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val height = typedArray.getDimension(0, 0f)
        typedArray.recycle()
        return height.toInt()
    }

    fun getNavigationBarHeight(context: Context): Int {
        // getIdentifier returns 0 for an unknown name, hence the check for a positive id.
        val resourceId = context.applicationContext.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            context.applicationContext.resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.applicationContext.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            context.applicationContext.resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    // 固定标题栏高度 48dp
    fun getDefaultBarHeight(context: Context): Int {
        return DisplayUtil.dpToPx(context, 48)
    }

    fun setBarHeight(view: View, excludeStatusBar: Boolean) {
        setBarHeight(view, excludeStatusBar, false)
    }

    // useDefaultHeight 为 true 时使用固定高度，否则为 ActionBar 高度（可加上状态栏高度）
    fun setBarHeight(view: View, excludeStatusBar: Boolean, useDefaultHeight: Boolean) {
        // The view must already have layoutParams, for example from its parent or inflation.
        val layoutParams = view.layoutParams
        layoutParams.height = if (useDefaultHeight) {
            getDefaultBarHeight(view.context)
        } else {
            val actionBarHeight = getActionBarHeight(view.context)
            (if (excludeStatusBar) 0 else getStatusBarHeight(view.context)) + actionBarHeight
        }
        view.layoutParams = layoutParams
    }

    /**
     * Uses the action bar height without the status bar.
     */
    fun setBarHeight(view: View) {
        setBarHeight(view, true)
    }
}
