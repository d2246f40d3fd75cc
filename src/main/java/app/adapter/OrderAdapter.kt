/*
 * Binds each order intention to an item_order row, showing its number after a fixed label, its
 * configuration name, its vehicle type and a status label.
 */
package app.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sc.clgg.R
import com.sc.clgg.bean.Order

class OrderAdapter : BaseQuickAdapter<Order.OrderInfo, BaseViewHolder>(R.layout.item_order) {


    override fun convert(holder: BaseViewHolder, item: Order.OrderInfo) {
        (holder.getView(R.id.tv_item_order_no) as TextView).text = "意向单号:" + item.intentionNo
        (holder.getView(R.id.tv_item_order_name) as TextView).text = item.configName
        (holder.getView(R.id.tv_item_order_type) as TextView).text = item.vehicleType
        // Only the status codes "0" to "3" set a label. Any other value, or null, leaves the
        // status view's text as it was.
        when (item.intentionStatus) {
            "0" -> (holder.getView(R.id.tv_item_order_status) as TextView).text = "待联系"
            "1" -> (holder.getView(R.id.tv_item_order_status) as TextView).text = "待分配"
            "2" -> (holder.getView(R.id.tv_item_order_status) as TextView).text = "待下单"
            "3" -> (holder.getView(R.id.tv_item_order_status) as TextView).text = "已下单"
        }
    }


}
