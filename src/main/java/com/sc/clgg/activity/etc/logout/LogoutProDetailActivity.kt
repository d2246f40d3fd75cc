/*
 * Loads the cancellation record for the card and plate given in the extras and fills five text
 * views from it. The response's data is read as an untyped map keyed by field name. The status is
 * turned into one of three labels. A failed or non-successful reply shows the server's message
 * instead.
 */
package com.sc.clgg.activity.etc.logout

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import app.net.ApiClient
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.LogoutDetailBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Progress of one card's cancellation (extras etcNo, vehiclePlate). */
class LogoutProDetailActivity : BaseImmersionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_pro_detail)
        findViewById<TextView>(R.id.titlebar_title).text = "注销详情"
        findViewById<android.view.View>(R.id.titlebar_left).setOnClickListener { finish() }
        showLoading()
        // Both extras are passed as read, so a missing extra reaches the request as null.
        ApiClient().logoutDetail(intent.getStringExtra("etcNo"), intent.getStringExtra("vehiclePlate"))
            .enqueue(object : Callback<LogoutDetailBean> {
                override fun onResponse(call: Call<LogoutDetailBean>, response: Response<LogoutDetailBean>) {
                    hideLoading()
                    // Without a body the loading indicator is already hidden but no fields are
                    // filled and no message is shown.
                    val body = response.body() ?: return
                    // A data value that is not a map is treated the same as missing data and leads
                    // to the message toast below.
                    val data = body.data as? Map<*, *>
                    if (!body.success || data == null) {
                        Toast.makeText(this@LogoutProDetailActivity, body.msg ?: "", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // Each missing key prints as an empty string after its label instead of null.
                    findViewById<TextView>(R.id.tv_detail_plate).text = "车牌:  ${data["vehiclePlate"] ?: ""}"
                    findViewById<TextView>(R.id.tv_detail_card).text = "ETC卡号:  ${data["eCardNo"] ?: ""}"
                    findViewById<TextView>(R.id.tv_detail_obu).text = "OBU序列号:  ${data["obuNo"] ?: ""}"
                    // Only the string values "0" and "1" get their own label; any other value,
                    // including a missing status, gets the last label.
                    findViewById<TextView>(R.id.tv_detail_status).text = when (data["status"]) {
                        "0" -> "已提交"
                        "1" -> "注销中"
                        else -> "已注销"
                    }
                    findViewById<TextView>(R.id.tv_detail_time).text = "申请时间:  ${data["createTime"] ?: ""}"
                }

                override fun onFailure(call: Call<LogoutDetailBean>, t: Throwable) {
                    hideLoading()
                    Toast.makeText(this@LogoutProDetailActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                }
            })
    }
}
