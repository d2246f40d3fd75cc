/*
 * Feeds a banner carousel with image URLs: for each page, Glide loads that page's URL into the
 * holder's image view, tied to the item view.
 */
package app.adapter

import com.bumptech.glide.Glide
import com.youth.banner.holder.BannerImageHolder

/** Banner pages that each show one picture from its URL. */
class BannerImageAdapter(urls: List<String>) : com.youth.banner.adapter.BannerImageAdapter<String>(urls) {
    override fun onBindView(holder: BannerImageHolder, data: String, position: Int, size: Int) {
        Glide.with(holder.itemView).load(data).into(holder.imageView)
    }
}
