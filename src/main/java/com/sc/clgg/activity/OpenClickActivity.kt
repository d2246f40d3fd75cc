/*
 * Acts as an invisible hop: it reads the page, url, parm and index extras, starts the matching
 * screen and finishes itself at once. A bare TextView takes the place of a layout. onCreate and
 * onNewIntent run the same routing, and beforeFinish then finish always follow, even when page is
 * missing or unknown.
 */
package com.sc.clgg.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.sc.clgg.activity.my.MessageCenterActivity
import com.sc.clgg.activity.my.NewsActivity
import com.sc.clgg.base.BaseAppCompatActivity
import com.sc.clgg.bean.SwitchEvent
import app.login.PageRouter
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class OpenClickActivity : BaseAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this))
        afterContentSet()
        handleMyIntent()
    }

    /**
     * Runs the routing again when the activity is reused, then finishes again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleMyIntent()
    }

    private fun handleMyIntent() {
        val uri = intent
        if (uri != null) {
            val page = intent.getStringExtra("page")
            var url: String? = intent.getStringExtra("url")
            val mParm = intent.getStringExtra("parm")
            // index defaults to 2 and is used only by the main page, where it is posted as a
            // SwitchEvent.
            val index = intent.getIntExtra("index", 2)

            if (page != null)
                when (page) {
                    "web" -> {
                        // parm is added as a query string: url "a/b" with parm "x=1" gives
                        // "a/b?x=1". Without parm the url is passed as is.
                        val url1 =
                            if (mParm != null)
                                "$url?$mParm"
                            else
                                url
                        startActivity(
                            Intent(this, WebActivity::class.java)
                                .putExtra("hideTitle", true)
                                .putExtra("url", url1)
                        )
                    }
                    "uni" -> {
                        val pageRouter = PageRouter()
                        val urlStr =
                            if (mParm == null) {
                                // Here url must be present when parm is absent, or the !! throws.
                                url!!
                            } else {
                                "$url?$mParm"
                            }
                        pageRouter.open(this, urlStr)
                    }
                    "main" -> {
                        startActivity(Intent(this, MainActivity::class.java))
                        // The index travels through EventBus, not as an intent extra.
                        EventBus.getDefault().post(SwitchEvent(index))
                    }
                    "msg" -> {
                        val intent2 = Intent(this, MessageCenterActivity::class.java)
                        startActivity(intent2)
                    }
                    "new" -> {
                        startActivity<NewsActivity>(
                            Pair("title", "新闻资讯"),
                            Pair("position", "1")
                        )
                    }

                }
        }
        beforeFinish()
        finish()
    }
}
