/*
 * A click listener that finishes the activity it was built with, whichever view is clicked.
 */
package app.bootstrap

import android.app.Activity
import android.view.View

/**
 * 关闭监听器
 */
class FinishOnClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.finish()
    }
}
