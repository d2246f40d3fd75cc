/*
 * Test screen for the uni-app mini-program SDK. onCreate first registers MenuClickCallback as the
 * default menu-button handler, then wires the views. Tapping the second text view opens the
 * mini-program with the fixed app id, a custom splash class and a light darkmode extra, and prints
 * whether it is running.
 */
package com.sc.clgg.activity

import android.os.Bundle
import android.widget.TextView

import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity

import app.feature.SplashProvider

import io.dcloud.feature.sdk.DCUniMPSDK
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration

class TestActivity : BaseImmersionActivity() {

    private fun setupSdk() {
        // Every mini-program opened afterwards without its own menu callback reports menu clicks
        // to MenuClickCallback.
        DCUniMPSDK.getInstance().setDefMenuButtonClickCallBack(MenuClickCallback)
    }

    private fun initView() {
        var tvTest = findViewById<TextView>(R.id.tvTest)
        tvTest.setOnClickListener {
        }
        var tvTest2 = findViewById<TextView>(R.id.tvTest2)
        tvTest2.setOnClickListener {
            try {
                val con = UniMPOpenConfiguration()
                con.splashClass = SplashProvider::class.java//程序侧自定义开屏界面
                // Extra data passed into the mini-program at launch.
                con.extraData.put("darkmode", "light")
                // openUniMP can throw, and the catch prints the stack trace instead of ending the
                // screen.
                var imp = DCUniMPSDK.getInstance()
                    .openUniMP(
                        this@TestActivity, "__UNI__XXXXXXX", con
                    )
                var isRuning : Boolean= imp.isRuning  // 判断小程序是否已运行
                System.out.print(isRuning)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_layout)
        setupSdk()
        initView()
    }

}
