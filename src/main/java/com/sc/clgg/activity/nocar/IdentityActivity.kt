/*
 * Offers the two certification kinds and opens either one through DeepLinkRouter with its fixed
 * in-app link and the same two trailing arguments. The page keeps no state and waits for no
 * result.
 */
package com.sc.clgg.activity.nocar

import android.os.Bundle
import android.view.View
import app.login.DeepLinkRouter
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity

/** Certification: choose personal or enterprise certification, each opened through its in-app link. */
class IdentityActivity : BaseImmersionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identity)
        initTitle(getString(R.string.identity_title))
        findViewById<View>(R.id.tv_identity_person).setOnClickListener {
            DeepLinkRouter().dispatchUri(this, "CLGG://PersonInfo", 0, "")
        }
        findViewById<View>(R.id.tv_identity_company).setOnClickListener {
            DeepLinkRouter().dispatchUri(this, "CLGG://CompanyInfo", 0, "")
        }
    }
}
