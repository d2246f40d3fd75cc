/*
 * Shows the screen for an application awaiting review, with three tap handlers that send the user
 * onward. The progress button opens the application progress screen and closes this one. The home
 * button and the title bar's back button only finish it.
 */
package com.sc.clgg.activity.etc

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity

/** The application is submitted and waits for review: on to the progress list or back to the ETC hub. */
class AuditActivity : BaseImmersionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audit)
        findViewById<TextView>(R.id.titlebar_title).text = "等待审核"
        findViewById<TextView>(R.id.tv_audit_state).setOnClickListener {
            // Finishing after the start removes this screen from the back stack, so going back
            // from the progress screen skips it.
            startActivity(Intent(this, ApplyStateActivity::class.java))
            finish()
        }
        findViewById<TextView>(R.id.tv_audit_home).setOnClickListener { finish() }
        findViewById<android.view.View>(R.id.titlebar_left).setOnClickListener { finish() }
    }
}
