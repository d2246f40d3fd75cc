/*
 * Fetches the recharge orders once when the screen is created and hands them to the list adapter.
 * A placeholder view appears when there is nothing to show. The loading indicator is shown before
 * the request, and each callback hides it.
 */
package com.sc.clgg.activity.etc

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RechargeOrderAdapter
import app.net.ApiClient
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.RechargeOrderList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The user's ETC recharge orders. */
class RechargeOrderActivity : BaseImmersionActivity() {
    /**
     * The adapter is created with the activity and bound to the list before any data arrives, so
     * the list starts empty until the response is added.
     */
    private val adapter = RechargeOrderAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_order)
        findViewById<android.widget.TextView>(R.id.titlebar_title).text = "充值记录"
        findViewById<View>(R.id.titlebar_left).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rv_recharge).adapter = adapter
        showLoading()
        ApiClient().payOrders().enqueue(object : Callback<RechargeOrderList> {
            override fun onResponse(call: Call<RechargeOrderList>, response: Response<RechargeOrderList>) {
                hideLoading()
                // A response without a body gives null here; null is still passed to addOrders and
                // counts as empty for the placeholder.
                val orders = response.body()?.data
                adapter.addOrders(orders)
                // The placeholder shows for both a null list and an empty one, and is hidden as
                // soon as at least one order came back.
                findViewById<View>(R.id.tv_no_order).visibility = if (orders.isNullOrEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFailure(call: Call<RechargeOrderList>, t: Throwable) {
                hideLoading()
                // On a network failure only a toast appears, and the placeholder's visibility is
                // left as the layout set it.
                Toast.makeText(this@RechargeOrderActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
