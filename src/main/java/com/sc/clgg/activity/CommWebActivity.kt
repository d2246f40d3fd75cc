package com.sc.clgg.activity

import android.os.Bundle
import android.view.KeyEvent
import app.ui.fragment.WebFragment
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity

/**
 * Web page with the app's JavaScript bridge (WebFragment). Extras: "common_field" the URL, "title" the title bar text.
 */
class CommWebActivity : BaseImmersionActivity() {
    private val webFragment = WebFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comm_web)
        initTitle(intent.getStringExtra("title"))
        supportFragmentManager.beginTransaction().replace(R.id.fl_web, webFragment).commit()
    }

    /** Back steps through the page history first. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webFragment.handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
