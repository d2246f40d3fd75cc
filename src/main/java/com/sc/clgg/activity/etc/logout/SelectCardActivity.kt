/*
 * Lets the user pick one card to cancel from the list the server returns, then moves on to
 * ServiceOrderActivity with that card. loadCarList fills EtcCardInfoModels in place, which is the
 * list the adapter was given, and the adapter reports each selection back as an index into it.
 * That index is kept in localIndex, where -1 means nothing is selected, and it decides whether the
 * next button is enabled. The button stays disabled until a selection arrives.
 */
package com.sc.clgg.activity.etc.logout

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sc.clgg.R
import com.sc.clgg.adapter.SelectEtcLogoutAdapter
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.LogoutCardBean
import com.sc.clgg.bean.LogoutCardBean.EtcInfoBean
import app.net.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelectCardActivity : BaseImmersionActivity() {
    private var selectEtcAdapter: SelectEtcLogoutAdapter? = null
    private var etcListHttp:Call<LogoutCardBean>?=null
    /**
     * Index into EtcCardInfoModels of the selected card, or -1 for none. It is set only by the
     * adapter's selection callback.
     */
    private var localIndex=-1
    private val EtcCardInfoModels = arrayListOf<EtcInfoBean>();
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_card)
        init()
    }

    private fun loadCarList() {
        showLoading()
        etcListHttp=ApiClient().etcList
        etcListHttp?.enqueue(object : Callback<LogoutCardBean>{
            override fun onFailure(call: Call<LogoutCardBean>, t: Throwable) {
                hideLoading()
                Toast.makeText(this@SelectCardActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<LogoutCardBean>, response: Response<LogoutCardBean>) {
                hideLoading()
                val responseBean=response.body()
                responseBean?.let {
                    // Cleared before checking success, so an error or empty reply leaves no rows
                    // to show.
                    EtcCardInfoModels.clear()
                    if (!it.success) {
                        Toast.makeText(this@SelectCardActivity, "${it.msg}", Toast.LENGTH_SHORT).show()
                    } else if (it.etcList != null && it.etcList!!.size > 0) {
                        with(EtcCardInfoModels){
                            addAll(it.etcList!!)
                        }

                        } else if (it.etcList != null && it.etcList!!.isEmpty()) {
                            Toast.makeText(
                                this@SelectCardActivity,
                                "对不起，您暂无可注销卡片",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    // Built once, on the first response with a body, and later reloads only notify
                    // the existing adapter.
                    if (selectEtcAdapter==null){
                        selectEtcAdapter=SelectEtcLogoutAdapter(this@SelectCardActivity, EtcCardInfoModels)
                        findViewById<RecyclerView>(R.id.ry_etc_list).layoutManager=LinearLayoutManager(
                            this@SelectCardActivity)
                        selectEtcAdapter!!.setOnItemSelectedListener(object :SelectEtcLogoutAdapter.OnItemSelectedListener{
                            // The bean argument is ignored, and the click handler later reads the
                            // card from EtcCardInfoModels by this index. For example, index 2
                            // enables the button and picks the third card.
                            override fun onItemSelected(index: Int, EtcCardInfoModel: EtcInfoBean?) {
                                localIndex=index
                                if (localIndex==-1){
                                    findViewById<TextView>(R.id.tv_btn_next).isEnabled=false
                                }else{
                                    findViewById<TextView>(R.id.tv_btn_next).isEnabled=true
                                }
                            }
                        })
                        findViewById<RecyclerView>(R.id.ry_etc_list).adapter=selectEtcAdapter
                    }
                    selectEtcAdapter!!.notifyDataSetChanged()

                }
            }
        })
    }

    fun init() {
        findViewById<TextView>(R.id.titlebar_title).text = "选择卡片";
        // Starts disabled so nothing can be sent on before a card is selected.
        findViewById<TextView>(R.id.tv_btn_next).isEnabled = false
        loadCarList()
        findViewById<TextView>(R.id.tv_btn_next).setOnClickListener{
            // Handles the case where nothing is selected by re-disabling the button and doing
            // nothing else.
            if (localIndex==-1){
                findViewById<TextView>(R.id.tv_btn_next).isEnabled=false
                return@setOnClickListener
            }
            // Reads from the current list, so localIndex must still be within its bounds when the
            // button is clicked.
            val etcInfo: EtcInfoBean =EtcCardInfoModels[localIndex]
            startActivity(Intent(this@SelectCardActivity,ServiceOrderActivity::class.java).putExtra("etcInfo",etcInfo))
        }
    }

}
