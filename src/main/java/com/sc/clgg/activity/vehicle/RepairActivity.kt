/*
 * Builds a repair work order from the plate, phone and description fields and submits it, closing
 * the page once the server reports success. The pending call is kept in a field so that onDestroy
 * can cancel it if the page goes away while the request is still running.
 */
package com.sc.clgg.activity.vehicle

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import app.net.ApiClient
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.OrderInfoBean
import com.sc.clgg.bean.OrderInfoModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** One-click repair request: plate, phone and a description, sent as a work order (workOrderDetail/workOrderAdd). */
class RepairActivity : BaseImmersionActivity() {
    private var call: Call<OrderInfoModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair)
        initTitle("一键报修")
        findViewById<Button>(R.id.btn_repair_submit).setOnClickListener {
            // The plate goes into the order's name field and the type is fixed. The fields are
            // sent as typed, without trimming or any emptiness check.
            val bean = OrderInfoBean()
            bean.type = "报修"
            bean.name = findViewById<EditText>(R.id.et_repair_car_no).text.toString()
            bean.phone = findViewById<EditText>(R.id.et_repair_phone).text.toString()
            bean.content = findViewById<EditText>(R.id.et_repair_desc).text.toString()
            showLoading()
            // Each tap replaces call, so only the latest request is the one cancelled on destroy.
            call = ApiClient().submitOrderInfo(bean)
            call?.enqueue(object : Callback<OrderInfoModel> {
                override fun onResponse(call: Call<OrderInfoModel>, response: Response<OrderInfoModel>) {
                    dismissLoading()
                    val body = response.body()
                    if (body?.success == true) {
                        Toast.makeText(this@RepairActivity, "报修已提交", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        // A failed result shows the server's message, or the generic network text
                        // when the body is missing.
                        Toast.makeText(this@RepairActivity, body?.message ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<OrderInfoModel>, t: Throwable) {
                    dismissLoading()
                    Toast.makeText(this@RepairActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        call?.cancel()
    }
}
