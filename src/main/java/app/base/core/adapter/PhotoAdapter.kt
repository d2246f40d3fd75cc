/*
 * Shows a list of photo paths or URLs with Glide, with the car_photo placeholder until each image
 * loads. Taps are reported with the position and the tapped ImageView.
 */
package app.base.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.sc.clgg.R

/** A row of photos (paths or URLs); a tap reports the photo's position. */
class PhotoAdapter(private val context: Context, private val photos: MutableList<String?>) : RecyclerView.Adapter<PhotoAdapter.Holder>() {
    /**
     * Stays null until set; until then, taps are ignored.
     */
    private var listener: Listeners.OnPhotoClickListener? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.coverImg)
    }

    interface Listeners {
        interface OnPhotoClickListener {
            fun onPhotoClick(position: Int, imageView: ImageView)
        }
    }

    fun setOnPhotoClickListener(listener: Listeners.OnPhotoClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_cover_photo, parent, false))

    /**
     * The list is the caller's own, so changes to it show once the caller notifies the adapter.
     */
    override fun getItemCount() = photos.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(context).load(photos[position]).placeholder(R.mipmap.car_photo).into(holder.image)
        // The position is read at tap time, so taps stay correct after items move.
        holder.itemView.setOnClickListener { listener?.onPhotoClick(holder.adapterPosition, holder.image) }
    }
}
