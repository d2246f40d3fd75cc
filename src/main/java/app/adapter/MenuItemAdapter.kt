/*
 * Binds a list of UserApp entries to menu tiles and, as a drag-sort listener, lets the user
 * rearrange them while editMode is on. convert loads each icon through Glide from
 * EnvConfig.IMAGE_URL plus the item's icon path, sets the name, and shows an add or delete badge
 * only in edit mode. During a drag, onItemSelected shrinks the tile to 80% and onItemClear
 * restores full size, while onItemMove swaps data entries and tells the RecyclerView. editMode is
 * set from outside and gates all of these.
 */
package app.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config2.EnvConfig
import app.dialog2.drag.DragSortListener
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sc.clgg.R
import com.sc.clgg.bean.UserApp
import java.util.Collections

class MenuItemAdapter : BaseQuickAdapter<UserApp, BaseViewHolder>(R.layout.item_menu), DragSortListener {

    /**
     * convert reads this only at bind time, so existing tiles keep their old badge until they are
     * bound again.
     */
    public var editMode = false

    override fun onItemSelected(viewHolder: RecyclerView.ViewHolder?) {
        if (editMode) {
            viewHolder!!.itemView.setScaleX(0.8f)
            viewHolder.itemView.setScaleY(0.8f)
        }
    }

    override fun onItemDismiss(viewHolder: RecyclerView.ViewHolder?) {
        System.out.print("onItemDismiss");

    }

    override fun convert(holder: BaseViewHolder, item: UserApp) {
        Glide.with(context).load(EnvConfig.IMAGE_URL + item.appIconUrl).into(holder.getView<ImageView>(R.id.iv_item_menu_show))
        holder.getView<TextView>(R.id.tv_item_menu_title).text = item.appName

        // The badge appears only for items whose isShow is "1". mIsSel picks the delete icon when
        // true and the add icon when false.
        if (editMode && ("1" == item?.isShow)) {
            holder.getView<ImageView>(R.id.iv_item_menu_opt).visibility = View.VISIBLE
            if (item.mIsSel) {
                holder.getView<ImageView>(R.id.iv_item_menu_opt).setImageResource(R.mipmap.ic_menu_del)
            } else {
                holder.getView<ImageView>(R.id.iv_item_menu_opt).setImageResource(R.mipmap.ic_menu_add)
            }
        } else {
            holder.getView<ImageView>(R.id.iv_item_menu_opt).visibility = View.INVISIBLE
        }

    }

    override fun onItemClear(viewHolder: RecyclerView.ViewHolder?) {

        if (editMode) {
            viewHolder!!.itemView.setScaleX(1.0f)
            viewHolder.itemView.setScaleY(1.0f)

        }
    }

    override fun onItemMove(viewHolder: RecyclerView.ViewHolder?, fromPosition: Int, toPosition: Int) {
        // Both positions must be inside data, and both items must have isShow "1". Otherwise the
        // move is ignored, so any other item stays fixed in place.
        if (editMode && fromPosition < this.data.size && toPosition < this.data.size) {
            if (this.data[fromPosition].isShow == "1" && this.data[toPosition].isShow == "1") {
                Collections.swap(this.data, fromPosition, toPosition)
                notifyItemMoved(fromPosition, toPosition)
            }
        }
    }

}
