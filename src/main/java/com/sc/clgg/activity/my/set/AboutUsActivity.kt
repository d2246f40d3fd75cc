/*
 * Shows an about screen with the app version and a lookup line whose link opens an in-app web
 * page. onCreate must set the layout before initBeian looks up its TextView.
 */
package com.sc.clgg.activity.my.set

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.util.file.AppUtils
import com.sc.clgg.R
import com.sc.clgg.activity.WebActivity
import com.sc.clgg.base.BaseImmersionActivity

class AboutUsActivity : BaseImmersionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_we)
        initTitle("关于我们")

        findViewById<TextView>(R.id.tv_version).text=AppUtils.getVersionNameWithBuild(this)

        initBeian()

    }


    private fun initBeian() {
        val tip = SpannableString("查询链接：")
        val urlTip=SpannableString("https://beian.miit.gov.cn/")
        // The span runs from 0 to the URL's length, so only the URL is clickable, not the tip
        // before it.
        urlTip.setSpan(object :ClickableSpan(){

            override fun onClick(widget: View) {
                // The URL extra repeats the displayed text as a separate literal, so changing one
                // means changing the other.
                startActivity(Intent(this@AboutUsActivity,WebActivity::class.java)
                    .putExtra("hideTitle",false)
                    .putExtra("name","工信部查询平台")
                    .putExtra("url","https://beian.miit.gov.cn/"))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Set after super, so this colour replaces the default link colour.
                ds.color=resources.getColor(R.color._5398FF)
                //删除下划线
                ds.isUnderlineText=false

            }
        },0,urlTip.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The plain tip is appended first, then the clickable URL.
        findViewById<TextView>(R.id.tv_beianTip).append(tip)
        findViewById<TextView>(R.id.tv_beianTip).append(urlTip)

        // Without LinkMovementMethod, taps never reach the ClickableSpan.
        findViewById<TextView>(R.id.tv_beianTip).movementMethod=LinkMovementMethod.getInstance()

    }
}
