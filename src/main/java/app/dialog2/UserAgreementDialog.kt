/*
 * Builds a non-cancelable agreement prompt that is on screen as soon as it is constructed, with a
 * title set later by showWithTitle and a tip text made of five appended pieces. Two of those
 * pieces carry private ClickableSpans that open WebActivity with a document address and a
 * hideTitle flag. The confirm and cancel buttons are the only way out: each dismisses the dialog
 * and then calls the matching listener method, if one was set through showWithTitle.
 */
package app.dialog2

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.sc.clgg.R
import com.sc.clgg.activity.WebActivity

class UserAgreementDialog constructor(context: Context) {

    private var dialog: AlertDialog
    private var titleView: TextView
    private var tipView: TextView
    private var confirmView: TextView
    private var cancelView: TextView
    private var listener: OnClickListener? = null


    interface OnClickListener {
        fun onCancel()
        fun onConfirm()
    }

    /**
     * As with any AlertDialog, show() must run before setContentView, since the first show
     * installs AlertDialog's own content over anything set earlier.
     */
    init {
        //实例化dialog
        dialog = AlertDialog.Builder(context).create()
        //显示dialog
        dialog.show()
        //装载dialog布局
        val view = LayoutInflater.from(context).inflate(R.layout.layout_message_aggrement_dialog, null)
        //标题
        titleView = view.findViewById(R.id.title)
        tipView = view.findViewById(R.id.tip)
        confirmView = view.findViewById(R.id.confirm)
        cancelView = view.findViewById(R.id.cancel)

        //确认按钮监听
        confirmView.setOnClickListener {
            dialog.dismiss()
            listener?.onConfirm()
        }

        //取消按钮监听
        cancelView.setOnClickListener {
            dialog.dismiss()
            listener?.onCancel()
        }
        dialog?.setContentView(view)
        dialog?.window?.decorView?.background = ContextCompat.getDrawable(context, R.drawable.ic_message_bg)
        // Width becomes 90% of the screen width, e.g. 1080 px gives 972 px; height is left as the
        // layout gives it.
        var params: WindowManager.LayoutParams? = dialog?.window?.attributes
        if (params != null) {
            params.width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
        }
        dialog.window?.setAttributes(params)
        // Back presses and outside taps are ignored, so the user must pick confirm or cancel.
        dialog.setCancelable(false)

        // 创建包含多个样式的 SpannableString
        val spannableString1 = SpannableString("使用“示例App”前，请仔细阅读")
        val spannableString2 = SpannableString("《用户服务协议》")
        // The span covers the whole bracketed title, from 0 to its length, so a tap anywhere on it
        // opens the agreement page.
        spannableString2.setSpan(UserAgreementSpan(context), 0, spannableString2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val spannableString3 = SpannableString("及")
        val spannableString4 = SpannableString("《隐私保护政策》")
        spannableString4.setSpan(PrivacyPolicySpan(context), 0, spannableString4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val spannableString5 = SpannableString("，我们会依据协议为您提供服务及保护隐私数据，您是否同意以上协议的条款内容？\n\n如果您不同意，我们将无法为您提供服务，应用程序将自动退出。")



        tipView.append(spannableString1)
        tipView.append(spannableString2)
        tipView.append(spannableString3)
        tipView.append(spannableString4)
        tipView.append(spannableString5)
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans, so
        // the two titles would not open anything.
        tipView.movementMethod = LinkMovementMethod.getInstance()

    }


    /**
     * 设置标题
     * @param str 标题
     * @param listener 点击事件
     */
    fun showWithTitle( str: String, listener: OnClickListener? = null) {
        titleView.text = str
        // The title and listener can change after construction; button taps made before this call
        // only dismiss.
        this.listener = listener
    }


    /**
     * 显示
     */
    fun show() {
        dialog.show()
    }

    private class UserAgreementSpan(private val context: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            context.startActivity(
                Intent(
                    context,
                    WebActivity::class.java
                ).putExtra("hideTitle", true).putExtra("url", "https://etc.app.example/document?id=5")
            )
        }

        /**
         * Recolors the link and removes the underline that the base ClickableSpan styling applies.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = context.resources.getColor(R.color._5398FF)
            ds.isUnderlineText = false
        }
    }

    private class PrivacyPolicySpan(private val context: Context?) : ClickableSpan() {
        override fun onClick(widget: View) {
            context?.startActivity(
                Intent(
                    context,
                    WebActivity::class.java
                ).putExtra("hideTitle", true).putExtra("url", "http://platform.app.example:8050/privacy")
            )
        }

        /**
         * Same styling as the agreement link, so both titles look alike.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = context!!.resources.getColor(R.color._5398FF)
            ds.isUnderlineText = false
        }
    }

}
