/*
 * Shows the images chosen for a post as DynamicBean items, where a bean with an empty path acts as
 * an add-picture tile. Tapping that tile reports its adapter position to the CountCallback. A row
 * for a local file shows a close button that removes the item from the list. In MODE_RESOURCE the
 * tile's drawable comes from the bean instead of the default add icon.
 */
package app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sc.clgg.R;
import com.sc.clgg.bean.DynamicBean;

import app.callback2.CountCallback;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PublishImageAdapter extends RecyclerView.Adapter<PublishImageAdapter.PublishImageViewHolder> {

    private Context            context;
    /**
     * getItems returns this same list and close buttons remove from it, so the caller sees
     * removals.
     */
    private List<DynamicBean>           items = new ArrayList<>();
    private CountCallback listener;
    private int        mode  = 0;
    public static final int MODE_RESOURCE = 1;

    public PublishImageAdapter() {
        this(0);
    }

    public PublishImageAdapter(int mode) {
        this.mode = mode;
    }

    public void setItems(List<DynamicBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<DynamicBean> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public PublishImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Captured here and later used by Glide while binding, so binding depends on a holder
        // having been created first.
        context = parent.getContext();
        return new PublishImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_publish_dynamic, parent, false));
    }

    @Override
    public void onBindViewHolder(final @NonNull PublishImageViewHolder holder, int position) {
        final DynamicBean bean = items.get(position);
        // A null bean leaves the holder showing whatever it was last bound to.
        if (bean == null) {
            return;
        }
        // Clears a click listener left from an earlier row, since only empty-path rows set a new
        // one.
        holder.imageView.setOnClickListener(null);
        final String path = bean.getPath();
        if (TextUtils.isEmpty(path)) {
            int resouce = R.drawable.pic_addpic;
            if (mode == MODE_RESOURCE) {
                resouce = bean.getResource();
            } else {
                bean.getType();
            }
            holder.imageView.setImageResource(resouce);
            holder.closeView.setVisibility(View.GONE);
            holder.imageView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onCount(holder.getAdapterPosition());
                }
            });
        } else {
            // Any path containing "http" is loaded remotely by Glide with the close button hidden;
            // other paths are decoded from disk and can be removed.
            if (path.contains(("http"))) {
                Glide.with(context)
                        .load(path)
                        .into(holder.imageView);
                holder.closeView.setVisibility(View.GONE);
            } else {
                holder.imageView.setImageBitmap(BitmapFactory.decodeFile(path));
                holder.closeView.setVisibility(View.VISIBLE);
            }
        }
        holder.closeView.setOnClickListener(view -> {
            // The current adapter position is used so that earlier removals are accounted for. For
            // example, removing index 1 of 4 items reports the removal at 1 and a change for the 2
            // items after it, so their positions rebind.
            int removed = holder.getAdapterPosition();
            items.remove(removed);
            notifyItemRemoved(removed);
            notifyItemRangeChanged(removed, items.size() - removed);
        });
        // Logs the bean at the row's current position when the row itself is tapped.
        holder.itemView.setOnClickListener(view -> Logger.error(" 路径 = " + items.get(holder.getAdapterPosition())));
    }

    public void setListener(CountCallback listener) {
        this.listener = listener;
    }

    public class PublishImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView closeView;

        public PublishImageViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.iv_pic);
            this.closeView = view.findViewById(R.id.iv_close);
        }
    }
}
