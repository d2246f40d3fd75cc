/*
 * Lists one row per day from the list assigned to dataList, showing the day text and that day's
 * mileage with a km suffix.
 */
package com.sc.clgg.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sc.clgg.R
import com.sc.clgg.bean.MileageDetailData

/** One vehicle's daily mileage in a month (MileageDetailActivity): a row per day. */
class StatisticalDetailAdapter(year: Int, month: Int, carno: String?, vin: String?) :
    RecyclerView.Adapter<StatisticalDetailAdapter.Holder>() {

    /**
     * Assign a new list instead of changing the old one, because only this setter calls
     * notifyDataSetChanged. The list starts empty, so no rows show before data arrives.
     */
    var dataList: List<MileageDetailData.DayDetail> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_statistical_detail, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.day.text = dataList[position].day
        // The mileage value is turned into text with km appended, so 35.2 shows as 35.2km.
        holder.mileage.text = "${dataList[position].dayMileage}km"
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val day: TextView = view.findViewById(R.id.tv_day)
        val mileage: TextView = view.findViewById(R.id.tv_day_mileage)
    }
}
