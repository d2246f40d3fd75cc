/*
 * Shows one image full-screen: Glide loads the "path" string extra into the picture view, tapping
 * the image closes the screen, and a missing path closes it at once.
 */
package com.sc.clgg.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity

class BigPicActivity : BaseImmersionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.item_picture)
        findViewById<ImageView>(R.id.iv_picture).setOnClickListener { finish() }
        val str = intent.getStringExtra("path")
        // TextUtils.isEmpty is true for both null and "", so either one finishes the activity.
        if (!TextUtils.isEmpty(str)) {
            Glide.with(this).load(str).into(findViewById<ImageView>(R.id.iv_picture))
        } else {
            finish()
        }
    }

}
