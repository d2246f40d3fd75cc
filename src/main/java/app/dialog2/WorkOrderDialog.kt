/*
 * Inflates the form, prefills two fields, wires cancel and submit, and shows the dialog before
 * returning it, so the caller gets a visible dialog it can dismiss itself.
 */
package app.dialog2

import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.login.UserPrefs
import com.sc.clgg.R
import com.sc.clgg.bean.OrderInfoBean

/**
 * Work-order (problem report) dialog: description, name and phone (filled in from the session). setListener shows it;
 * submit hands the dialog and the order to the listener, which dismisses the dialog once the order is filed.
 */
class WorkOrderDialog(private val context: Context) {

    interface OnClickListener {
        fun onClick(dialog: AlertDialog, bean: OrderInfoBean?)
    }

    fun setListener(listener: OnClickListener?): AlertDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_work_order, null)
        val content = view.findViewById<EditText>(R.id.et_work_order_content)
        val name = view.findViewById<EditText>(R.id.et_work_order_name)
        val phone = view.findViewById<EditText>(R.id.et_work_order_phone)
        // The prefilled values stay editable, and submit sends whatever the fields hold at the
        // tap.
        name.setText(UserPrefs().realName)
        phone.setText(UserPrefs().mobile)
        val dialog = AlertDialog.Builder(context).setTitle(R.string.work_order_title).setView(view).create()
        // Cancel closes the dialog without calling the listener.
        view.findViewById<TextView>(R.id.tv_work_order_cancel).setOnClickListener { dialog.dismiss() }
        // Each tap builds a new bean from the current text, so empty fields arrive as empty
        // strings; with a null listener the tap does nothing and the dialog stays open.
        view.findViewById<TextView>(R.id.tv_work_order_submit).setOnClickListener {
            val bean = OrderInfoBean()
            bean.content = content.text.toString()
            bean.name = name.text.toString()
            bean.phone = phone.text.toString()
            listener?.onClick(dialog, bean)
        }
        dialog.show()
        return dialog
    }
}
