/*
 * Loads the whole fleet once, with states and positions, into the cars list, which the
 * hand-written adapter reads directly; a row tap opens that vehicle's detail page. A successful
 * answer clears and refills cars before notifyDataSetChanged, while an error keeps the old rows
 * and shows a toast. The call is kept so that onDestroy can cancel it.
 */
package com.sc.clgg.activity.vehicle.locate

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.ApiClient
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Location
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The fleet's vehicles with their state and position (locate/gps); a vehicle opens its LocationDetailActivity. */
class LocateActivity : BaseImmersionActivity() {
    private var call: Call<Location>? = null
    /**
     * This list is both the adapter's source and the list handed to the detail page, so it must
     * only change together with a notify call.
     */
    private val cars = ArrayList<Location.Data>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locate)
        initTitle("车辆定位")
        val list = findViewById<RecyclerView>(R.id.rv_locate)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = cars.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_locate, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val car = cars[position]
                holder.itemView.findViewById<TextView>(R.id.tv_locate_car_no).text = car.carno
                // State codes "1", "2" and "3" map to driving, parked and offline. Any other
                // value, null included, leaves the field blank.
                holder.itemView.findViewById<TextView>(R.id.tv_locate_state).text = when (car.st) {
                    "1" -> "行驶"
                    "2" -> "停车"
                    "3" -> "离线"
                    else -> ""
                }
                // The position shows as "lat,lng" only when both are present, so 30.1 and 104.2
                // give "30.1,104.2". If either is missing, the field stays empty.
                holder.itemView.findViewById<TextView>(R.id.tv_locate_position).text =
                    if (car.lat.isNullOrEmpty() || car.lng.isNullOrEmpty()) "" else "${car.lat},${car.lng}"
                holder.itemView.setOnClickListener { open(car) }
            }
        }
        showLoading()
        call = ApiClient().getCarLocation()
        call?.enqueue(object : Callback<Location> {
            override fun onResponse(call: Call<Location>, response: Response<Location>) {
                dismissLoading()
                val body = response.body()
                if (body?.success == true) {
                    cars.clear()
                    // A null data list leaves cars empty after the clear, so no rows are shown.
                    body.data?.let { cars.addAll(it) }
                    list.adapter?.notifyDataSetChanged()
                } else {
                    Toast.makeText(this@LocateActivity, body?.msg ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<Location>, t: Throwable) {
                dismissLoading()
                Toast.makeText(this@LocateActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun open(car: Location.Data) {
        // The whole fleet list is passed along with the chosen vehicle's plate and VIN, which
        // requires Location.Data to be Parcelable.
        startActivity(Intent(this, LocationDetailActivity::class.java).putExtra("carno", car.carno).putExtra("vin", car.vinNo)
            .putParcelableArrayListExtra("array", cars))
    }

    override fun onDestroy() {
        super.onDestroy()
        call?.cancel()
    }
}
