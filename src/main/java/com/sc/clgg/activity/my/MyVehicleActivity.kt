/*
 * Shows a vehicle list. Each time the screen resumes it fetches the list from ApiClient on the IO
 * dispatcher and passes the result to MyVehicleAdapter on the main thread. The ll_no_vehicle
 * placeholder is switched from two places, the fetch result and the adapter's count callback, so
 * both must agree on when the list is empty. A failed or unsuccessful response ends in a toast,
 * while a null body changes nothing on screen.
 */
package com.sc.clgg.activity.my

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sc.clgg.R
import com.sc.clgg.adapter.MyVehicleAdapter
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Vehicle
import app.callback2.CountCallback
import app.net.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity
import java.io.IOException
import retrofit2.Call

class MyVehicleActivity : BaseImmersionActivity() {
    private var http: Call<Vehicle>? = null
    private var adapter: MyVehicleAdapter? = null

    private fun loadData() {
        // The loading indicator is hidden before any branch below, so every outcome clears it,
        // including an IOException that was turned into null.
        showLoading()
        GlobalScope.launch {
            // Request runs on the IO dispatcher, the result is shown on the main thread
            val response = try {
                // execute() blocks, which is why it runs on the IO dispatcher. An IOException
                // becomes a null response and is handled the same way as a non-successful HTTP
                // reply.
                withContext(Dispatchers.IO) { ApiClient().getVehicleList().execute() }
            } catch (e: IOException) {
                null
            }
            withContext(Dispatchers.Main) {
                hideLoading()
                if (response != null && response.isSuccessful) {
                    val vehicle = response.body()
                    if (vehicle != null) {
                        if (vehicle.success) {
                            val vehicleInfoList = vehicle.vehicleInfoList
                            // A null list and an empty list both show the placeholder; an empty
                            // list also clears the adapter.
                            val empty = vehicleInfoList == null || vehicleInfoList.isEmpty()
                            if (empty) {
                                // With a null list the adapter keeps its previous rows. Only an
                                // empty list replaces them.
                                vehicleInfoList?.let { adapter?.updateData(it) }
                                val llNoVehicle: View = findViewById(R.id.ll_no_vehicle)
                                llNoVehicle.visibility = View.VISIBLE
                            } else {
                                adapter?.updateData(vehicle.vehicleInfoList)
                                val llNoVehicle: View = findViewById(R.id.ll_no_vehicle)
                                llNoVehicle.visibility = View.GONE
                            }
                        } else {
                            Toast.makeText(this@MyVehicleActivity, vehicle.msg.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    Toast.makeText(this@MyVehicleActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_vehicle)
        initTitle("我的车辆")
        val tvAddVehicle: TextView = findViewById(R.id.tv_add_vehicle)
        // Both add buttons open the same screen. The reload in onResume shows the new vehicle on
        // return.
        tvAddVehicle.setOnClickListener { startActivity<AddVehicleActivity>() }
        val tvAddCar: TextView = findViewById(R.id.tv_add_car)
        tvAddCar.setOnClickListener { startActivity<AddVehicleActivity>() }
        adapter = MyVehicleAdapter()
        val rv: RecyclerView = findViewById(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        // The count argument is ignored and dataList is read instead. The placeholder shows only
        // when the adapter and its list are non-null and the size is 0, so a count of 0 with a
        // null list still hides it.
        adapter?.setCountCallback(object : CountCallback {
            override fun onCount(count: Int) {
                val list = adapter?.dataList
                val llNoVehicle: View = findViewById(R.id.ll_no_vehicle)
                llNoVehicle.visibility = if (adapter == null || list == null || list.size != 0) View.GONE else View.VISIBLE
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        http?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Reloading here rather than in onCreate means every return to this screen fetches fresh
        // data.
        loadData()
    }
}
