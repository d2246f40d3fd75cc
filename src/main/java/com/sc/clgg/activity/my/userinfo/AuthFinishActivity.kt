/*
 * Confirms a submitted certification, picking its tip text from the boolean extra, and offers a
 * button that only closes the page.
 */
package com.sc.clgg.activity.my.userinfo

import android.os.Bundle
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import kotlinx.android.synthetic.main.activity_auth_finish.*

/** After a certification was submitted: extra common_field true = the personal certification, false = the enterprise one. */
class AuthFinishActivity : BaseImmersionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_finish)
        initTitle("认证")
        // A missing extra reads as false, so the enterprise text is the default.
        tv_auth_finish_tip.setText(if (intent.getBooleanExtra("common_field", false)) R.string.auth_finish_per else R.string.auth_finish_enter)
        tv_auth_finish_back.setOnClickListener { finish() }
    }
}
