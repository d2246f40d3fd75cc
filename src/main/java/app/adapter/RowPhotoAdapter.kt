/*
 * Shows each CarModel's photo in a photo row: imgPath is loaded with Glide, or the hintPath
 * drawable is shown instead.
 */
package app.adapter

import adapter.SimpleAdapter
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.sc.clgg.R
import com.sc.clgg.bean.CarModel

/** The photos of one form row: the taken photo (imgPath) or its placeholder (hintPath); a tap reports the photo's model. */
class RowPhotoAdapter(context: Context) : SimpleAdapter<CarModel>(context, R.layout.item_photo) {
    override fun onBindView(holder: SimpleAdapter.ViewHolder, position: Int, viewType: Int, model: CarModel?) {
        val image = holder.itemView.findViewById<ImageView>(R.id.ivPhoto)
        // A null or empty imgPath shows the hint drawable. With no model or no hint, resource 0 is
        // set.
        if (model?.imgPath.isNullOrEmpty()) image.setImageResource(model?.hintPath ?: 0)
        else Glide.with(context).load(model?.imgPath).into(image)
    }
}
