/*
 * Plugs Glide into the nine-grid view: each URL loads straight into its view, showing the launcher
 * icon while loading and on error.
 */
package app.bootstrap

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lzy.ninegrid.NineGridView
import com.sc.clgg.R

class GlideImageLoader : NineGridView.ImageLoader {

    override fun onDisplayImage(context: Context, imageView: ImageView, url: String) {
        val options = RequestOptions()
            .error(R.drawable.ic_launcher)
            .placeholder(R.drawable.ic_launcher)
        Glide.with(context).load(url).apply(options).into(imageView)
    }

    /**
     * No cached bitmap is offered, so every URL gets null.
     */
    override fun getCacheImage(url: String): Bitmap? {
        return null
    }
}
