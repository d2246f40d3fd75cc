/*
 * Asks the server whether a typed plate is already used by an application and writes the answer
 * under the input. The plate is read and cleaned when the query button is tapped. It is checked
 * for emptiness, then sent. On success the text says the plate is free; otherwise it shows the
 * plate with the server's message.
 */
package com.sc.clgg.activity.etc.opencard

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.net.ApiClient
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Check
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Plate occupation query: whether a plate is already taken by an ETC application. */
class VehicleOccupQuery : BaseImmersionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_occup_query)
        findViewById<TextView>(R.id.titlebar_title).text = "车牌占用查询"
        findViewById<android.view.View>(R.id.titlebar_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_query).setOnClickListener {
            // All whitespace is removed, including inside the plate, so "A 123 45" is sent as
            // "A12345".
            val plate = findViewById<EditText>(R.id.et_plate).text.toString().filterNot { it.isWhitespace() }
            // Only an empty plate is rejected here; format is left to the server's answer.
            if (plate.isEmpty()) {
                Toast.makeText(this, "请填写完整车牌号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showLoading()
            ApiClient().checkPlateExist(plate, "", "").enqueue(object : Callback<Check> {
                override fun onResponse(call: Call<Check>, response: Response<Check>) {
                    hideLoading()
                    // A reply without a body hides the loading indicator and leaves the previous
                    // result text unchanged.
                    val check = response.body() ?: return
                    // The cleaned plate captured at tap time is used, so the result names the
                    // plate that was queried even if the field has changed since.
                    findViewById<TextView>(R.id.tv_query_result).text = if (check.success) "$plate 未被占用，可以办理" else "$plate ${check.msg ?: ""}"
                }

                override fun onFailure(call: Call<Check>, t: Throwable) {
                    hideLoading()
                    Toast.makeText(this@VehicleOccupQuery, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
