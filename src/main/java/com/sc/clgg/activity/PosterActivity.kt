/*
 * Shows a poster image that Glide loads from the imgUrl extra; tapping the image opens the path
 * extra and closes the poster.
 */
package com.sc.clgg.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import app.login.PageRouter
import kotlinx.android.synthetic.main.picture_poster_activity.*

/**海报详情*/
class PosterActivity : BaseImmersionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.picture_poster_activity)

        val imgUrl = intent.getStringExtra("imgUrl")
        val path = intent.getStringExtra("path")
        if (!TextUtils.isEmpty(imgUrl))
            Glide.with(this).load(imgUrl).into(this.iv_picture_poster)
        iv_picture_poster.setOnClickListener {
            // A path that starts with "mp-link/" loses that prefix, so "mp-link/abc" opens "abc"
            // through PageRouter. Any other path loads in WebActivity without a title.
            if (path?.startsWith("mp-link/")!!) {
                val id = path.substringAfter("mp-link/")
                PageRouter().open(this, id)
            } else {
                startActivity(
                    Intent(this, WebActivity::class.java)
                        .putExtra("hideTitle", true)
                        .putExtra("url", path)
                )
            }
            // Finishes after either branch, so going back does not return to the poster.
            this.finish()
        }
    }
}
