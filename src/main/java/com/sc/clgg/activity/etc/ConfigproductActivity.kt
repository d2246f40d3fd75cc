/*
 * Shows the application number passed in the intent. Its confirm button restarts the product
 * choice by opening the card introduction screen in place of this one.
 */
package com.sc.clgg.activity.etc

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity

/** An application to confirm again (status 4): shows its number; confirming goes back to choosing the product. */
class ConfigproductActivity : BaseImmersionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configproduct)
        findViewById<TextView>(R.id.titlebar_title).text = "重新确认"
        // When the applyNo extra is missing, the elvis operator leaves the number blank rather
        // than showing the text null.
        findViewById<TextView>(R.id.tv_config_tip).text = "申请编号:  ${intent.getStringExtra("applyNo") ?: ""}"
        findViewById<TextView>(R.id.tv_config_confirm).setOnClickListener {
            // This screen finishes after starting the card introduction, so going back from there
            // does not return to the confirmation.
            startActivity(Intent(this, CardIntroduceActivity::class.java))
            finish()
        }
        findViewById<android.view.View>(R.id.titlebar_left).setOnClickListener { finish() }
    }
}
