/*
 * Shows one news category with pull-to-refresh and paged load-more. The category and title come
 * from the extras. load requests a page of 10, keeps the newest call so onDestroy can cancel it,
 * and updates pageNo only on success. The private finish(page, success) stops the refresh or
 * load-more animation; it does not close the activity.
 */
package com.sc.clgg.activity.my

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MessageAdapter3
import app.net.ApiClient
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Message
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * News of one category. Extras: "title" (also the title of the opened article), "position" (the category: "1" news,
 * "11" notices).
 */
class NewsActivity : BaseImmersionActivity() {
    private val adapter = MessageAdapter3()
    /**
     * This is the last page that loaded successfully; load-more requests pageNo + 1.
     */
    private var pageNo = 1
    private val pageSize = 10
    /**
     * Each load replaces this reference, so only the most recent request is cancelled in
     * onDestroy.
     */
    private var call: Call<Message>? = null
    private lateinit var refreshLayout: SmartRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)
        val title = intent.getStringExtra("title")
        setHeaderTitle(title)
        adapter.setPageName(title)
        val list = findViewById<RecyclerView>(R.id.rv_news)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        refreshLayout = findViewById(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener { load(1) }
        refreshLayout.setOnLoadMoreListener { load(pageNo + 1) }
        load(1)
    }

    private fun load(page: Int) {
        // The category and paging values are sent as strings; a missing position extra is passed
        // as null.
        call = ApiClient().getMessages(intent.getStringExtra("position"), page.toString(), pageSize.toString())
        call?.enqueue(object : Callback<Message> {
            override fun onResponse(call: Call<Message>, response: Response<Message>) {
                val body = response.body()
                if (body == null || !body.success) {
                    finish(page, false)
                    Toast.makeText(this@NewsActivity, body?.msg ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                    return
                }
                // Recording the page only on success means a failed load-more retries the same
                // page.
                pageNo = page
                // Page one clears only after it succeeds, so a failed refresh keeps the old rows.
                if (page == 1) adapter.clear()
                val rows = body.data?.rows
                adapter.appendMessages(rows)
                // An empty page after the first marks the end of the list; an empty first page
                // still ends the refresh normally.
                if (page > 1 && rows.isNullOrEmpty()) refreshLayout.finishLoadMoreWithNoMoreData() else finish(page, true)
                // The placeholder follows the adapter's total count after appending, not just this
                // page's rows.
                findViewById<TextView>(R.id.tv_no_news).visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }

            override fun onFailure(call: Call<Message>, t: Throwable) {
                finish(page, false)
                Toast.makeText(this@NewsActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * This overload differs from Activity.finish() by its parameters; it only ends the animation
     * for the page that was requested.
     */
    private fun finish(page: Int, success: Boolean) {
        if (page == 1) refreshLayout.finishRefresh(success) else refreshLayout.finishLoadMore(success)
    }

    override fun onDestroy() {
        call?.cancel()
        super.onDestroy()
    }
}
