/*
 * Hosts three message tabs behind one refresh layout: two fragments, and a RecyclerView for ETC
 * messages that this class pages itself. The current index decides where refresh and load-more go.
 * The fragments report their results back through OnRefreshLoadListener, which finishes the
 * layout's animations. ETC pages are 10 rows each. The ETC tab loads its first page the first time
 * it is opened. Message taps and close requests arrive as EventBus events.
 */
package com.sc.clgg.activity.my

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MessageAdapter2
import app.net.ApiClient
import app.ui.fragment.ActivityFragment
import app.ui.fragment.SystemMessageFragment
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.ClosePageEvent
import com.sc.clgg.bean.MessageETCNew
import com.sc.clgg.bean.NewMsgEvent
import com.sc.clgg.widget.TabTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Messages centre: system messages, activity messages and ETC messages, one tab each; pull to refresh, load the next
 * page at the end. A tapped message is marked as clicked on the server.
 */
class MessageCenterActivity : BaseImmersionActivity() {

    /** How the shown fragment's load ended. */
    interface OnRefreshLoadListener {
        /** Next page: 0 failed, 1 loaded, 2 no more. */
        fun onRefreshStateChanged(state: Int)

        /** First page loaded or failed. */
        fun onLoadStateChanged(success: Boolean)
    }

    /**
     * Both fragments are created once and only hidden or shown, so their loaded pages survive
     * switching tabs.
     */
    private val systemFragment = SystemMessageFragment()
    private val activityFragment = ActivityFragment()
    private val etcAdapter = MessageAdapter2()
    /**
     * This is the last ETC page that loaded successfully; load-more asks for the page after it.
     */
    private var etcPage = 1
    private lateinit var etcList: RecyclerView
    /**
     * Tab index: 0 system, 1 activity, 2 ETC; it matches the order of tabs.
     */
    private var current = 0
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var tabs: List<TabTextView>

    /**
     * The fragments own their paging but not the refresh layout, so they report their results here
     * and the layout's animations are finished on their behalf.
     */
    private val loadListener = object : OnRefreshLoadListener {
        override fun onRefreshStateChanged(state: Int) {
            when (state) {
                0 -> refreshLayout.finishLoadMore(false)
                1 -> refreshLayout.finishLoadMore()
                else -> refreshLayout.finishLoadMoreWithNoMoreData()
            }
        }

        override fun onLoadStateChanged(success: Boolean) {
            refreshLayout.finishRefresh(success)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)
        setHeaderTitle(getString(R.string.message_center))
        systemFragment.setRefreshLoadListener(loadListener)
        activityFragment.setRefreshLoadListener(loadListener)
        // Both fragments are added at once, with the activity fragment hidden, so the system tab
        // shows first.
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_message, systemFragment)
            .add(R.id.fl_message, activityFragment)
            .hide(activityFragment)
            .commit()
        // The order of this list sets the indices that showTab and refresh rely on.
        tabs = listOf(findViewById(R.id.tab_system), findViewById(R.id.tab_activity), findViewById(R.id.tab_etc))
        etcList = findViewById(R.id.rv_etc_message)
        etcList.layoutManager = LinearLayoutManager(this)
        etcList.adapter = etcAdapter
        // The adapter's own load-more trigger also asks for the next ETC page.
        etcAdapter.setLoadMoreListener { loadEtc(etcPage + 1) }
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { showTab(index) } }
        tabs[0].setChecked(true)
        // refreshLayout is assigned before any load can finish, since loadListener and loadEtc
        // only use it after a response.
        refreshLayout = findViewById(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener { refresh(true) }
        refreshLayout.setOnLoadMoreListener { refresh(false) }
        EventBus.getDefault().register(this)
    }

    /**
     * all means starting again from page one; otherwise the next page loads, so with etcPage 3,
     * ETC load-more asks for page 4.
     */
    private fun refresh(all: Boolean) {
        when (current) {
            0 -> systemFragment.refresh(all)
            1 -> activityFragment.refresh(all)
            else -> loadEtc(if (all) 1 else etcPage + 1)
        }
    }

    private fun showTab(index: Int) {
        current = index
        val transaction = supportFragmentManager.beginTransaction().hide(systemFragment).hide(activityFragment)
        // Both fragments are hidden first, then the chosen one is shown; for the ETC tab none is
        // shown and the list is made visible instead.
        if (index < 2) transaction.show(if (index == 0) systemFragment else activityFragment)
        transaction.commit()
        etcList.visibility = if (index == 2) View.VISIBLE else View.GONE
        // The first ETC page loads only when the tab is opened with an empty adapter, so later
        // visits keep what was loaded.
        if (index == 2 && etcAdapter.itemCount == 0) loadEtc(1)
        tabs.forEachIndexed { i, tab -> tab.setChecked(i == index) }
    }

    private fun loadEtc(page: Int) {
        ApiClient().queryMessagePage(page, 10).enqueue(object : Callback<MessageETCNew> {
            override fun onResponse(call: Call<MessageETCNew>, response: Response<MessageETCNew>) {
                val body = response.body()
                if (body == null || !body.success) {
                    // A missing body or an unsuccessful reply goes through onFailure, so the toast
                    // shows the server's message, or the network text when there is none.
                    onFailure(call, IllegalStateException(body?.msg))
                    return
                }
                // The list is cleared only after page one succeeds, so a failed refresh keeps the
                // old messages.
                if (page == 1) etcAdapter.clear()
                // The page number moves only on success, so retrying after a failed load-more asks
                // for the same page again.
                etcPage = page
                val stations = body.data
                // A short page marks the end: 7 rows means no more pages, while exactly 10 rows
                // lets another request be made.
                etcAdapter.appendStations(stations, stations == null || stations.size < 10)
                if (page == 1) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
            }

            override fun onFailure(call: Call<MessageETCNew>, t: Throwable) {
                if (page == 1) refreshLayout.finishRefresh(false) else refreshLayout.finishLoadMore(false)
                Toast.makeText(this@MessageCenterActivity, t.message ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /** A message was tapped (code 0 system, 2 activity) or its update button (1): report it as clicked. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMsgEvent(event: NewMsgEvent) {
        // The request's result is ignored on both success and failure, so nothing on screen
        // changes.
        ApiClient().markMessageClicked(event.batchId).enqueue(object : Callback<Check> {
            override fun onResponse(call: Call<Check>, response: Response<Check>) {}
            override fun onFailure(call: Call<Check>, t: Throwable) {}
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClosePageEvent(event: ClosePageEvent) {
        finish()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
