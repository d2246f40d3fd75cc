/*
 * Minimal ArrayAdapter whose data rows all use one plain ViewHolder, passing the layout resource
 * on to the base class.
 */
package adapter

import android.content.Context
import com.xiaoxiaoying.recyclerarrayadapter.adapter.ArrayAdapter
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SimpleAdapter<T>(context: Context, resource: Int = 0) :
    ArrayAdapter<T, SimpleAdapter.ViewHolder>(context,resource) {
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
    override fun getViewHolder(view: View?, parent: ViewGroup?, viewType: Int): ViewHolder {
        /**
         * Only wraps a view the caller or base class supplies; a null view throws instead of being
         * inflated here.
         */
        if (view == null) throw NullPointerException("resource not font")
        return ViewHolder(view)
    }
}
