/*
 * Shows an introduction page whose title and image depend on the "from" extra. "lutong" selects
 * the first title and the lutongintro drawable; any other value selects the second title and
 * chanpinjieshao.
 */
package com.sc.clgg.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity

class BusinessIntroductionActivity : BaseImmersionActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_business_introduction)

            if (intent != null) {
                //获取到intent
                val text = intent.getStringExtra("from")
                val findViewById = findViewById<TextView>(R.id.titlebar_title)
                // String equality with == accepts a null extra, so a missing "from" gives false
                // and the second title and image.
                val bool = "lutong" == text
                var text1: String
                text1 = if (bool) {
                    "鲁通卡业务介绍"
                } else {
                    "远行通业务介绍"
                }
                findViewById.text=text1
                // The same "lutong" test is repeated here, so the image always matches the title
                // chosen above.
                Glide.with(this).load(if ("lutong" == text) R.drawable.lutongintro else R.drawable.chanpinjieshao).into(findViewById<ImageView>(R.id.iv_scan))
            }
        }

}
