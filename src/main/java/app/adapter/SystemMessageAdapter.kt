/*
 * Shows system message records in a RecyclerView and turns a tap into navigation. refresh replaces
 * the list, clear empties it, and refreshLast rebinds the last row. onBindViewHolder fills each
 * row. For jumpType 1 it sets a click handler that picks a route by triggerType and adds
 * jumpParams as a query string. The handler then posts NewMsgEvent(0, batchId) on EventBus and
 * hides the red dot. Rows with msgType 5 get an update button that posts NewMsgEvent(1, batchId).
 * mContext is taken in onCreateViewHolder, so binding relies on a holder having been created
 * first.
 */
package app.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.login.PageRouter
import com.bumptech.glide.Glide
import com.sc.clgg.R
import com.sc.clgg.activity.WebActivity
import com.sc.clgg.bean.ClosePageEvent
import com.sc.clgg.bean.NewMsg
import com.sc.clgg.bean.NewMsgEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class SystemMessageAdapter :
    RecyclerView.Adapter<SystemMessageAdapter.MyHolder>() {

    private  val mShowItems =  ArrayList<NewMsg.Data.Record>()
    /**
     * Taken from the parent in onCreateViewHolder and later used by Glide and the click handlers.
     */
    private lateinit var  mContext:Context
    //清除适配器中数据
    fun clear() {
        mShowItems.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (mShowItems.size == 0) 0 else mShowItems.size
    }

    //组装跳转链接 url?key=value&key=value
    private fun getUrlStr(record: NewMsg.Data.Record): String? {
        // If either jumpParams or androidUrl is null, androidUrl is returned unchanged, and it may
        // be null.
        if (record.jumpParams == null) {
            return record.androidUrl
        }
        if (record.androidUrl == null) {
            return record.androidUrl
        }

        val jsonObject =  JSONObject(record.jumpParams!!)
        val iterator = jsonObject.keys()
        // Each JSON key becomes key=value in the key order of JSONObject. The first pair is
        // prefixed with "?" and later pairs with "&". For example, base "page" with
        // {"id":"7","t":"a"} gives "page?id=7&t=a".
        val stringBuilder = StringBuilder(record.androidUrl!!)
        val keys: MutableList<String> = ArrayList()
        while (iterator.hasNext()) {
            val key = iterator.next()
            keys.add("$key=${jsonObject.getString(key)}")
        }
        for (i in keys) {
            if (keys.indexOf(i) == 0) {
                stringBuilder.append("?")
                stringBuilder.append(i)
                continue
            }
            stringBuilder.append("&")
            stringBuilder.append(i)
        }
        return stringBuilder.toString()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        mContext = parent.context
        return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_system_message, parent,false))
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

        val item: NewMsg.Data.Record = mShowItems[position]

        holder.timeView.text = item.releaseTime
        Glide.with(mContext).load(item.msgIcon).into(holder.iconView)
        // The dot is reset from isRead on every bind, so hiding it on click lasts only until the
        // row is bound again.
        holder.redDotView.visibility = if (item.isRead) View.GONE else View.VISIBLE
        holder.titleView.text = item.msgTitle
        holder.contentView.text = item.msgGeneralize

        // Only jumpType 1 rows are clickable. Other rows get a null listener because recycled
        // holders could still carry a previous row's handler.
        when(item.jumpType){
            1->{
                holder.contentLayout.setOnClickListener {
                    when(item.triggerType){
                        //订单详情
                        1->{
                            PageRouter().open(mContext,"pages/user/order/order-detail${getParmsStr(item)}")
                        }
                        //积分商城
                        2->{
                            PageRouter().open(mContext,"pagesUser/points/mall")
                        }
                        //优惠券详情
                        3->{
                            PageRouter().open(mContext,"pagesCoupon/detail${getParmsStr(item)}")
                        }
                        //新人特惠详情
                        4->{
                            PageRouter().open(mContext,"pagesUser/newArrival/index${getParmsStr(item)}")
                        }
                        //外跳转
                        else->{
                            mContext.startActivity(
                                Intent(mContext,WebActivity::class.java).putExtra("url", getUrlStr(item)).putExtra("hideTitle", true)
                            )
                        }
                    }

                    EventBus.getDefault().post(NewMsgEvent(0,item.batchId))
                    if(holder.redDotView.visibility == View.VISIBLE){
                        holder.redDotView.visibility = View.GONE
                    }
                    // The close event is posted for every triggerType except 0 and 4. For example,
                    // triggerType 0 opens the web page but leaves this page open.
                    if(item.triggerType != 0 && item.triggerType != 4)
                        EventBus.getDefault().post(ClosePageEvent(0)) //关闭当前页面
                }

            }
            else -> holder.contentLayout.setOnClickListener(null)
        }

        // Visibility is set on every bind, but the listener is only attached for msgType 5. Other
        // rows hide the button, so its old listener cannot be reached.
        holder.updateView.visibility = if (item.msgType == 5) View.VISIBLE else View.GONE
        if(item.msgType == 5){
            holder.updateView.setOnClickListener(NewMsgClickListener(item))
        }
    }


    //处理订单拼装参数
    private fun getParmsStr(item: NewMsg.Data.Record) : String{
        // Same query-string building as getUrlStr but with an empty base. No params gives "",
        // which leaves the route path unchanged, and {"orderId":"5"} gives "?orderId=5".
        if (item.jumpParams == null) {
            return ""
        }

        val jsonObject =  JSONObject(item.jumpParams!!)
        val iterator = jsonObject.keys()
        val stringBuilder = StringBuilder("")
        val keys: MutableList<String> = ArrayList()
        while (iterator.hasNext()) {
            val key = iterator.next()
            keys.add("$key=${jsonObject.getString(key)}")
        }
        for (i in keys) {
            if (keys.indexOf(i) == 0) {
                stringBuilder.append("?")
                stringBuilder.append(i)
                continue
            }
            stringBuilder.append("&")
            stringBuilder.append(i)
        }
        return stringBuilder.toString()
    }


    //刷新最后一个item
     fun refreshLast(flag: Int){

        if(mShowItems.size > 0)
            // flag is passed as the change payload. Because only the two-argument onBindViewHolder
            // is overridden, the whole row is rebound.
            notifyItemChanged(mShowItems.size -1,flag)

    }

    //刷新适配器数据
     fun refresh(newList: MutableList<NewMsg.Data.Record>) {
        // An empty list is ignored and the current items stay. Use clear to empty the adapter.
        if(newList.size > 0){
            mShowItems.clear()
            mShowItems.addAll(newList)
            notifyDataSetChanged()
        }
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentLayout = itemView.findViewById<ConstraintLayout>(R.id.consMessageContent)
        val timeView  = itemView.findViewById<TextView>(R.id.tvTime)
        val iconView = itemView.findViewById<ImageView>(R.id.ivIcon)
        val redDotView = itemView.findViewById<ImageView>(R.id.ivRedDot)
        val titleView = itemView.findViewById<TextView>(R.id.tvTitle)
        val contentView  = itemView.findViewById<TextView>(R.id.tvContent)
        val updateView = itemView.findViewById<TextView>(R.id.tvUpdate)
    }


    class NewMsgClickListener(private val record: NewMsg.Data.Record) : View.OnClickListener {

        override fun onClick(view: View?) {

            // Only posts NewMsgEvent type 1 with the record's batchId. What happens next is up to
            // the event's subscribers.
            EventBus.getDefault().post(NewMsgEvent(1,record.batchId))
        }

    }



}
