/*
 * Shows the cost type and today's date and checks that an amount was typed. It then sends date,
 * cost type, amount, remark and record type to the server, closing the page on success. The date
 * is taken once when the page opens, so a page left open past midnight still sends the earlier
 * date. The call is kept so that onDestroy can cancel it.
 */
package com.sc.clgg.activity.vehicle.tally

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.net.ApiClient
import app.util.DateFormatUtils
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Records one tally book entry (api/cashBook/add) of today: extras "title", "str" (the cost type) and "recordType"
 * from TallyBookActivity. An empty amount is refused before anything is sent.
 */
class RecordActivity : BaseImmersionActivity() {
    private var call: Call<Map<String, Any>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record)
        initTitle(intent.getStringExtra("title"))
        findViewById<TextView>(R.id.tv_record_type).text = intent.getStringExtra("str")
        val date = DateFormatUtils.formatNow("yyyy-MM-dd")
        findViewById<TextView>(R.id.tv_record_date).text = date
        findViewById<Button>(R.id.btn_record_save).setOnClickListener {
            // Only emptiness after trimming is checked; the amount goes to the server as the typed
            // text.
            val money = findViewById<EditText>(R.id.et_record_money).text.toString().trim()
            if (TextUtils.isEmpty(money)) {
                Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The remark is sent untrimmed and may be empty.
            save(date, money, findViewById<EditText>(R.id.et_record_remark).text.toString())
        }
    }

    private fun save(date: String, money: String, remark: String) {
        showLoading()
        call = ApiClient().addCashBook(date, intent.getStringExtra("str"), money, remark, intent.getStringExtra("recordType"))
        call?.enqueue(object : Callback<Map<String, Any>> {
            override fun onResponse(call: Call<Map<String, Any>>, response: Response<Map<String, Any>>) {
                dismissLoading()
                val body = response.body()
                // The reply is an untyped map, so success counts only when the value under
                // "success" equals Boolean true. Any other value, or a missing body, falls to the
                // error branch.
                if (body?.get("success") == true) {
                    Toast.makeText(this@RecordActivity, "记录成功", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    // The msg value is turned into text whatever its type. Without a body or msg,
                    // the generic network text is shown.
                    Toast.makeText(this@RecordActivity, body?.get("msg")?.toString() ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<Map<String, Any>>, t: Throwable) {
                dismissLoading()
                Toast.makeText(this@RecordActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        call?.cancel()
    }
}
