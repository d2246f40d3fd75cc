/*
 * Keeps its own copy of the user's vehicles, shows plate and VIN per row, and reports the new
 * count to an optional callback after each full replacement.
 */
package com.sc.clgg.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callback2.CountCallback
import com.sc.clgg.R
import com.sc.clgg.bean.Vehicle

/** The user's vehicles: plate and VIN; reports its item count after each update. */
class MyVehicleAdapter : RecyclerView.Adapter<MyVehicleAdapter.Holder>() {
    val dataList = ArrayList<Vehicle.Bean>()
    private var countCallback: CountCallback? = null

    fun setCountCallback(callback: CountCallback) {
        countCallback = callback
    }

    /**
     * Copies the entries into dataList instead of keeping the caller's list, so later changes to
     * that list do not reach the adapter.
     */
    fun updateData(list: List<Vehicle.Bean>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
        // Runs after the notify with the new size; an empty list reports 0.
        countCallback?.onCount(dataList.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_vehicle, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.carNo.text = dataList[position].carNumber
        holder.vin.text = dataList[position].vinNumber
    }

    override fun getItemCount() = dataList.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val carNo: TextView = view.findViewById(R.id.tv_item_my_vehicle_carno)
        val vin: TextView = view.findViewById(R.id.tv_item_my_vehicle_vin)
    }
}
