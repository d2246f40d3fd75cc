/*
 * Collects a plate and a VIN, normalises and checks them, then sends them to the server. The
 * screen closes only when the server reports success. Otherwise it stays open with the message so
 * the input can be corrected.
 */
package com.sc.clgg.activity.my

import android.os.Bundle
import android.widget.Toast
import app.net.ApiClient
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Check
import kotlinx.android.synthetic.main.activity_add_vehicle.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Adds a vehicle (plate and VIN) to the user's vehicles. */
class AddVehicleActivity : BaseImmersionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_vehicle)
        initTitle("添加车辆")
        tv_add.setOnClickListener { add() }
    }

    fun add() {
        // Both values are trimmed and uppercased before the checks, so " ab12 " is sent as "AB12".
        val plate = et_car_no.text.toString().trim().uppercase()
        val vin = et_car_vin.text.toString().trim().uppercase()
        if (plate.isEmpty()) {
            Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show()
            return
        }
        // The VIN must be exactly 17 characters after trimming, while the plate only has to be
        // non-empty.
        if (vin.length != 17) {
            Toast.makeText(this, "请输入17位车架号", Toast.LENGTH_SHORT).show()
            return
        }
        showLoading()
        ApiClient().addVehicle(plate, vin).enqueue(object : Callback<Check> {
            override fun onResponse(call: Call<Check>, response: Response<Check>) {
                hideLoading()
                val body = response.body()
                // The server message is shown on both success and failure; the network text
                // appears only when there is no body.
                Toast.makeText(this@AddVehicleActivity, body?.msg ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                if (body?.success == true) finish()
            }

            override fun onFailure(call: Call<Check>, t: Throwable) {
                hideLoading()
                Toast.makeText(this@AddVehicleActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
