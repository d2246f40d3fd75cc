/*
 * Shows a cancellation warning for the card received in the "etcInfo" extra and keeps the continue
 * button locked until a 30-second countdown ends. Continuing passes the same card to
 * SubmitLogoutActivity, and abandoning opens EtcActivity and closes this screen.
 */
package com.sc.clgg.activity.etc.logout

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.TextView
import com.sc.clgg.R
import com.sc.clgg.activity.etc.EtcActivity
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.LogoutCardBean

class LogoutCautionActivity : BaseImmersionActivity() {
    private var etcCardInfo:LogoutCardBean.EtcInfoBean?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_caution)
        init()
    }

    // Keeps the confirm button disabled for 30 seconds, showing the remaining time
    private fun startCountDown() {
        // Ticks every 1000 ms for 30000 ms, and the label shows whole seconds left by integer
        // division, so 29999 ms shows 29s.
        object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_know_that).text =
                    "我已知晓，继续注销"+"（"+
                            millisUntilFinished / 1000 +"s）"

            }

            /**
             * The button is only re-enabled here, so it cannot be pressed before the full time has
             * passed.
             */
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_know_that).isEnabled = true
                findViewById<TextView>(R.id.tv_know_that).text =
                    "我已知晓，继续注销"

            }
        }.start()

    }

    private fun initClickEvent() {
        findViewById<TextView>(R.id.tv_abandon_logout).setOnClickListener {
            startActivity(Intent(this@LogoutCautionActivity, EtcActivity::class.java))
            // Finishing removes this screen from the back stack after EtcActivity is opened.
            finish()
        }

        findViewById<TextView>(R.id.tv_know_that).setOnClickListener {
            // Passes the card on unchanged and leaves this screen open, so going back returns
            // here.
            startActivity(Intent(this@LogoutCautionActivity, SubmitLogoutActivity::class.java).putExtra("etcInfo",etcCardInfo))
        }
    }

    fun init() {
        findViewById<TextView>(R.id.titlebar_title).text = "注销提醒"
        etcCardInfo=intent.getParcelableExtra("etcInfo")
        // Disabled before the countdown starts, so the button is locked from the first frame.
        findViewById<TextView>(R.id.tv_know_that).isEnabled = false
        startCountDown()
        initClickEvent()
    }

}
