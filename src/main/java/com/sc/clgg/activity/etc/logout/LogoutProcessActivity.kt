/*
 * Lists cards whose cancellation is in progress and lets each one be opened for detail or
 * cancelled. loadCarList fetches the list asynchronously into logoutProModels, which the adapter
 * holds by reference, so the list is cleared and refilled in place and the adapter is only
 * notified. The adapter and its click listener are built once, on the first response that has a
 * body. When submitLogout gets a reply with a body, it reloads the list whether or not the server
 * reports success.
 */
package com.sc.clgg.activity.etc.logout

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sc.clgg.R
import com.sc.clgg.adapter.LogoutProAdapter
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.LogoutCardBean
import com.sc.clgg.bean.LogoutCardBean.EtcInfoBean
import app.net.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LogoutProcessActivity : BaseImmersionActivity() {
    var logoutProAdapter: LogoutProAdapter? = null
    /**
     * Holds the last list request, which is replaced on every reload.
     */
    var proListHttp: Call<LogoutCardBean>? = null
    var logoutHttp: Call<Check>? = null
    /**
     * Backing list shared with the adapter, which is never reassigned and only changed in place.
     */
    private val logoutProModels = arrayListOf<EtcInfoBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout_process)
        init()
    }

    private fun loadCarList() {
        // The loading indicator is hidden on both the failure path and the response path.
        showLoading()
        proListHttp = ApiClient().proList
        proListHttp?.enqueue(object : Callback<LogoutCardBean> {
            override fun onFailure(call: Call<LogoutCardBean>, t: Throwable) {
                hideLoading()
                Toast.makeText(this@LogoutProcessActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<LogoutCardBean>, response: Response<LogoutCardBean>) {
                hideLoading()
                val responseBean = response.body()
                // A null body, such as from a non-2xx response, changes nothing, and the list
                // keeps its old rows.
                responseBean?.let {
                    // Cleared before the success check, so a failed or empty result leaves an
                    // empty list once the adapter is notified. A null etcList also ends empty,
                    // with no message.
                    logoutProModels.clear()

                    if (!it.success) {
                        Toast.makeText(this@LogoutProcessActivity, "${it.msg}", Toast.LENGTH_SHORT).show()
                    } else if (it.etcList != null && it.etcList!!.size > 0) {
                        with(logoutProModels) {
                            addAll(it.etcList!!)
                        }

                    } else if (it.etcList != null && it.etcList!!.size == 0) {
                        Toast.makeText(
                            this@LogoutProcessActivity,
                            "暂无数据",
                            Toast.LENGTH_SHORT
                        ).show()

                    }

                    // Runs for the first response only, and later loads reuse this adapter and
                    // only notify it below.
                    if (logoutProAdapter == null) {
                        logoutProAdapter=LogoutProAdapter(this@LogoutProcessActivity,
                            logoutProModels
                        )
                        findViewById<RecyclerView>(R.id.ry_logout_process).layoutManager=
                            LinearLayoutManager(this@LogoutProcessActivity)
                        logoutProAdapter!!.setOnItemClickListener(object : LogoutProAdapter.OnItemClickListener {
                            override fun onDetailClick(etcNo: String, vehiclePlate: String) {
                                startActivity(Intent(this@LogoutProcessActivity,
                                    LogoutProDetailActivity::class.java)
                                    .putExtra("etcNo",etcNo)
                                    .putExtra("vehiclePlate",vehiclePlate))
                            }

                            // Forwards the card number and id to submitLogout.
                            override fun onLogoutClick(etcNo: String, id: Int) {
                                submitLogout(etcNo,id)
                            }

                        })
                        findViewById<RecyclerView>(R.id.ry_logout_process).adapter=logoutProAdapter
                    }
                    logoutProAdapter!!.notifyDataSetChanged()

                }
            }
        })
    }


    /**
     * Returns without a request when cardNo is null, and otherwise sends the cancellation with the
     * boolean flag set to true.
     */
    private fun submitLogout(cardNo:String?,id :Int){
        cardNo?: return
        showLoading()
        logoutHttp=ApiClient().getLogoutCall(cardNo,id,true)
        logoutHttp?.enqueue(object : Callback<Check> {
            override fun onFailure(call: Call<Check>, t: Throwable) {
                hideLoading()
                Toast.makeText(this@LogoutProcessActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }


            override fun onResponse(call: Call<Check>, response: Response<Check>) {
                hideLoading()
                val responseBean = response.body()
                responseBean?.let {
                    if (!it.success) {
                        Toast.makeText(this@LogoutProcessActivity, "${it.msg}", Toast.LENGTH_LONG).show()
                    }
                    // Reloads whether or not the call succeeded, so the rows show the server's
                    // current state. This is not reached on a network failure.
                    loadCarList()
                }

            }
        })
    }

    fun init() {
        findViewById<TextView>(R.id.titlebar_title).text = "注销进度";
        loadCarList()
    }
}
