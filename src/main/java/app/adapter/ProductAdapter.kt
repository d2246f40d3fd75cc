/*
 * Lists five ETC product entries in a sheet dialog. Each tile shows a title with an icon above it,
 * and a tap closes the dialog and opens the matching screen.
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
import com.sc.clgg.activity.BusinessIntroductionActivity
import com.sc.clgg.activity.etc.ApplyStateActivity
import com.sc.clgg.activity.etc.CardIntroduceActivity
import com.sc.clgg.activity.etc.ChangeProActivity
import com.sc.clgg.activity.etc.RechargeOrderActivity

/** The ETC product sheet: apply, application progress, recharge orders, product conversion, introduction. */
class ProductAdapter(private val dialog: Dialog, private val canChangePro: Boolean) : RecyclerView.Adapter<ProductAdapter.Holder>() {
    /**
     * Parallel to icons: both are indexed by position, and getItemCount uses titles, so the two
     * arrays must keep the same length and order.
     */
    private val titles = arrayOf("办理ETC", "办理进度", "充值记录", "产品转换", "业务介绍")
    private val icons = intArrayOf(R.drawable.etc_product_apply, R.drawable.etc_product_state, R.drawable.etc_product_recharge,
        R.drawable.etc_product_change, R.drawable.chanpinjieshao)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_etc_sheet, parent, false))

    override fun getItemCount() = titles.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = titles[position]
        // The icon goes in the top drawable slot, above the text.
        holder.name.setCompoundDrawablesWithIntrinsicBounds(0, icons[position], 0, 0)
        holder.name.setOnClickListener {
            val context = it.context
            // Reads the holder's position at tap time rather than the bound position. The else
            // branch covers position 4, the introduction entry.
            val intent = when (holder.adapterPosition) {
                0 -> Intent(context, CardIntroduceActivity::class.java)
                1 -> Intent(context, ApplyStateActivity::class.java)
                2 -> Intent(context, RechargeOrderActivity::class.java)
                // The conversion screen gets the constructor's canChangePro under the key
                // canChangeProType.
                3 -> Intent(context, ChangeProActivity::class.java).putExtra("canChangeProType", canChangePro)
                else -> Intent(context, BusinessIntroductionActivity::class.java).putExtra("from", "threeqin")
            }
            // Dismisses the dialog passed in before starting the chosen screen.
            dialog.dismiss()
            context.startActivity(intent)
        }
    }
}
