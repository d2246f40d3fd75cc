/*
 * Shows the current user's service records in a paged list with pull-to-refresh and load-more.
 * init sets up the list, reads the user id, registers the listeners and loads the first page.
 * Every load goes through loadServiceRecord, whose callback branches on isRefresh to either
 * replace or append rows in recordModels. recordModels is the same list given to
 * ServiceRecAdapter, so its changes appear after notifyDataSetChanged. pageNum is rolled back when
 * a load-more fails, so the next load-more asks for that page again.
 */
package com.sc.clgg.activity.etc

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.sc.clgg.R
import com.sc.clgg.adapter.ServiceRecAdapter
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.ServiceRecordBean
import com.sc.clgg.bean.ServiceRecordBean.ServiceRecord.RecBean
import app.net.ApiClient
import app.login.UserPrefs
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_service_record.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ServiceRecordActivity : BaseImmersionActivity() {

    /**
     * Page number sent with each request, starting at 1. It is reset to 1 on refresh and increased
     * before each load-more.
     */
    private var pageNum = 1
    private var userCode = 0
    /**
     * True for the first load and for pull-to-refresh, false for load-more. The first response that
     * arrives resets it, so later responses append. A failed request leaves it unchanged.
     */
    private var isRefresh = true
    private var mAdapter: ServiceRecAdapter? = null//适配器
    /**
     * Backing list shared with the adapter. It is cleared only when a refresh response arrives and
     * is appended to otherwise.
     */
    private var recordModels = ArrayList<RecBean>()
    /**
     * Holds the most recent list call; each load replaces it.
     */
    private var serviceOrderListHttp: Call<ServiceRecordBean>? = null

    /**
     * 分页相关配置
     */
    private fun initRefresh() {
        refreshRecLayout.setOnRefreshListener(OnRefreshListener {
            //下拉刷新
            pageNum = 1
            isRefresh = true
            loadServiceRecord()
        })
        refreshRecLayout.setOnLoadMoreListener(OnLoadMoreListener {
            //上拉加载
            isRefresh = false
            // The page is raised before the request; onFailure lowers it again if this load-more
            // fails.
            pageNum++
            loadServiceRecord()
        })
    }

    /**
     * 查询服务记录
     */
    private fun loadServiceRecord() {
        // Every request shows the loading state, and both callbacks hide it again.
        showLoading()
        val api = ApiClient()
        serviceOrderListHttp = api.serviceOrderList(pageNum, userCode)
        serviceOrderListHttp?.enqueue(object : Callback<ServiceRecordBean?> {
            override fun onFailure(call: Call<ServiceRecordBean?>, t: Throwable) {
                hideLoading()
                Toast.makeText(this@ServiceRecordActivity, R.string.network_anomaly, Toast.LENGTH_SHORT)
                    .show()
                if (isRefresh) {
                    refreshRecLayout.finishRefresh(false)
                } else {
                    // Undoes the increment from load-more. For example, if page 3 fails, pageNum
                    // goes back to 2, so the next pull asks for 3 again.
                    pageNum--
                    refreshRecLayout.finishLoadMore(false)
                }
            }

            override fun onResponse(call: Call<ServiceRecordBean?>, response: Response<ServiceRecordBean?>) {
                hideLoading()
                response.body()?.let {
                    if (isRefresh) {
                        isRefresh = false
                        // Old rows are dropped only once the refresh response arrives, so they
                        // stay visible while it loads.
                        recordModels.clear()
                        if (!(it.success)) {
                            Toast.makeText(this@ServiceRecordActivity, it.msg.toString(), Toast.LENGTH_SHORT)
                                .show()
                            refreshRecLayout.finishRefresh()
                        } else {
                            // On a non-empty first page the rows replace the list. No-more-data is
                            // set when currPage has reached totalPage, for example totalPage 1
                            // with currPage 1.
                            if (it.serviceRecord?.rows!!.size > 0) {
                                recordModels.addAll(it.serviceRecord?.rows!!)
                                refreshRecLayout.finishRefresh()
                                if (it.serviceRecord!!.totalPage <= it.serviceRecord!!.currPage)
                                    refreshRecLayout.finishLoadMoreWithNoMoreData()
                            } else {
                                // An empty first page ends the refresh and turns off load-more at
                                // once.
                                refreshRecLayout.finishRefresh()
                                refreshRecLayout.finishLoadMoreWithNoMoreData()
                            }
                        }
                    } else {
                        //上拉加载
                        if (!(it.success)) {
                            //无数据
                            if (it.msg != null)
                                Toast.makeText(this@ServiceRecordActivity, it.msg.toString(), Toast.LENGTH_SHORT).show()
                            // A failed load-more shows msg when there is one, then stops further
                            // loading.
                            refreshRecLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            // More pages remain while totalPage exceeds currPage, for example 3 >
                            // 2, so load-more stays on. Otherwise the rows are still appended and
                            // load-more is closed.
                            if (it.serviceRecord!!.totalPage > it.serviceRecord!!.currPage) {
                                recordModels.addAll(it.serviceRecord?.rows!!)
                                refreshRecLayout.finishLoadMore()
                            } else {
                                recordModels.addAll(it.serviceRecord?.rows!!)
                                refreshRecLayout.finishLoadMoreWithNoMoreData()
                            }
                        }
                    }
                    // The adapter is created around recordModels on the first response; later
                    // responses only notify it.
                    if (mAdapter == null) {
                        mAdapter = ServiceRecAdapter(this@ServiceRecordActivity, recordModels)
                        recyServRecord.adapter = mAdapter
                    }
                    mAdapter!!.notifyDataSetChanged()
                    // tv_nodata depends on whether any rows remain after this response is merged.
                    if (recordModels.isNotEmpty()) {
                        tv_nodata.visibility = View.GONE
                    } else {
                        tv_nodata.visibility = View.VISIBLE
                    }
                } ?: onFailure(call, HttpException(response))
            }
        })
    }

    /**
     * 数据初始化
     */
    private fun init() {
        titlebar_title.text = "服务记录"
        recyServRecord.layoutManager = LinearLayoutManager(this)
        // toInt throws NumberFormatException if the stored id is not an integer string.
        userCode = UserPrefs().userId.toInt()
        initRefresh()
        // The first load uses the starting values, pageNum 1 and isRefresh true, so it goes
        // through the refresh branch.
        loadServiceRecord()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_record)
        init()
    }
}
