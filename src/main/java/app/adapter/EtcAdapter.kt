/*
 * Shows four fixed ETC service tiles, each built from the same index of the parallel titles,
 * iconIds and itemBgIds arrays. Binding stores the tile index in the label's tag. One shared click
 * listener reads that tag and either opens a bottom dialog or starts an activity, using the
 * context captured when holders are created.
 */
package app.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.login.ClickUtils
import app.login.UserPrefs
import app.util.ScreenUtils

import com.sc.clgg.R
import com.sc.clgg.activity.MainActivity
import com.sc.clgg.activity.WebActivity
import com.sc.clgg.activity.etc.ApplyStateActivity
import com.sc.clgg.activity.etc.CardIntroduceActivity
import com.sc.clgg.activity.etc.RechargeOrderActivity
import com.sc.clgg.activity.etc.opencard.VehicleOccupQuery
import com.sc.clgg.dialog.CommonBottomDialog

/**
 * resultStr is the page opened by the second tile; canChangePro is only passed on to the
 * ProductAdapter in the first tile's dialog.
 */
class EtcAdapter(private val resultStr: String?, private var canChangePro: Boolean) :
    RecyclerView.Adapter<EtcAdapter.ItemHolder>() {
    /**
     * Stays null until onCreateViewHolder runs, so the context!! calls in the dialog builders
     * depend on a tile having been created before it is clicked.
     */
    private var context: Context? = null
    /**
     * The item count comes from this array, so iconIds and itemBgIds need at least as many
     * entries, in the same order, or binding throws an index error.
     */
    private val titles: Array<String> = arrayOf("三秦通", "鲁通卡", "售后服务", "车牌占用查询")
    private val iconIds = intArrayOf(
        R.drawable.threeqinicon,
        R.drawable.lutongicon,
        R.drawable.after_sales_service,
        R.drawable.vehi_card_query_icon
    )
    private val itemBgIds = intArrayOf(
        R.drawable.bg_single_etc_item1,
        R.drawable.bg_single_etc_item2,
        R.drawable.bg_single_etc_item3,
        R.drawable.bg_single_etc_item2
    )
    private val activities = arrayOf<Class<*>>(
        CardIntroduceActivity::class.java,
        ApplyStateActivity::class.java,
        RechargeOrderActivity::class.java,
        MainActivity::class.java
    )
    /**
     * The cast only works on views tagged with an Int in onBindViewHolder, so this listener must
     * not be set on untagged views.
     */
    private val itemClickListener = View.OnClickListener { v ->
        val pos = v.tag as Int

        // Ignore clicks when not logged in or when repeated within 2 seconds
        if (!UserPrefs().checkLogin(context) || ClickUtils.isFastClick(2000)) {
            return@OnClickListener
        }

        when (pos) {
            0 -> showAnimation()
            1 -> {
                // TextUtils.isEmpty treats null and "" alike, so without a result string the
                // second tile's click does nothing.
                if (!TextUtils.isEmpty(resultStr)) {
                    context?.startActivity(
                        Intent(
                            context,
                            WebActivity::class.java
                        ).putExtra("url", resultStr).putExtra("hideTitle", true)
                    )
                }
            }
            2 -> showAfterSalesAnimation()
            3 -> {
                context?.also {
                    it.startActivity(Intent(it, VehicleOccupQuery::class.java))
                }
            }
            else -> {
                context?.also { it.startActivity(Intent(it, activities[pos])) }
            }
        }
    }

    class ItemHolder(item: View) : RecyclerView.ViewHolder(item) {
        private val nameView: TextView = item.findViewById(R.id.tv_name)
        val name: TextView
            get() = nameView

        init {
            val width = ScreenUtils.getScreenWidth(item.context)
            val dp60 = ScreenUtils.dp2px(item.context, 60f)
            // Each label gets a quarter of the screen width left after 60 dp. For example, a 1080
            // px screen where 60 dp is 180 px gives (1080 - 180) / 4 = 225 px.
            nameView.width = (width - dp60) / 4
        }
    }

    override fun getItemCount(): Int {
        return titles.size
    }

    /**
     * Builds a new dialog on every call, with a four-column grid filled by ProductAdapter, which
     * also receives the dialog.
     */
    private fun showAnimation() {
        val contentView =
            View.inflate(context, R.layout.bottom_dialog_threeqin, null)

        val dialog = CommonBottomDialog(context!!, R.style.dialog_etc)

        val threeqinAdapter = ProductAdapter(dialog, canChangePro)
        contentView.findViewById<RecyclerView>(R.id.recyclerView3QinNew).adapter = threeqinAdapter
        contentView.findViewById<RecyclerView>(R.id.recyclerView3QinNew).layoutManager =
            GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)

        dialog.setContentView(contentView)
        dialog.setCancelable(true)

        // Dismisses only while the dialog is showing, so an extra tap is a no-op;
        // setCancelable(true) also lets the back key close it.
        contentView.findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        dialog.show()
    }


    /**
     * Uses the same layout and grid as showAnimation; only the adapter differs, here
     * ServiceAdapter2.
     */
    private fun showAfterSalesAnimation() {
        val contentView =
            View.inflate(context, R.layout.bottom_dialog_threeqin, null)

        val dialog = CommonBottomDialog(context!!, R.style.dialog_etc)

        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView3QinNew)
        val serviceAdapter2 = ServiceAdapter2(dialog)
        recyclerView.adapter = serviceAdapter2
        recyclerView.layoutManager =
            GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)

        dialog.setContentView(contentView)
        dialog.setCancelable(true)

        contentView.findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // Every holder comes from the same parent, so this is simply overwritten with that
        // parent's context each time.
        context = parent.context
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_etc, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val nameView = holder.name
        nameView.text = titles[holder.adapterPosition]
        nameView.setCompoundDrawablesWithIntrinsicBounds(
            null,
            context?.let {
                ContextCompat.getDrawable(it, iconIds[holder.adapterPosition])
            },
            null,
            null
        )
        // itemClickListener casts this index back to Int to pick the action.
        nameView.tag = holder.adapterPosition
        nameView.setOnClickListener(itemClickListener)

        holder.itemView.setBackgroundResource(itemBgIds[holder.adapterPosition])
    }
}
