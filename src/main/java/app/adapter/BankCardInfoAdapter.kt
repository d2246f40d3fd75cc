/*
 * Binds a form of CarModel rows into a RecyclerView: titles, single-line and taller text inputs, a
 * message input with a send button, a pick row and nested photo lists. The layout is chosen by
 * adapter position, but binding branches on the model's itemType, so each model's itemType has to
 * match its position (position 3 needs itemType 3, or the carEditText lookup finds nothing). Each
 * CarModel is the TextWatcher of its own field. It is kept in the view's tag, and the focus
 * listeners attach it while the field has focus and detach it when focus leaves, so typing is
 * written back only into the focused row's model.
 */
package app.adapter

import android.content.Context
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.login.DisplayUtil
import com.sc.clgg.R
import com.sc.clgg.bean.CarModel
import adapter.SimpleAdapter
import com.xiaoxiaoying.recyclerarrayadapter.listener.OnItemClickListener

/**
 * Description: 银行预授权-信息填写
 */
class BankCardInfoAdapter(context: Context) : SimpleAdapter<CarModel>(context) {

    /**
     * One decoration instance is shared by every nested photo list, which lets onBindView remove
     * it before adding it again.
     */
    private val photoItemDecoration: PhotoItemDecoration = PhotoItemDecoration(context)
    /**
     * Called with the send button when a message row's button is tapped; while it is null, taps do
     * nothing.
     */
    var mSendMsgOnClick: SendMsgOnClickListener? = null

    /**
     * Photo taps in rows of view type 2 go to this listener, and those in rows of type 8 go to
     * itemBankClickListener.
     */
    var itemClickListener: OnItemClickListener<CarModel>? = null
    var itemBankClickListener: OnItemClickListener<CarModel>? = null

    /**
     * When getItem returns null the type is 0.
     */
    override fun getItemViewType(position: Int) = getItem(position)?.itemType ?: 0

    /**
     * Keyed by position, not by view type: position 0 and positions 11 and above fall through to
     * the title layout.
     */
    override fun getItemResourceId(position: Int) = when (position) {
        1, 4, 6, 7 -> R.layout.item_car_title
        2, 8 -> R.layout.item_select_photo
        3 -> R.layout.item_car_right_input
        10 -> R.layout.item_car_right_input_higher
        5 -> R.layout.item_car_select_any
        9 -> R.layout.item_bank_author_msg_input
        else -> R.layout.item_car_title
    }

    /**
     * Same effect as assigning mSendMsgOnClick directly.
     */
    fun setSendMsgOnClick(listener: SendMsgOnClickListener){
        mSendMsgOnClick = listener
    }

    override fun onBindView(holder: SimpleAdapter.ViewHolder, position: Int, viewType: Int, model: CarModel?) {
        if (model == null) return
        // Recycled views keep their old layout params, so the top margin is set explicitly to 0
        // for rows without isTop, not only to 10dp for those with it.
        with(holder.itemView) {
            //外层间隔
            layoutParams?.let {
                (it as? RecyclerView.LayoutParams)?.topMargin = if (model.isTop) DisplayUtil.dpToPx(getContext(), 10) else 0
            }

            when (viewType) {
                // Photo rows use a RecyclerView as the item view itself; for any other view the
                // cast yields null and the row is left unbound.
                2, 8 -> (this as? RecyclerView)?.let {
                    // Removing first stops a rebind from adding the 5dp decoration a second time
                    // to the same list.
                    it.removeItemDecoration(photoItemDecoration)
                    it.addItemDecoration(photoItemDecoration)
                    // A new RowPhotoAdapter is made on every bind, so the photos are rebuilt from
                    // model.imgArray each time. A null imgArray leaves the list empty.
                    val adapter = RowPhotoAdapter(it.context)
                    it.adapter = adapter
                    model.imgArray?.let { array ->
                        for (item in array) {
                            adapter.add(item)
                        }
                    }
                    // the click listener is attached after the photos are added
                    adapter.setOnItemClickListener(if (viewType == 2) itemClickListener else itemBankClickListener)
                }
                3 -> {
                    // Order matters: the old model's watcher comes off before the tag is replaced,
                    // otherwise the setText below would overwrite the previous row's value, and
                    // that watcher could no longer be found to remove.
                    findViewById<EditText>(R.id.carEditText).detachOldModel()
                    findViewById<EditText>(R.id.carEditText).tag = model
                    // The listener is a shared object that reads the model from the tag, so the
                    // tag must be set before focus can change.
                    findViewById<EditText>(R.id.carEditText).onFocusChangeListener = CarTextFocusListener
                    findViewById<View>(R.id.divider).visibility = if (model.hasDivider) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.carTitle).text = if (model.isMandatory) {
                        getSpannableStringBuilder(model.title)
                    } else model.title
                    findViewById<EditText>(R.id.carEditText).hint = model.hint
                    findViewById<EditText>(R.id.carEditText).showValue(model)
                    // Rows that aren't editable still show their value but can't take focus by
                    // touch, so their watcher is never attached that way.
                    findViewById<EditText>(R.id.carEditText).isFocusableInTouchMode = model.isEdit
                }
                9 -> {
                    findViewById<EditText>(R.id.et_msg).detachOldModel()
                    findViewById<EditText>(R.id.et_msg).tag = model
                    findViewById<EditText>(R.id.et_msg).onFocusChangeListener = MsgTextFocusListener
                    findViewById<TextView>(R.id.tv_msg_character).text = if (model.isMandatory) {
                        getSpannableStringBuilder(model.title)
                    } else model.title
                    findViewById<EditText>(R.id.et_msg).hint = model.hint
                    findViewById<EditText>(R.id.et_msg).showValue(model)
                    findViewById<EditText>(R.id.et_msg).isFocusableInTouchMode = model.isEdit

                    // A new click listener is created on each bind and captures this row's view,
                    // so the callback receives this row's own send button.
                    findViewById<Button>(R.id.bt_send_msg).setOnClickListener(SendMsgClickListener(this@with,this@BankCardInfoAdapter,viewType,model,position))
                }
                10 -> {
                    // Same sequence as the single-line input, applied to the taller layout's
                    // views.
                    findViewById<EditText>(R.id.carEditTextHigh).detachOldModel()
                    findViewById<EditText>(R.id.carEditTextHigh).tag = model
                    findViewById<EditText>(R.id.carEditTextHigh).onFocusChangeListener = CarHighTextFocusListener
                    findViewById<View>(R.id.dividerHigh).visibility = if (model.hasDivider) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.carTitleHigh).text = if (model.isMandatory) {
                        getSpannableStringBuilder(model.title)
                    } else model.title
                    findViewById<EditText>(R.id.carEditTextHigh).hint = model.hint
                    findViewById<EditText>(R.id.carEditTextHigh).showValue(model)
                    findViewById<EditText>(R.id.carEditTextHigh).isFocusableInTouchMode = model.isEdit
                }
                5 -> {
                    findViewById<TextView>(R.id.anyTitle).text = if (model.isMandatory) getSpannableStringBuilder(model.title) else model.title
                    findViewById<View>(R.id.anyDivider).visibility = if (model.hasDivider) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.anyRight).hint = model.hint
                    // This pick row has no EditText and no watcher, so its value is only displayed
                    // here.
                    findViewById<TextView>(R.id.anyRight).text = model.value
                }
                else -> findViewById<TextView>(R.id.title).text = if (position == 0) getSpannableStringBuilder(model.title, model.hint) else model.title
            }
        }
    }

    /** A recycled field drops the watcher of the model it showed before, so the next setText cannot write into it. */
    private fun EditText.detachOldModel() {
        (tag as? CarModel)?.let { removeTextChangedListener(it) }
    }

    /** Shows the model's value; a field that keeps its focus through the rebind goes on writing into the new model. */
    private fun EditText.showValue(model: CarModel) {
        setText(model.value)
        if (hasFocus()) addTextChangedListener(model)
    }

    /**
     * Colors only the first character red to mark a mandatory title; the 0..1 span needs the title
     * to have at least one character.
     */
    private fun getSpannableStringBuilder(str: String) = SpannableStringBuilder(str).also {
        it.setSpan(
            ForegroundColorSpan(getContext().resources.getColor(R.color.red)), 0, 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
    }

    private fun getSpannableStringBuilder(str: String, hint: String): SpannableStringBuilder {
        val realText = "$str $hint"
        // The span starts at str.length, so it covers the joining space and the hint: for "abc"
        // and "xy", realText is "abc xy" and offsets 3..6 turn red at 10dp.
        val start = str.length
        val end = realText.length

        val builder = SpannableStringBuilder(realText)
        builder.setSpan(
                ForegroundColorSpan(getContext().resources.getColor(R.color.red)),
                start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Passing true makes the size 10 read as dp, not pixels.
        builder.setSpan(
                AbsoluteSizeSpan(10, true),
                start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return builder
    }
    private class SendMsgClickListener(private val itemView: View, private val adapter: BankCardInfoAdapter, private val viewType:Int, private val model:CarModel,private val position:Int): View.OnClickListener {
        override fun onClick(v: View?) {
            // Looks the button up in the captured row view rather than using v.
            adapter.mSendMsgOnClick?.onSendMsgClick(itemView.findViewById(R.id.bt_send_msg))
        }
    }

    private object CarTextFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // onBindView sets the tag before installing this listener, so the tag holds the row's
            // current CarModel.
            val tag = v?.tag as CarModel
            if (hasFocus && v is EditText) {
                v.addTextChangedListener(tag)
            } else if (v is EditText) {
                v.removeTextChangedListener(tag)
            }
        }
    }

    /**
     * Same attach-on-focus, detach-on-blur logic as CarTextFocusListener, applied to the taller
     * input.
     */
    private object CarHighTextFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            val tag = v?.tag as CarModel
            if (hasFocus && v is EditText) {
                v.addTextChangedListener(tag)
            } else if (v is EditText) {
                v.removeTextChangedListener(tag)
            }
        }
    }

    /**
     * Same attach-on-focus, detach-on-blur logic, applied to the message input.
     */
    private object MsgTextFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            val tag = v?.tag as CarModel
            if (hasFocus && v is EditText) {
                v.addTextChangedListener(tag)
            } else if (v is EditText) {
                v.removeTextChangedListener(tag)
            }
        }
    }

    private class PhotoItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // 5dp on each side of every photo, so neighbouring photos end up 10dp apart.
                val space = DisplayUtil.dpToPx(context, 5)
                outRect.set(space, space, space, space)
        }
    }

    /**
     * Declared as a fun interface, so callers can pass a lambda to setSendMsgOnClick.
     */
    fun interface SendMsgOnClickListener{
        fun onSendMsgClick(button: Button)
    }
}
