package app.adapter

import android.content.Context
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
import com.sc.clgg.bean.ClosePageEvent
import com.sc.clgg.bean.NewMsg
import com.sc.clgg.bean.NewMsgEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class MessageAdapter : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    private val mShowItems = ArrayList<NewMsg.Data.Record>()
    private lateinit var mContext: Context


    fun clear() {
        mShowItems.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        // Kept for Glide and PageRouter in onBindViewHolder.
        mContext = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_activity_message,
                parent, false)
        return MessageViewHolder(view)
    }

    override fun getItemCount() = if (mShowItems.size == 0) {
        0
    } else {
        mShowItems.size
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val item = mShowItems[position]
        holder.timeText.text = item.releaseTime
        Glide.with(mContext).load(item.msgIcon).into(holder.iconView)
        holder.redDotView.visibility = if (item.isRead) {
            View.GONE
        } else {
            View.VISIBLE
        }
        holder.titleText.text = item.msgTitle
        holder.contentText.text = item.msgGeneralize
        //跳转类型：1=是
        if (item.jumpType == 1) {
            holder.contentLayout.setOnClickListener {
                //根据触发类型确定跳转地址
                when (item.triggerType) {
                    //跳转类型：1=订单详情
                    1 -> {
                        PageRouter().open(mContext, "pages/user/order/order-detail${buildQueryString(item)}")
                    }
                    //跳转类型：2=跳转至积分商城(积分)
                    2 -> {
                        PageRouter().open(mContext, "pagesUser/points/mall")
                    }
                    //跳转类型：3=跳转至优惠券详情(优惠券)
                    3 -> {
                        PageRouter().open(mContext, "pagesCoupon/detail${buildQueryString(item)}")
                    }
                    4 -> {
                        PageRouter().open(mContext, "pagesUser/newArrival/index${buildQueryString(item)}")
                    }
                    else -> PageRouter().open(mContext, "pagesUser/promotion/index${buildQueryString(item)}")
                }

                EventBus.getDefault().post(NewMsgEvent(2, item.batchId))
                // Only the row's view is changed here, so the dot goes away at once without a
                // rebind.
                if (holder.redDotView.visibility == View.VISIBLE) {
                    holder.redDotView.visibility = View.GONE
                }

                // This is sent for every triggerType except 0 and 4, after routing and the
                // NewMsgEvent.
                if (item.triggerType != 0 && item.triggerType != 4) {
                    EventBus.getDefault().post(ClosePageEvent(0))
                }
            }
        }
    }

    // Builds "?k1=v1&k2=v2" from the record's jumpParams JSON
    private fun buildQueryString(item: NewMsg.Data.Record): String {
        // A null jumpParams gives an empty suffix, so the path is opened with no query.
        if (item.jumpParams == null) {
            return ""
        }
        // Throws JSONException if jumpParams is not valid JSON. Values come from getString and are
        // appended as they are, e.g. {"id":"7","t":"x"} gives "?id=7&t=x", in the order keys()
        // returns.
        val jsonObject = JSONObject(item.jumpParams!!)

        val builder = StringBuilder("")
        val mList = ArrayList<String>()
        jsonObject.keys().forEach { mList.add("$it=${jsonObject.getString(it)}") }
        mList.forEach {
            // The first pair gets "?" and later ones "&". JSON keys are unique, so each "k=v"
            // string is unique and indexOf gives its own position.
            when (mList.indexOf(it)) {
                0 -> {
                    builder.append("?")
                    builder.append(it)
                }
                else -> {
                    builder.append("&")
                    builder.append(it)
                }
            }
        }
        return builder.toString()
    }

    // Appends the record's jumpParams to its androidUrl as a query string
    private fun buildUrl(item: NewMsg.Data.Record): String? {
        // If either part is null, androidUrl is returned unchanged.
        if (item.jumpParams == null) {
            return item.androidUrl
        }
        if (item.androidUrl == null) {
            return item.androidUrl
        }
        val jsonObject = JSONObject(item.jumpParams!!)

        val builder = StringBuilder(item.androidUrl!!)
        val mList = ArrayList<String>()
        jsonObject.keys().forEach { mList.add("$it=${jsonObject.getString(it)}") }
        mList.forEach {
            when (mList.indexOf(it)) {
                0 -> {
                    builder.append("?")
                    builder.append(it)
                }
                else -> {
                    builder.append("&")
                    builder.append(it)
                }
            }
        }
        return builder.toString()
    }

    /**
     * The flag is passed as the payload. This adapter has no payload-aware bind, so the last row
     * is fully rebound.
     */
    fun refreshLast(flag: Int) {
        if (mShowItems.size > 0) {
            notifyItemChanged(mShowItems.size - 1, flag)
        }
    }

    /**
     * An empty list is ignored and the current rows are kept. Only clear() empties the adapter.
     */
    fun refresh(newList: List<NewMsg.Data.Record>) {
        if (newList.size > 0) {
            mShowItems.clear()
            mShowItems.addAll(newList)
            notifyDataSetChanged()
        }
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentLayout: ConstraintLayout = itemView.findViewById(R.id.llMessageContentActy)
        val timeText: TextView = itemView.findViewById(R.id.tvTimeActy)
        val iconView: ImageView = itemView.findViewById(R.id.ivIconActy)
        val redDotView: ImageView = itemView.findViewById(R.id.ivRedDotActy)
        val titleText: TextView = itemView.findViewById(R.id.tvTitleActy)
        val contentText: TextView = itemView.findViewById(R.id.tvContentActy)
    }

}
