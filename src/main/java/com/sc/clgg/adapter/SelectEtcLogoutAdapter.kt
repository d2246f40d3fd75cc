/*
 * Shows the user's ETC cards as checkbox rows and keeps at most one of them chosen, held as a
 * single index inside the adapter. A row tap flips that index, rebinds every row so only the
 * chosen box is ticked, and then tells the listener. With no listener registered, a tap still
 * changes the choice; it just reports it to nobody.
 */
package com.sc.clgg.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sc.clgg.R
import com.sc.clgg.bean.LogoutCardBean.EtcInfoBean

/** The user's ETC cards; one can be selected (a second tap on it clears the selection, index -1). */
class SelectEtcLogoutAdapter(private val context: Context, private val items: List<EtcInfoBean>) : RecyclerView.Adapter<SelectEtcLogoutAdapter.Holder>() {
    private var listener: OnItemSelectedListener? = null
    /**
     * -1 means nothing is chosen; any other value is an index into items.
     */
    private var selected = -1

    interface OnItemSelectedListener {
        /**
         * After a choice is cleared, index is -1 and the model is null, because getOrNull(-1)
         * yields null.
         */
        fun onItemSelected(index: Int, EtcCardInfoModel: EtcInfoBean?)
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.cb_select_etc)
        val plate: TextView = view.findViewById(R.id.tv_etc_plate)
        val card: TextView = view.findViewById(R.id.tv_etc_card_no)
        val obu: TextView = view.findViewById(R.id.tv_etc_obu_no)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_select_etc, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.plate.text = "车牌:  ${item.vehiclePlate ?: ""}"
        holder.card.text = "ETC卡号:  ${item.eCardNo ?: ""}"
        holder.obu.text = "OBU序列号:  ${item.obuNo ?: ""}"
        holder.check.isChecked = selected == position
        holder.itemView.setOnClickListener {
            // Reads adapterPosition when the tap happens, not the position this row was bound
            // with, because the holder may have been rebound since. Example: with row 2 chosen,
            // tapping row 2 gives -1 and tapping row 0 gives 0.
            selected = if (selected == holder.adapterPosition) -1 else holder.adapterPosition
            // Rebinds every row, so the box of the previously chosen row is unticked as the new
            // one is ticked.
            notifyDataSetChanged()
            listener?.onItemSelected(selected, items.getOrNull(selected))
        }
    }
}
