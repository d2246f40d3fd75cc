/*
 * Shows a row of titled icons, each sized so that four items fill the screen width, with the icon
 * picked by the item's position.
 */
package app.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sc.clgg.R
import com.sc.clgg.application.App

class CarExpertAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_car_expert) {
    override fun convert(holder: BaseViewHolder, item: String) {
        (holder.getView<ImageView>(R.id.iv_item_car).layoutParams as LinearLayout.LayoutParams).run {
            // The square side is (screenWidth − 160dp) / 4, and with 20dp margins on both sides
            // four items take exactly the width: on 1080px at density 3, 160dp is 480px, the side
            // is 150px, each margin is 60px, and 4 × (150 + 120) = 1080.
            width = (App.instance.screenWidth - ScreenUtils.dp2px(context, 160F)) / 4
            height = (App.instance.screenWidth - ScreenUtils.dp2px(context, 160F)) / 4
            setMargins(
                ScreenUtils.dp2px(context, 20F),
                0,
                ScreenUtils.dp2px(context, 20F),
                0
            )
            // Reassigning the params makes the view request a new layout with the changed size.
            holder.getView<ImageView>(R.id.iv_item_car).layoutParams = this
        }
        holder.getView<TextView>(R.id.tv_item_car_title).text = item
        // Only positions 0 to 4 have icons; a later position sets none and shows whatever image
        // the recycled view already holds.
        when (holder.adapterPosition) {
            0 -> {
                holder.getView<ImageView>(R.id.iv_item_car).setImageResource(R.mipmap.car_ico_location)
            }
            1 -> {
                holder.getView<ImageView>(R.id.iv_item_car).setImageResource(R.mipmap.car_ico_mileage)
            }
            2 -> {
                holder.getView<ImageView>(R.id.iv_item_car).setImageResource(R.mipmap.car_ico_energy)
            }
            3 -> {
                holder.getView<ImageView>(R.id.iv_item_car).setImageResource(R.mipmap.car_ico_fix)
            }
            4 -> {
                holder.getView<ImageView>(R.id.iv_item_car).setImageResource(R.mipmap.car_ico_fault)
            }
        }
    }
}
