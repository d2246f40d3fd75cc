/*
 * Shows the ETC card details passed in under the "etcInfo" extra on the service order screen. When
 * the next button is tapped, it forwards the same card to LogoutCautionActivity.
 */
package com.sc.clgg.activity.etc.logout

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.LogoutCardBean

class ServiceOrderActivity : BaseImmersionActivity() {

    private var etcCardInfo:LogoutCardBean.EtcInfoBean?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_order_lagout)
        init()
    }

    fun init(){
        findViewById<TextView>(R.id.titlebar_title).text = "服务订单"
        //获取传递的etc卡信息

        etcCardInfo = intent.getParcelableExtra("etcInfo")

        // Each field is read with a safe call, so a missing extra leaves these labels empty
        // instead of crashing.
        findViewById<TextView>(R.id.logout_name).text = etcCardInfo?.name
        findViewById<TextView>(R.id.logout_plate_num).text = etcCardInfo?.vehiclePlate
        findViewById<TextView>(R.id.logout_etc_num).text = etcCardInfo?.eCardNo
        findViewById<TextView>(R.id.logout_obu_seri).text = etcCardInfo?.obuNo

        findViewById<TextView>(R.id.tv_next_order).setOnClickListener {
            // The card is passed on under the same key, so the caution screen can read it the same
            // way.
            startActivity(Intent(this,LogoutCautionActivity::class.java).putExtra("etcInfo",etcCardInfo))
        }
    }
}
