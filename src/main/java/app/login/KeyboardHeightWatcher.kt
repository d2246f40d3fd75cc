/*
 * Reports keyboard height by watching global layouts of parentView between startListening and
 * stopListening, comparing the visible window height against the largest height seen so far.
 */
package app.login

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import app.listener.OnScrollChangedListener

class KeyboardHeightWatcher(private val context: Context, private val parentView: View, private val listener: OnScrollChangedListener? = null) :
    ViewTreeObserver.OnGlobalLayoutListener {
    private val visibleFrame: Rect = Rect()

    //上次可见高度
    private var lastHeight = 0

    //可视区域高度(不包含键盘)
    private var maxHeight = DisplayUtil.getScreenHeight(context)

    fun stopListening() {
        parentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    fun startListening() {
        parentView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        parentView.getWindowVisibleDisplayFrame(visibleFrame)
        var viewHeight =
            visibleFrame.height() + BarHeightUtil.getStatusBarHeight(context)//可见高度＝可见区域高度＋状态栏高度
        if (viewHeight > maxHeight) {
            maxHeight = viewHeight
        }
        if (lastHeight == viewHeight) return
        lastHeight = viewHeight
        // Offset is the space the keyboard takes, e.g. max 2340 and visible 1400 plus status bar
        // 80 give 860; it is clamped at 0 and reported only when the visible height changes.
        var offset = maxHeight - viewHeight
        if (offset < 0) {
            offset = 0
        }
        listener?.onScrollChanged(viewHeight, offset)
    }
}
