/*
 * Shows a four-column grid of ETC entries and opens web pages from its buttons. Each time the
 * screen resumes, it sends two asynchronous requests. Each response replaces the grid's adapter
 * with one built from the shared fields mShanGaoResult and canChangePro, so whichever response
 * arrives last sets the grid using both current values. Clicks go through onClick, which either
 * finishes the screen or starts WebActivity with a url extra.
 */
package com.sc.clgg.activity.etc

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sc.clgg.R
import com.sc.clgg.activity.WebActivity
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.ProStatusBean
import com.sc.clgg.bean.ResultBean

import app.adapter.EtcAdapter
import app.config2.EnvConfig
import app.login.BuryUtil
import app.login.UserPrefs
import app.net.ApiClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EtcActivity : BaseImmersionActivity(), View.OnClickListener {
    /**
     * Holds the most recent call; it is replaced on every resume.
     */
    private var resultHttp: Call<ResultBean>? = null
    private var changeProStatusHttp: Call<ProStatusBean>? = null
    /**
     * Stays empty until fetchResult succeeds, and is passed to every new EtcAdapter.
     */
    private var mShanGaoResult = ""
    /**
     * Stays false until a status response reports rspBody 1.
     */
    private var canChangePro = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_etc_new)
        init()
        // Records the buried point once per creation, not once per resume.
        BuryUtil().buriedPointSave(67)
    }

    /**
     * 进入闪高页面
     * */
    private fun goToShanGaoHtml() {
        // With no mobile number no request is sent, so mShanGaoResult keeps its last value, which
        // is empty on a first visit.
        if (TextUtils.isEmpty(UserPrefs().mobile)) {
            return
        }
        resultHttp = ApiClient().fetchResult(UserPrefs().mobile)
        resultHttp?.enqueue(object : Callback<ResultBean> {
            override fun onResponse(call: Call<ResultBean>, response: Response<ResultBean>) {
                val resultBean = response.body()
                if (resultBean?.success == true) {
                    // ENV_CODE picks one of two page addresses, and the returned result is
                    // inserted as the userId query parameter.
                    mShanGaoResult =
                        if ("002" == EnvConfig.ENV_CODE) "https://loan.example/lionb/index.html?userId=${resultBean?.result}&source=195&takeVideo=1&prodArr=113"
                        else "https://loan-staging.example/lionb/index.html?userId=${resultBean?.result}&source=195&takeVideo=1&prodArr=113"
                    //闪高跳转重新更新一下列表
                    val dataRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                    // A new adapter is built instead of notifying the old one, so it also takes
                    // whatever canChangePro holds at that moment, even if the status request has
                    // not returned yet.
                    dataRecyclerView.adapter = EtcAdapter(mShanGaoResult,canChangePro)
                }
            }

            // Only this request shows a toast when it fails.
            override fun onFailure(call: Call<ResultBean>, t: Throwable) {
                Toast.makeText(this@EtcActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }
        })

    }
    /**
     * 查询是否可以切换卡状态
     */
    private fun loadProStatus(){
        changeProStatusHttp = ApiClient().fetchProStatus()
        changeProStatusHttp?.enqueue(object : Callback<ProStatusBean> {
            override fun onResponse(call: Call<ProStatusBean>, response: Response<ProStatusBean>) {
                val changeProBean = response.body()
                if (changeProBean != null ){
                    if (changeProBean.success){
                        // The safe call makes a null ry fail this check, which sends the flow to
                        // the branch that sets the flag to false.
                        if ("0000" == changeProBean.ry?.retCode){
                            // rspBody 1 enables and 2 disables. Any other value leaves the
                            // previous flag in place, so an earlier true with rspBody 3 stays
                            // true.
                            if (changeProBean.ry != null && changeProBean.ry!!.rspBody == 1){
                                canChangePro = true
                            }else{
                               if (changeProBean.ry != null && changeProBean.ry!!.rspBody == 2){
                                   canChangePro = false
                               }
                            }
                        }else{
                            canChangePro = false
                        }
                    }else{
                        canChangePro = false
                    }
                    //获取状态之后刷新一下页面
                    val dataRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                    // Runs for every non-null body, including the rejected cases, so the grid
                    // reflects the newest flag. A null body leaves the adapter unchanged.
                    dataRecyclerView.adapter = EtcAdapter(mShanGaoResult,canChangePro)
                }
            }

            override fun onFailure(call: Call<ProStatusBean>, t: Throwable) {
            }
        })
    }

    private fun init() {
        findViewById<TextView>(R.id.tvEtcTitle).setText(R.string.etc_title)
        val dataRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The first adapter is built with an empty result and false, before any response arrives.
        dataRecyclerView.adapter = EtcAdapter(mShanGaoResult,canChangePro)
        // Lays the grid out as four columns that scroll vertically.
        val layoutManager = GridLayoutManager(this, 4, RecyclerView.VERTICAL, false)
        dataRecyclerView.layoutManager = layoutManager
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvEnterTheZone).setOnClickListener(this)
        findViewById<View>(R.id.viewClick).setOnClickListener(this)
        findViewById<TextView>(R.id.tvApplyCompETC).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> finish()
            // Both views open the same zone page. The token query is added only when userId is
            // non-empty, and it is made of tokenType, a space, then token.
            R.id.tvEnterTheZone, R.id.viewClick -> {
                //进入专区
                startActivity(
                    Intent(
                        this,
                        WebActivity::class.java
                    ).putExtra("hideTitle", true)
                        .putExtra("url", "${EnvConfig.FRONT_URL}clggETC/goWeb" + if (UserPrefs().userId.isNotEmpty()) "?token=${UserPrefs().tokenType} ${UserPrefs().token}" else "")
                )
            }

            R.id.tvApplyCompETC -> {
                //申请ETC
                if (UserPrefs().checkLogin(this)) startActivity(
                    Intent(
                        this,
                        WebActivity::class.java
                    ).putExtra("hideTitle", true)
                        .putExtra("url", "${EnvConfig.FRONT_URL}clggETC?token=${UserPrefs().tokenType} ${UserPrefs().token}")
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Both requests run on every resume, so returning from WebActivity refreshes the grid.
        // They may complete in either order.
        goToShanGaoHtml()
        loadProStatus()
    }
}
