/*
 * Shows a modal dialog built from layout_ask_permission_dialog, whose message comes from a string
 * resource. The cancel button only closes it, and the confirm button runs the optional
 * ConfirmListener first and then closes it. Touch-outside and back-key dismissal are switched off,
 * so only these two buttons close the dialog.
 */
package app.login

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.sc.clgg.R
import app.util.ScreenUtils

class AskPermissionDialogUtil {

    fun showTipDia(context: Context, resId: Int, listener: ConfirmListener? = null) {
        // 使用自定义布局
        val view = View.inflate(context, R.layout.layout_ask_permission_dialog, null)
        val contentView: TextView = view.findViewById(R.id.content_dialog)
        val tvCancel: TextView = view.findViewById(R.id.tv_cancel_dialog)
        val tvConfirm: TextView = view.findViewById(R.id.tv_open_dialog)

        // create() instead of show(), so the custom view and flags are set before the dialog
        // appears.
        val dialog = AlertDialog.Builder(context).create()
        contentView.text = context.getString(resId)
        dialog.setView(view)

        //取消监听
        tvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        })
        //确定监听
        tvConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // 如果有确认回调，则执行
                listener?.onConfirm()

                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        })

        //设置点击对话框之外的区域不让其消失
        dialog.setCanceledOnTouchOutside(false)

        // 设置按物理返回键不让其消失
        dialog.setCancelable(false)
        
        dialog.window!!.setBackgroundDrawableResource(R.drawable.ic_message_bg)

        // Size and gravity are written after show(), replacing the window layout the shown dialog
        // uses; on a 1080 px wide screen the dialog becomes 810 px wide, with its height fitting
        // its content.
        dialog.show()

        // 获取window属性
        val params = dialog.window!!.attributes
        // 宽度为屏幕宽度的75%
        params.width = (ScreenUtils.getScreenWidth(context) * 0.75).toInt()
        // 高度设置为自适应
        params.height = WindowManager.LayoutParams.WRAP_CONTENT

        // 设置对话框在屏幕中的位置（居中显示）
        params.gravity = Gravity.CENTER
        // 设置属性
        dialog.window!!.attributes = params


    }

    /**
     * Notified only by the confirm button; cancel calls no one.
     */
    interface ConfirmListener {
        fun onConfirm()
    }
}
