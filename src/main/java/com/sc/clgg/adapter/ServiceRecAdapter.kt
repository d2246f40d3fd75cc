/*
 * Binds each after-sales record to one row of five labelled text views, in list order. The list is
 * fixed at construction, and the adapter has no method of its own to swap it.
 */
package com.sc.clgg.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sc.clgg.R
import com.sc.clgg.bean.ServiceRecordBean.ServiceRecord.RecBean

/** After-sales service records, one row each. */
class ServiceRecAdapter(private val context: Context, private val records: List<RecBean>) : RecyclerView.Adapter<ServiceRecAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val order: TextView = view.findViewById(R.id.tv_rec_order)
        val plate: TextView = view.findViewById(R.id.tv_rec_plate)
        val type: TextView = view.findViewById(R.id.tv_rec_type)
        val status: TextView = view.findViewById(R.id.tv_rec_status)
        val time: TextView = view.findViewById(R.id.tv_rec_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_service_record, parent, false))

    override fun getItemCount() = records.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val record = records[position]
        // A null field shows as its label with nothing after it, never as the text null.
        holder.order.text = "服务单号:  ${record.serviceOrderNo ?: ""}"
        holder.plate.text = "车牌:  ${record.vehiclePlate ?: ""}"
        // The view held as type gets the card number and the OBU number together on one line,
        // separated by spaces.
        holder.type.text = "ETC卡号:  ${record.ecardNo ?: ""}    OBU:  ${record.obuNo ?: ""}"
        holder.status.text = "状态:  ${record.status ?: ""}"
        holder.time.text = "时间:  ${record.createTime ?: ""}"
    }
}
