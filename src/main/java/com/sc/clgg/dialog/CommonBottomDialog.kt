/*
 * Bottom-anchored dialog whose window is repositioned each time a View is set as its content.
 */
package com.sc.clgg.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/** A dialog that sits at the bottom of the screen, full width (the ETC hub's sheets). */
class CommonBottomDialog(context: Context, theme: Int) : Dialog(context, theme) {
    override fun setContentView(view: View) {
        super.setContentView(view)
        // Only the View overload is overridden; content set by layout id keeps the theme's
        // placement.
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
