/*
 * Binds one guide page for each string in the adapter's data, loading that string as an image
 * through Glide. The enter button is shown only on the last page, and the page's own dot is marked
 * as selected. Fixed title and subtitle text is set for the first three pages.
 */
package app.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sc.clgg.R

class GuideAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_guide) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_image))
        val floor = holder.getView<Button>(R.id.enter)
        // With three items, data.size - 1 is 2, so only the third page shows the button.
        floor.visibility = if (holder.adapterPosition == data.size - 1) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val dotGroup = holder.getView<ViewGroup>(R.id.dot)
        // Child i is selected only when i equals the page index, so on page 1 the second dot is
        // highlighted.
        for (i in 0 until dotGroup.childCount) {
            dotGroup.getChildAt(i).isSelected = i == holder.adapterPosition
        }

        // Only indexes 0 to 2 set text; any later page leaves both text views as they are.
        when(holder.adapterPosition){
            0->{
                holder.getView<TextView>(R.id.tv_guide_title).text = "全新界面"
                holder.getView<TextView>(R.id.tv_guide_content).text = "信息齐全 便捷操作"
            }
            1->{
                holder.getView<TextView>(R.id.tv_guide_title).text = "收藏购物"
                holder.getView<TextView>(R.id.tv_guide_content).text = "全网购物 方便资讯"
            }
            2->{
                holder.getView<TextView>(R.id.tv_guide_title).text = "不同车型"
                holder.getView<TextView>(R.id.tv_guide_content).text = "信息齐全 便捷查看"
            }
        }

    }
}
