/*
 * Shows three ETC after-sales entries in a sheet dialog. A tap dismisses the dialog and starts the
 * screen at the same index.
 */
package app.adapter

import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sc.clgg.R
import com.sc.clgg.activity.etc.ServiceRecordActivity
import com.sc.clgg.activity.etc.logout.LogoutProcessActivity
import com.sc.clgg.activity.etc.logout.SelectCardActivity

/** The ETC after-sales sheet: service records, card cancellation, cancellation progress. */
class ServiceAdapter2(private val dialog: Dialog) : RecyclerView.Adapter<ServiceAdapter2.Holder>() {
    /**
     * titles, icons and screens are parallel arrays indexed by position. An entry added to one
     * must be added to all three at the same index.
     */
    private val titles = arrayOf("服务记录", "ETC注销", "注销进度")
    private val icons = intArrayOf(R.drawable.etc_service_record, R.drawable.etc_service_logout, R.drawable.etc_service_progress)
    private val screens = arrayOf<Class<*>>(ServiceRecordActivity::class.java, SelectCardActivity::class.java, LogoutProcessActivity::class.java)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_etc_sheet, parent, false))

    override fun getItemCount() = titles.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = titles[position]
        holder.name.setCompoundDrawablesWithIntrinsicBounds(0, icons[position], 0, 0)
        holder.name.setOnClickListener {
            dialog.dismiss()
            // The screen is chosen by the holder's position at tap time, after the dialog is
            // dismissed.
            it.context.startActivity(Intent(it.context, screens[holder.adapterPosition]))
        }
    }
}
