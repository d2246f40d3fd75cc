/*
 * A full-width choice dialog pinned to the bottom of the screen, with photo, camera and cancel
 * buttons. Back press and outside touch cannot close it. The constructor inflates the layout,
 * binds the buttons and sizes the window, so the public fields are set once construction returns.
 * Every button dismisses the dialog and then passes its clicked view to the optional listener,
 * which must tell the buttons apart by view id.
 */
package com.sc.clgg.dialog

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.sc.clgg.R

class SelectDialog(context: Context, private val listener: View.OnClickListener?) : Dialog(context, R.style.popup_dialog_anim) {

    lateinit var tvPhoto: TextView
    lateinit var tvCamera: TextView
    lateinit var tvCancel: TextView

    init {
        inflateView(context)
    }

    private fun inflateView(context: Context) {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val view: View = View.inflate(context, R.layout.widget_dialog_select, null)
        setContentView(view)
        initViews(view)
    }

    private fun initViews(view: View) {
        tvPhoto=view.findViewById(R.id.tv_photo)
        tvCancel=view.findViewById(R.id.tv_cancel)
        tvCamera=view.findViewById(R.id.tv_camera)

        // The dialog is dismissed before the callback runs, and with a null listener every button
        // simply closes the dialog.
        tvPhoto.setOnClickListener (object :View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
                 listener?.onClick(v)
            }
        })
        tvCancel.setOnClickListener (object :View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
                listener?.onClick(v)
            }
        })
        tvCamera.setOnClickListener (object :View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
                listener?.onClick(v)
            }
        })

        // The window attributes are set after setContentView. The width is the raw screen width in
        // pixels, so the dialog spans edge to edge at the bottom.
        val dm: DisplayMetrics = context.resources.displayMetrics
        val w_screen = dm.widthPixels
        val dialogWindow: Window = window!!
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        lp.gravity = Gravity.BOTTOM
        lp.alpha = 1f //选择透明度
        lp.width = w_screen //设置宽度
        dialogWindow.attributes = lp

    }

}
