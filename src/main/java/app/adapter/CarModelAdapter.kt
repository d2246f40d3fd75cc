/*
 * Renders a list of CarModel form rows, picking a view type from each model's itemType and filling
 * the matching widgets. Text fields are bound through bindText, which writes each edit straight
 * back into the model, so the list itself holds the form's current input. Photo rows get a new
 * nested RowPhotoAdapter on every bind, and taps on its photos go to photoClickListener.
 */
package app.adapter

import adapter.SimpleAdapter
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sc.clgg.R
import com.sc.clgg.bean.CarModel
import com.xiaoxiaoying.recyclerarrayadapter.listener.OnItemClickListener

/**
 * The ETC forms' rows (CarModel), one layout per itemType: 0 title, 1/3 text input, 2 photos, 5 choice, 6 body size,
 * 7 expander. A text row's model listens to its field while the field has focus.
 */
open class CarModelAdapter(context: Context) : SimpleAdapter<CarModel>(context) {
    /**
     * Handed to a photo row's nested adapter only when that row is bound, so setting it later does
     * not reach rows already shown.
     */
    var photoClickListener: OnItemClickListener<CarModel>? = null

    /**
     * A missing item falls back to type 0, the title row.
     */
    override fun getItemViewType(position: Int) = getItem(position)?.itemType ?: 0

    override fun getItemResourceId(position: Int) = when (position) {
        1, 3 -> R.layout.item_car_input
        2 -> R.layout.item_select_photo
        5 -> R.layout.item_car_select_any
        6 -> R.layout.item_car_size
        7 -> R.layout.item_car_expand
        else -> R.layout.item_car_title
    }

    fun addItem(model: CarModel) = add(model)

    override fun onBindView(holder: SimpleAdapter.ViewHolder, position: Int, viewType: Int, model: CarModel?) {
        if (model == null) return
        with(holder.itemView) {
            // Rows whose layout has no divider view skip this through the safe call.
            findViewById<View>(R.id.divider)?.visibility = if (model.hasDivider) View.VISIBLE else View.GONE
            when (viewType) {
                1, 3 -> {
                    findViewById<TextView>(R.id.tvTitle).text = model.title
                    bindText(findViewById(R.id.etValue), model, model.value) { model.value = it }
                }
                // A photo row's item view is itself the RecyclerView. Each bind builds a fresh
                // adapter filled from imgArray, so a null imgArray gives an empty row.
                2 -> (this as RecyclerView).adapter = RowPhotoAdapter(context).also { photos ->
                    model.imgArray?.forEach { photos.add(it) }
                    photos.setOnItemClickListener(photoClickListener)
                }
                5 -> {
                    findViewById<TextView>(R.id.anyTitle).text = model.title
                    findViewById<TextView>(R.id.anyRight).hint = model.hint
                    findViewById<TextView>(R.id.anyRight).text = model.value
                    // Choice rows also set their own divider, in addition to the shared divider
                    // set above.
                    findViewById<View>(R.id.anyDivider).visibility = if (model.hasDivider) View.VISIBLE else View.GONE
                }
                6 -> {
                    findViewById<TextView>(R.id.sizeTitle).text = model.title
                    // Each of the three size fields writes back into its own model field.
                    bindText(findViewById(R.id.etLong), model, model.valueLong) { model.valueLong = it }
                    bindText(findViewById(R.id.etWidth), model, model.valueWidth) { model.valueWidth = it }
                    bindText(findViewById(R.id.etHeight), model, model.valueHeight) { model.valueHeight = it }
                }
                7 -> {
                    findViewById<TextView>(R.id.expandTitle).text = model.title
                    // The arrow turns by the model's angle; for example, 180 flips it.
                    findViewById<ImageView>(R.id.ivArrow).rotation = model.rotation_angle.toFloat()
                }
                else -> findViewById<TextView>(R.id.title).text = model.title
            }
        }
    }

    /** Shows the value and writes what is typed back through [store]; read-only when the row is not editable. */
    private fun bindText(field: EditText, model: CarModel, value: String?, store: (String) -> Unit) {
        (field.tag as? TextWatcher)?.let { field.removeTextChangedListener(it) }
        field.hint = model.hint
        // The watcher of the field's previous bind was already removed, and the new one is
        // attached only after setText. Showing the value therefore writes into no model, and
        // typing on a recycled field never reaches the model it showed before.
        field.setText(value)
        // A field that cannot take focus in touch mode cannot be typed into, so non-editable rows
        // only show their value.
        field.isFocusableInTouchMode = model.isEdit
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = store(s.toString())
        }
        // Kept in the tag so the next bind of this field can find and detach it.
        field.tag = watcher
        field.addTextChangedListener(watcher)
    }
}
