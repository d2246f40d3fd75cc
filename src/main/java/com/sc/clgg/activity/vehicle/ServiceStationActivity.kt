/*
 * Lists service stations or parts dealers. The adapter is attached before the request, and the
 * stationType extra goes straight into it. A successful answer replaces the whole list, and an
 * empty result reveals the no-station text. Errors and missing bodies leave the list as it was and
 * show a toast.
 */
package com.sc.clgg.activity.vehicle

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.ApiClient
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.ServiceStation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Service stations or parts dealers of one kind. Extras: "stationType" ("0" stations, "2" dealers), "title". */
class ServiceStationActivity : BaseImmersionActivity() {
    /**
     * Each row binds only the name, address and phone of a station; no click handling is set.
     */
    private val adapter = object : BaseQuickAdapter<ServiceStation.Station, BaseViewHolder>(R.layout.item_service_station) {
        override fun convert(holder: BaseViewHolder, item: ServiceStation.Station) {
            holder.setText(R.id.tv_station_name, item.name).setText(R.id.tv_station_address, item.address)
                .setText(R.id.tv_station_phone, item.phone)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_station)
        // The title comes from the caller, not from the station type.
        setHeaderTitle(intent.getStringExtra("title"))
        val list = findViewById<RecyclerView>(R.id.rv_service_station)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        showLoading()
        ApiClient().getServiceStations(intent.getStringExtra("stationType")).enqueue(object : Callback<ServiceStation> {
            override fun onResponse(call: Call<ServiceStation>, response: Response<ServiceStation>) {
                dismissLoading()
                val body = response.body()
                // Both a missing body and success false end here, so the no-station view is only
                // touched after a successful load.
                if (body == null || !body.success) {
                    Toast.makeText(this@ServiceStationActivity, body?.msg ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                    return
                }
                adapter.setList(body.data)
                // Visibility is decided from the adapter's data after setList: zero stations show
                // the no-station text, while three stations hide it.
                findViewById<TextView>(R.id.tv_no_station).visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFailure(call: Call<ServiceStation>, t: Throwable) {
                dismissLoading()
                Toast.makeText(this@ServiceStationActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
