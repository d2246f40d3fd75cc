/*
 * Shows a monthly vehicle stock-check screen: a header with company, month and checked/total
 * progress, and a paged truck list that can be filtered by warehouse, truck type, check status and
 * serial number. The CheckPermissBean from the intent feeds the header through setTopInfo and
 * supplies the agency code for every list request. All list loading goes through showRecyclerView,
 * which reads the shared filter fields, pageNum and isRefresh, so every trigger sets those first
 * and then calls it. Filter choices come from one reused PopupWindow filled with the warehouse and
 * truck-type lists fetched by loadTopInfo.
 */
package com.sc.clgg.activity

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.CheckPermissBean
import com.sc.clgg.bean.RepertoryInfoBean
import com.sc.clgg.bean.TruckInfoBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import app.adapter.PopupQueryAdapter
import app.adapter.TruckInfoAdapter
import app.login.UserPrefs
import app.net.ApiClient
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckVehicleActivity : BaseImmersionActivity() {

    /**
     * Created on the first non-null list response and bound to truckInfoModels itself, so later
     * responses only change that list and call notifyDataSetChanged.
     */
    private var truckinfoAdapter: TruckInfoAdapter? = null
    private var checkPermissBean: CheckPermissBean? = null
    private var permissHttp: Call<CheckPermissBean>? = null
    /**
     * Kept so a new serial-number search can cancel the request still in flight; onFailure returns
     * early for calls cancelled this way.
     */
    private var call: Call<TruckInfoBean>? = null
    private var mPopupWindow: PopupWindow? = null
    private var repertoryInfoHttp: Call<RepertoryInfoBean>? = null
    //弹框索引 0: 仓库列表  1：车型列表 2：盘点状态列表
    private var mIndex = -1
    /**
     * Only ever cleared or appended in place, never reassigned, because the adapter holds this
     * same list instance.
     */
    private val truckInfoModels: ArrayList<TruckInfoBean.AllTruckInfosByVoBean.ListBean> = ArrayList()
    /**
     * Filled by setTopInfo and passed to loadTopInfo; list requests read the agency code from
     * checkPermissBean directly instead.
     */
    private var agencyCode: String = ""
    /**
     * One-based page index; showRecyclerView always asks for 10 rows per page.
     */
    private var pageNum: Int = 1
    /**
     * True means the next response replaces the list instead of appending to it. It is cleared
     * when a response body arrives or when a load-more starts.
     */
    private var isRefresh: Boolean = true
    /**
     * Warehouse filter; an empty string sends no warehouse constraint, which is what choosing
     * "全部仓库" produces.
     */
    private var mAddress: String = ""
    private var mSerialNumber: String = ""
    /**
     * Check-status filter: "6" is what the "未盘点" choice maps to and "1" is used for any other
     * choice, so the screen starts on unchecked vehicles.
     */
    private var statusCode: String = "6"
    private var mTruckTypeName: String = ""
    /**
     * Last chosen row in each popup, with -1 meaning none chosen yet; showPop passes the matching
     * one to PopupQueryAdapter.
     */
    private var addressIndex: Int = -1
    private var truckTypeIndex: Int = -1
    private var checkStateIndex: Int = -1
    /**
     * Empty until loadTopInfo succeeds, so a popup opened before then has no rows.
     */
    private var mTruckList: ArrayList<String?>? = ArrayList() //车型集合
    private var mAddressList: ArrayList<String?>? = ArrayList() //仓库集合

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_vehicle)
        init()
    }

    public override fun onRestart() {
        super.onRestart()
        // The !! throws if no mobile number is stored.
        val mobile = UserPrefs().mobile!!
        loadAduitInfo(mobile)
        // Reset before showRecyclerView because it reads pageNum and isRefresh when it builds and
        // handles the request.
        pageNum = 1
        isRefresh = true
        showRecyclerView()
    }

    private fun init() {
        findViewById<TextView>(R.id.titlebar_title).text = "盘点"
        checkPermissBean  = intent.getParcelableExtra("checkPermissBean")
        // Without the intent bean the method stops here, so the list, refresh handlers, search box
        // and filter tabs are never wired up.
        if (checkPermissBean == null) {
            return
        }
        // Must come before loadTopInfo because it is what sets agencyCode.
        setTopInfo(checkPermissBean!!)
        findViewById<RecyclerView>(R.id.recyclerView_check).layoutManager = LinearLayoutManager(this)
        initRefresh()
        showRecyclerView()
        loadTopInfo(agencyCode)
        //搜索框输入编号查询
        findViewById<EditText>(R.id.et_query_by_serial_num).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Queries only when the box is empty or longer than 5 characters. Typing "AB12345"
                // stays quiet up to "AB123" and queries at "AB1234" and "AB12345"; deleting back
                // to "AB1" sends nothing, and clearing the box drops the serial filter.
                if (findViewById<EditText>(R.id.et_query_by_serial_num).text.toString().length == 0 || findViewById<EditText>(R.id.et_query_by_serial_num).text.toString().length > 5) {
                    mSerialNumber = findViewById<EditText>(R.id.et_query_by_serial_num).text.toString()
                    isRefresh = true
                    pageNum = 1
                    // Stops the previous request so its late response cannot overwrite the list
                    // for the new search.
                    call?.cancel()
                    showRecyclerView()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        //仓库搜索
        findViewById<TextView>(R.id.tv_filter_warehouse).setOnClickListener {
            clickMethod(0)
        }
        //车型搜索
        findViewById<TextView>(R.id.tv_filter_car_type).setOnClickListener {
            clickMethod(1)
        }
        //盘点状态搜索
        findViewById<TextView>(R.id.tv_filter_check_state).setOnClickListener {
            clickMethod(2)
        }
    }
    /**
     *
     * 查询按钮点击
     */
    private fun clickMethod(index: Int) {
        //弹框列表集合
        val state = ArrayList<String?>()
        // The status popup always offers these two fixed labels; the selection handler in showPop
        // maps them to statusCode.
        state.add("已盘点")
        state.add("未盘点")
        // With a popup open, it is closed first and the tab it belonged to (mIndex) gets the down
        // arrow back.
        if (mPopupWindow != null && mPopupWindow!!.isShowing) {
            mPopupWindow?.dismiss()
            val drawable = resources.getDrawable(R.drawable.check_down_icon)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            when (mIndex) {
                0 -> {
                    findViewById<TextView>(R.id.tv_filter_warehouse).setCompoundDrawables(null, null, drawable, null)
                }
                1 -> {
                    findViewById<TextView>(R.id.tv_filter_car_type).setCompoundDrawables(null, null, drawable, null)
                }
                else -> {
                    findViewById<TextView>(R.id.tv_filter_check_state).setCompoundDrawables(null, null, drawable, null)
                }
            }
            // Tapping the tab whose popup is open just closes it, so each tab acts as a toggle;
            // tapping a different tab goes on to open that tab's popup.
            if (index == mIndex) {
                return
            }
        }
        mIndex = index
        val drawable = resources.getDrawable(R.drawable.check_up_icon)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        // Index 2 here refers to the check-status tab only; there is no branch for other values,
        // so nothing opens for them.
        when (mIndex) {
            0 -> {
                findViewById<TextView>(R.id.tv_filter_warehouse).setCompoundDrawables(null, null, drawable, null)
                showPop(0, findViewById<TextView>(R.id.tv_filter_warehouse), mAddressList)
            }
            1 -> {
                findViewById<TextView>(R.id.tv_filter_car_type).setCompoundDrawables(null, null, drawable, null)
                showPop(1, findViewById<TextView>(R.id.tv_filter_car_type), mTruckList)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_filter_check_state).setCompoundDrawables(null, null, drawable, null)
                showPop(2, findViewById<TextView>(R.id.tv_filter_check_state), state)
            }
        }
    }
    //权限校验
    private fun loadAduitInfo(userId: String) {
        // Re-fetches the permission data for the user. A successful body with isShow set refreshes
        // the header; with isShow false the activity closes. A null or unsuccessful body changes
        // nothing, and a network failure only shows a toast.
        permissHttp = ApiClient().checkPermiss(userId)

        permissHttp?.enqueue(object : Callback<CheckPermissBean>{
            override fun onResponse(call: Call<CheckPermissBean>, response: Response<CheckPermissBean>) {
                val bean: CheckPermissBean? = response.body()
                if (bean != null && bean.success) {
                    if (bean.isShow) {
                        checkPermissBean = bean
                        setTopInfo(checkPermissBean!!)
                    } else {
                        finish()
                        return
                    }
                }
            }

            override fun onFailure(call: Call<CheckPermissBean>, t: Throwable) {
                Toast.makeText(this@CheckVehicleActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

        })

    }
    //获取仓库列表信息
    private fun loadTopInfo(agencyCode: String) {
        // Loads the truck-type and warehouse names for the filter popups. A null or unsuccessful
        // body leaves both lists as they were.
        repertoryInfoHttp = ApiClient().repertoryInfo(agencyCode)


        repertoryInfoHttp?.enqueue(object : Callback<RepertoryInfoBean> {
            override fun onResponse(call: Call<RepertoryInfoBean>, response: Response<RepertoryInfoBean>) {
                val bean: RepertoryInfoBean? = response.body()
                if (bean == null || !bean.success) {
                    return
                }
                // Takes over the server's list and puts the "all" label at position 0; showPop
                // turns that label back into an empty filter.
                mTruckList = bean.truckInfos
                //车型列表全部
                mTruckList!!.add(0, "全部车型")
                //地址列表处理
                val resListBeans: List<RepertoryInfoBean.AddressInfoBean?>? = bean.repertoryInfo
                // A new list on each response keeps repeated loads from piling up duplicate
                // warehouse names.
                mAddressList = ArrayList()
                if (resListBeans != null) {
                    for(bean in resListBeans){
                        // Null entries or null addresses are kept as null rows, so positions still
                        // line up with the server's order.
                        mAddressList?.add(bean?.address)
                    }
                }
                mAddressList!!.add(0, "全部仓库")
            }
            override fun onFailure(call: Call<RepertoryInfoBean>, t: Throwable) {
                Toast.makeText(this@CheckVehicleActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun initRefresh() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener{
            // Pull-to-refresh starts over from page 1 and replaces the list.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                isRefresh = true
                showRecyclerView()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // On a failed load-more, onFailure steps pageNum back so the next attempt asks for
                // the same page again.
                isRefresh = false
                ++pageNum
                showRecyclerView()
            }
        })
    }
    //查询车辆
    private fun showRecyclerView() {
        // Sends the current filters and page number. The response handler chooses replace or
        // append from isRefresh as it stands when the response arrives, not when the request was
        // sent.
        showLoading()
        call = ApiClient().truckInfos(checkPermissBean?.companyName?.agencyCode, mAddress, mSerialNumber, statusCode, mTruckTypeName, pageNum, 10)

        call?.enqueue(object : Callback<TruckInfoBean> {
            override fun onResponse(call: Call<TruckInfoBean>?, response: Response<TruckInfoBean>?) {
                hideLoading()
                val bean: TruckInfoBean? = response?.body()
                // A response with no body falls through to onFailure, which shows the network
                // toast and ends the refresh or load-more.
                if (bean != null) {
                    // Refresh path: the list is cleared even when the server reports failure, so a
                    // failed filter change shows an empty list with the message.
                    if (isRefresh) {
                        isRefresh = false
                        truckInfoModels.clear()
                        if (!bean!!.success) {
                            Toast.makeText(this@CheckVehicleActivity, bean?.msg.toString(), Toast.LENGTH_SHORT).show()
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        }else{
                            if (bean.allTruckInfosByVo?.list!!.size > 0) {
                                truckInfoModels.addAll(bean.allTruckInfosByVo?.list!!)
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                // A first page that is already the last one tells the layout that
                                // load-more has nothing to fetch.
                                if (bean.allTruckInfosByVo!!.isLastPage) {
                                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                                }
                            } else {
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            }
                        }
                    } else {
                        // Load-more path: on the last page the rows are appended only if success
                        // is set, and the footer switches to no-more-data either way.
                        if (bean.allTruckInfosByVo != null && bean.allTruckInfosByVo!!.isLastPage) {
                            if (bean.success) {
                                truckInfoModels.addAll(bean.allTruckInfosByVo?.list!!)
                            }
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                        } else {
                            if (bean.success) {
                                truckInfoModels.addAll(bean.allTruckInfosByVo?.list!!)
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                            } else {
                                // An unsuccessful middle page also ends paging, so the user has to
                                // pull to refresh to load again.
                                Toast.makeText(this@CheckVehicleActivity, bean?.msg.toString(), Toast.LENGTH_SHORT).show()
                                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                            }
                        }
                    }
                    //加载一次数据
                    if (truckinfoAdapter == null) {
                        truckinfoAdapter = TruckInfoAdapter(this@CheckVehicleActivity,truckInfoModels,checkPermissBean)
                        findViewById<RecyclerView>(R.id.recyclerView_check).adapter =truckinfoAdapter

                    }
                    truckinfoAdapter!!.notifyDataSetChanged()
                } else onFailure(call, null)
            }

            override fun onFailure(call: Call<TruckInfoBean>?, t: Throwable?) {
                // A cancelled call comes from the search box, which starts a new request right
                // away, so loading and paging are left to that request.
                if (call != null && call.isCanceled) {
                    return
                }
                hideLoading()
                Toast.makeText(this@CheckVehicleActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                // isRefresh still being true means a refresh failed. False means a load-more
                // failed, so the page step is undone: pageNum 3 goes back to 2, and the next
                // load-more asks for 3 again.
                if (isRefresh) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                } else {
                    --pageNum
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                }
            }

        })


    }
    //设置月度盘点信息
    private fun setTopInfo(bean: CheckPermissBean) {
        // nowDate is split on "-": part 0 is the year and part 1 the month, and a leading zero is
        // dropped, so a month part "07" is shown as "7".
        val year = bean?.nowDate?.split("-".toRegex())?.toTypedArray()?.get(0)
        var month = bean?.nowDate?.split("-".toRegex())?.toTypedArray()?.get(1)
        if (month!!.startsWith("0")) {
            month = month.substring(1)
        }
        val companyName: String? = bean?.companyName?.companyName
        agencyCode = bean.companyName?.agencyCode!!
        findViewById<TextView>(R.id.tv_headline).text =  companyName +
                year +
                "年" +
                month +
                "月月度盘点"
        findViewById<TextView>(R.id.tv_month).text = month + "月盘点"
        // The text "hasChecked/total" is built with only the checked count colored. With
        // hasChecked 12 and total 40 it is "12/40", and the first 2 characters are blue.
        val worked = "" + bean?.hasChecked
        val all = "/" + bean?.total
        val color = resources.getColor(R.color._4285f4)
        val spannableString = SpannableStringBuilder(worked + all)
        spannableString.setSpan(
            ForegroundColorSpan(color),
            0,
            worked.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_completion_num).setText(
            spannableString,
            TextView.BufferType.SPANNABLE
        )
        // The progress bar uses the same two counts, so it fills in the ratio hasChecked/total.
        findViewById<ProgressBar>(R.id.progress_check).max = bean.total
        findViewById<ProgressBar>(R.id.progress_check).progress = bean.hasChecked
    }
    //弹框展示(加载进内存)   0:仓库弹框，1:车型弹框  2:盘点状态弹框
    private fun showPop(index: Int, textView: TextView, arrayList: ArrayList<String?>?) {
        // A fresh content view and adapter are built for each opening, while the one PopupWindow
        // instance is reused.
        val root = LayoutInflater.from(this).inflate(R.layout.popwindow_check_vehicle, null)
        root.findViewById<RecyclerView>(R.id.ry_pop).layoutManager = LinearLayoutManager(this)
        if (mPopupWindow == null) {
            mPopupWindow = PopupWindow(this)
        }
        // Picks the stored selection for this popup so the adapter can mark the row chosen last
        // time.
        var selectedIndex = addressIndex
        if (index == 0) {
            selectedIndex = addressIndex
        } else if (index == 1) {
            selectedIndex = truckTypeIndex
        } else {
            selectedIndex = checkStateIndex
        }
        root.findViewById<RecyclerView>(R.id.ry_pop).adapter = PopupQueryAdapter(
                this,
                arrayList,
                selectedIndex,
                object : PopupQueryAdapter.PopupQueryListener {

                    // Closes the popup, shows the chosen label on the tab, remembers the row for
                    // next time, converts the label into a filter value and reloads page 1.
                    override fun onItemSelected(selectIndex: Int, selectName: String?) {
                        mPopupWindow!!.dismiss()
                        textView.text = selectName
                        textView.setTextColor(resources.getColor(R.color._4285f4))
                        if (index == 0) {
                            addressIndex = selectIndex
                        } else if (index == 1) {
                            truckTypeIndex = selectIndex
                        } else {
                            checkStateIndex = selectIndex
                        }
                        when (index) {
                            0 -> {
                                // The !! throws if the chosen row's label is null.
                                mAddress = selectName!!
                                if ("全部仓库" == selectName) {
                                    mAddress = ""
                                }
                            }
                            1 -> {
                                mTruckTypeName = selectName!!
                                if ("全部车型" == selectName) {
                                    mTruckTypeName = ""
                                }
                            }
                            2 -> {
                                // Any label other than "未盘点" selects status "1".
                                statusCode = if ("未盘点" == selectName) {
                                    "6"
                                } else {
                                    "1"
                                }
                            }
                        }
                        pageNum = 1
                        isRefresh = true
                        showRecyclerView()
                    }

                }
        )
        mPopupWindow!!.contentView = root
        // With outside touches off and a transparent background set, the popup is closed through
        // its rows or by tapping a tab again in clickMethod.
        mPopupWindow!!.isOutsideTouchable = false
        mPopupWindow!!.setBackgroundDrawable(ColorDrawable(0))
        // Dims the whole activity window to 0.7 alpha while the popup is open; the dismiss
        // listener below sets it back to 1.0.
        val lp = window.attributes
        lp.alpha = 0.7f
        window.attributes = lp

        mPopupWindow!!.width = ViewGroup.LayoutParams.MATCH_PARENT
        mPopupWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                val lp = window.attributes
                lp.alpha = 1.0f
                window.attributes = lp
            }
        })
        // Opens full-width directly below the filter bar, 2 pixels down.
        mPopupWindow!!.showAsDropDown(findViewById(R.id.linelayout), 0, 2)
    }


}
