/*
 * Fills a menu grid of user apps, loading each icon with Glide from the image base URL joined to
 * the app's icon path.
 */
package app.adapter

import android.widget.ImageView
import android.widget.TextView
import app.config2.EnvConfig
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sc.clgg.R
import com.sc.clgg.bean.UserApp

class MenuAppAdapter : BaseQuickAdapter<UserApp, BaseViewHolder>(R.layout.item_menu) {

    var multiSelect = false
    override fun convert(holder: BaseViewHolder, item: UserApp) {
        // An item without an icon path is treated as the entry for all apps and gets a local icon
        // and a fixed title.
        if (item.appIconUrl != null) {
            Glide.with(context).load(EnvConfig.IMAGE_URL + item.appIconUrl).into(holder.getView<ImageView>(R.id.iv_item_menu_show))
            holder.getView<TextView>(R.id.tv_item_menu_title).text = item.appName
        } else {
            Glide.with(context).load(R.mipmap.home_ico_all).into(holder.getView<ImageView>(R.id.iv_item_menu_show))
            holder.getView<TextView>(R.id.tv_item_menu_title).text = "全部"
        }
    }
}
