/*
 * Shows the signed-in user's order list ("意向单") in a RecyclerView and opens a web page when an
 * order is tapped. onCreate sets up the adapter in initView, then loadData queues an asynchronous
 * Retrofit request keyed by the stored mobile number. The pending Call is kept so onDestroy can
 * cancel it.
 */
package com.sc.clgg.activity.my

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.config2.EnvConfig
import app.login.UserPrefs
import app.net.ApiClient
import com.sc.clgg.R
import com.sc.clgg.activity.WebActivity
import app.adapter.OrderAdapter
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Order
import kotlinx.android.synthetic.main.activity_order.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderActivity : BaseImmersionActivity() {
    private lateinit var adapter: OrderAdapter
    /**
     * Stays null if getOrderList returns null, in which case nothing is queued or cancelled.
     */
    private var call: Call<Order>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        initTitle("意向单")
        initHeader()

        // initView must run before loadData, because the response callback calls adapter.addData
        // and an uninitialised lateinit adapter would throw.
        initView()
        loadData()
    }

    private fun loadData() {
        call = ApiClient().getOrderList(UserPrefs().mobile)?.also {
            it.enqueue(object : Callback<Order?> {
                override fun onResponse(call: Call<Order?>?, response: Response<Order?>?) {
                    // A null response or body ends silently, while a nonzero code shows the "no
                    // data" toast instead.
                    val it = response?.body() ?: return
                    if (it.code != 0) {
                        Toast.makeText(this@OrderActivity, "没有查到数据", Toast.LENGTH_LONG).show()
                        return
                    }
                    // A null data or list leaves the adapter untouched, so its empty view stays
                    // visible.
                    it.data?.list?.let {
                        adapter.addData(it)
                    }
                }

                override fun onFailure(call: Call<Order?>?, t: Throwable?) {
                    // Failures are only printed and the list keeps its empty view.
                    println(t?.message)
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels a still-pending request so its result does not reach onResponse after the
        // activity is destroyed.
        call?.cancel()
    }

    private fun initView() {
        val layoutManager = LinearLayoutManager(this)
        recycleView.layoutManager = layoutManager
        adapter = OrderAdapter()
        adapter.setEmptyView(R.layout.layout_empty)
        adapter.headerWithEmptyEnable = true
        recycleView.adapter = adapter

        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as Order.OrderInfo
            // The tapped order's id is passed as "common_field_2", and the URL is the mall base
            // plus "confirmOrder".
            startActivity(
                Intent(this, WebActivity::class.java)
                    .putExtra("hideTitle", true)
                    .putExtra("url", EnvConfig.MALL_V1_URL + "confirmOrder")
                    .putExtra("common_field_2", item.id)
            )
        }
    }
}
