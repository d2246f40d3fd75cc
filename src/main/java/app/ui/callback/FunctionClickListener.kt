/*
 * Wraps a Kotlin lambda as a View.OnClickListener, passing the clicked view through.
 */
package app.ui.callback

import android.view.View

//点击事件
class FunctionClickListener(val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }
}
