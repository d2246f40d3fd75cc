/*
 * Displays the title, content and link passed in. On tap, it sends the content and link as one
 * plain-text message through the system chooser, using the title as both the subject and the
 * chooser heading.
 */
package com.sc.clgg.activity.vehicle.locate

import android.content.Intent
import android.os.Bundle
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import kotlinx.android.synthetic.main.activity_share.*

/** Shows what is shared (extras title, content, url; from = the calling page) and hands it to the system share sheet. */
class ShareActivity : BaseImmersionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        initTitle("分享")
        val title = intent.getStringExtra("title")
        // Content and link are joined with a newline into the shared text, so they arrive as two
        // lines.
        val text = intent.getStringExtra("content") + "\n" + intent.getStringExtra("url")
        tv_share_title.text = title
        tv_share_content.text = intent.getStringExtra("content")
        tv_share_url.text = intent.getStringExtra("url")
        tv_share_send.setOnClickListener {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text)
            startActivity(Intent.createChooser(send, title))
        }
    }
}
