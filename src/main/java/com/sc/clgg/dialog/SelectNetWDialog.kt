/*
 * A bottom sheet that lists network environment choices, labels the one passed in as current and
 * reports whichever option is tapped. The constructor inflates the layout, binds five TextViews
 * and relabels one of them from the environment code. It then stretches the window to screen width
 * at the bottom. Each option, cancel included, dismisses the dialog and then hands its view to the
 * optional listener, which must tell the options apart by id.
 */
package com.sc.clgg.dialog

import android.app.Activity
import android.app.Dialog
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.sc.clgg.R

class SelectNetWDialog(context: Activity, private val netEnvironment : String, listener: View.OnClickListener?) : Dialog(context, R.style.popup_dialog_anim) {


    lateinit var tvDev: TextView
    lateinit var tvTest: TextView
    lateinit var tvSimDev: TextView
    lateinit var tvCancel: TextView
    lateinit var tvDevlopOnly: TextView
    private val listener: View.OnClickListener? = listener

    init {
        inflateView(context)
    }

    private fun inflateView(context: Activity) {
        // A back press or an outside touch closes the dialog without calling the listener, unlike
        // a tap on any option.
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val view: View = View.inflate(context, R.layout.dialog_select_network, null)
        setContentView(view)
        initViews(view)
    }

    private fun initViews(view: View) {
        tvDev = view.findViewById(R.id.tv_dev)
        tvTest = view.findViewById(R.id.tv_test)
        tvSimDev = view.findViewById(R.id.tv_sim_dev)
        tvCancel = view.findViewById(R.id.tv_cancel_select)
        tvDevlopOnly = view.findViewById(R.id.tv_devlop_only)

        // Mark the currently selected environment
        when (netEnvironment) {

            "001" -> {
                // Each code rewrites exactly one label. For example, "003" changes only tvTest,
                // and a code that matches none of the four leaves every label as inflated.
                tvSimDev.text = "准生产环境（当前）"
            }

            "002" -> {
                tvDev.text = "生产环境（当前）"
            }

            "003" -> {
                tvTest.text = "测试环境（当前）"
            }

            "004" -> {
                tvDevlopOnly.text = "开发环境(当前)"
            }

        }


        tvDev.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                listener?.onClick(v)
            }
        })
        tvTest.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                listener?.onClick(v)
            }
        })
        tvSimDev.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                listener?.onClick(v)
            }
        })

        // Cancel also goes through the listener, so callers receive tv_cancel_select clicks and
        // must ignore them if they only want environment picks.
        tvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                listener?.onClick(v)
            }
        })
        tvDevlopOnly.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                listener?.onClick(v)
            }
        })

        // The attributes are applied after the content is set, and the width becomes the full
        // screen width in pixels.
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
