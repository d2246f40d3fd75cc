/*
 * Binds ETC card cancellations to rows showing plate, card number and a status text, and forwards
 * the detail and cancel-confirm buttons to one listener set by the owning screen. Only rows whose
 * status is "0" show the cancel button.
 */
package com.sc.clgg.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sc.clgg.R
import com.sc.clgg.bean.LogoutCardBean.EtcInfoBean

/** Cancellations in progress: status "0" submitted (can be confirmed), "1" processing, "2" done. */
class LogoutProAdapter(private val context: Context, private val items: List<EtcInfoBean>) : RecyclerView.Adapter<LogoutProAdapter.Holder>() {
    /**
     * Null until the owner sets it, so taps before then do nothing.
     */
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onDetailClick(etcNo: String, vehiclePlate: String)
        fun onLogoutClick(etcNo: String, id: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val plate: TextView = view.findViewById(R.id.tv_pro_plate)
        val card: TextView = view.findViewById(R.id.tv_pro_card)
        val status: TextView = view.findViewById(R.id.tv_pro_status)
        val detail: TextView = view.findViewById(R.id.tv_pro_detail)
        val logout: TextView = view.findViewById(R.id.tv_pro_logout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_logout_pro, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.plate.text = "车牌:  ${item.vehiclePlate ?: ""}"
        holder.card.text = "ETC卡号:  ${item.eCardNo ?: ""}"
        // Only "0" and "1" have their own text; any other status, null included, reads as done.
        holder.status.text = when (item.status) {
            "0" -> "已提交"
            "1" -> "注销中"
            else -> "已注销"
        }
        holder.logout.visibility = if ("0" == item.status) View.VISIBLE else View.GONE
        // Null card numbers and plates are replaced before reaching the listener, so its
        // parameters are never null.
        holder.detail.setOnClickListener { listener?.onDetailClick(item.eCardNo ?: "", item.vehiclePlate ?: "") }
        // Click listeners are set on every bind, so a recycled row always reports its current
        // item.
        holder.logout.setOnClickListener { listener?.onLogoutClick(item.eCardNo ?: "", item.id) }
    }
}
