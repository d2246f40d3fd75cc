/*
 * Wraps an ArrayAdapter list for paged loading, with an optional header row at position 0 and an
 * optional loading footer as the last row. getCount adds one slot for each enabled extra row.
 * getItemViewType picks header or footer by position before falling back to getItemType, and
 * getItem shifts positions back past the header. getViewHolder builds the header from the view
 * given to addHeadView, the footer from the current LoadingFooter, and data rows from a supplied
 * or inflated view. Tapping the footer calls onLoadNextListener only while its state is Error.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.xiaoxiaoying.recyclerarrayadapter.adapter.ArrayAdapter
import com.xiaoxiaoying.recyclerarrayadapter.listener.OnLoadNextListener
import com.xiaoxiaoying.recyclerarrayadapter.widget.SimpleFooter
import com.xiaoxiaoying.recyclerarrayadapter.widget.LoadingFooter

/**
 * resource is a layout id; 0 means none, so data rows then need a view passed in to getViewHolder.
 */
abstract class PageAdapter<T>(context: Context, private val resource: Int = 0) : ArrayAdapter<T, PageAdapter.ViewHolder>(context) {
    companion object {
        const val TYPE_HEADER = 1//头部
        const val TYPE_FOOTER = 2//尾部
        const val LAYOUT_STAGGERED = 4//瀑布流布局
        const val LAYOUT_LINEAR = 3//列表布局
    }

    var hasHeaderView = false   //是否添加头布局
    private var headView: View? = null  //自定义头布局
    var hasFooterView = true    //是否添加尾布局
    /**
     * Only read in applyLayoutParams, where the staggered value selects full-span params.
     */
    private var layoutManagerType = LAYOUT_LINEAR      //当前layout类型 默认为列表布局

    /**
     * Called when the footer is tapped in the Error state; null means such taps do nothing.
     */
    var onLoadNextListener: OnLoadNextListener? = null

    //Footer底部显示
    private var loadingFooter: LoadingFooter = SimpleFooter(context)



    override fun getCount(): Int {
        // Example: 3 data items with both header and footer give 5 rows.
        var count = super.getCount() + if (hasFooterView) 1 else 0
        if (hasHeaderView) count += 1
        return count
    }

    override fun getItem(position: Int): T? {
        // 头部会多一个，所以数据需要向后移一个
        val viewType = getItemViewType(position)
        // Header and footer rows have no data item, so they return null instead of reading the
        // list.
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            return null
        }
        // Example: with a header, position 3 reads data index 2; without one, it reads index 3.
        var position = position
        if (hasHeaderView) {
            position -= 1
        }
        return super.getItem(position)
    }

    override fun getItemViewType(position: Int): Int {
        val count = itemCount
        // The header check comes first, so position 0 is the header even when it is also the last
        // position.
        return if (position == 0 && hasHeaderView) {
            TYPE_HEADER
        } else if (position == count - 1 && hasFooterView) {
            TYPE_FOOTER
        } else {
            // Positions passed here still include the header offset.
            getItemType(position)
        }
    }

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    //头布局的ViewHolder
    class HeadView(itemView: View) : ViewHolder(itemView)
    //尾布局的ViewHolder
    class FooterView(itemView: View) : ViewHolder(itemView)

    override fun getViewHolder(view: View?, parent: ViewGroup?, viewType: Int): ViewHolder {
        var viewHolder: ViewHolder
        viewHolder = when (viewType) {
            TYPE_HEADER -> {
                // Needs addHeadView to have run first; after removeHeadView headView is null and
                // this throws.
                HeadView(headView!!)
            }
            TYPE_FOOTER -> {
                val footer = FooterView(loadingFooter.getFooterView())
                // Full width and content height, so the footer stretches across the list.
                footer.itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                footer.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // 只有在加载出错的时候，才允许点击重新加载
                        if (loadingFooter.getState() === LoadingFooter.State.Error) {
                            //加载出错
                            onLoadNextListener?.onLoadNext()
                        }
                    }
                })
                footer
            }
            else -> {
                // For item types, the view is supplied or inflated from resource; a null view fails here.
                val itemView = view ?: if (resource != 0 && parent != null) LayoutInflater.from(parent.context).inflate(resource, parent, false) else null
                if (itemView == null) throw NullPointerException("view is null")
                ViewHolder(itemView)
            }
        }
        return viewHolder
    }

    /**
     * Override to give data rows their own types; returning TYPE_HEADER or TYPE_FOOTER would make
     * getViewHolder build a header or footer holder.
     */
    open fun getItemType(position: Int): Int {
        return 0
    }

    /**
     * 添加自定义头布局
     * @param view  头布局
     */
    fun addHeadView(view: View) {
        hasHeaderView = true
        headView = view
        // Full refresh because every data position shifts by one when the header appears or goes.
        notifyDataSetChanged()
    }

    /**
     * 移除头布局
     */
    fun removeHeadView() {
        hasHeaderView = false
        headView = null
        notifyDataSetChanged()
    }

    /**
     * 添加自定义底部布局
     * @param footer 底部布局
     */
    fun setFooterView(footer: LoadingFooter) {
        loadingFooter = footer
        notifyDataSetChanged()
    }

    /**
     * 获取底部布局
     */
    fun getLoadingFooter(): LoadingFooter {
        return loadingFooter
    }

    fun removeFootView() {
        hasFooterView = false
        // 尾布局已不计入数量，原来的最后一项位置即为当前数量
        notifyItemRemoved(itemCount)
    }


    /**
     * In a staggered grid, full span makes the view cross all columns; other layouts get plain
     * full-width params.
     */
    private fun applyLayoutParams(holder_view: View) {
        // 如果是瀑布流布局，占满一格
        if (layoutManagerType == LAYOUT_STAGGERED) {
            val layoutParams = StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT)
            layoutParams.isFullSpan = true
            holder_view.layoutParams = layoutParams
        } else {
            holder_view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * 获取底部状态
     */
    fun getState(): LoadingFooter.State {
        return loadingFooter.getState()
    }

    /**
     * 设置当前状态
     * @param state 底部状态
     */
    fun setState(state: LoadingFooter.State) {
        // The state set here decides whether a footer tap triggers onLoadNextListener.
        loadingFooter.setState(state)
    }
}
