/*
 * Shows recommended goods with a picture width derived from the screen width. Each picture is
 * first loaded by Glide only to read its size, then loaded again into the image view with a height
 * that keeps its proportions, or square for type "2". formatPrice formats prices according to the
 * item type, and a tag view shows only when the item has a price range. A tap reports the row
 * position as a string to the MessageCallback, and setItems replaces the whole list.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sc.clgg.R;
import com.sc.clgg.bean.Recommend;

import app.callback2.MessageCallback;
import app.login.RoundCornerTransform;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

    private Context context;
    private MessageCallback                     listener;
    private List<Recommend.Data.HotBean> hotItems = new ArrayList<>();
    private int itemWidth;
    private int screenWidth;

    public RecommendAdapter(Context context, final int screenWidth) {
        this.context = context;
        this.screenWidth = screenWidth;
        // Half of what remains after 68dp is taken from the screen width. With a 1080 px screen
        // where 68dp is 204 px, the width is (1080 - 204) / 2 = 438 px.
        this.itemWidth = (screenWidth - ScreenUtils.dp2px(context, 68.0F)) / 2;
    }

    @Override
    public int getItemCount() {
        return hotItems == null ? 0 : hotItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecommendViewHolder holder, final int position) {
        final Recommend.Data.HotBean items = hotItems.get(position);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.carImageView.getLayoutParams();
        final RoundCornerTransform transform = new RoundCornerTransform(context, ScreenUtils.dp2px(context, 8));
        transform.setCorners(true, true, false, false);

        final RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.loading) // 占位符图片
                .transform(transform);
        // Cancels the measuring load still tied to this recycled holder, so its callback cannot
        // put the previous item's picture into the image view.
        if (holder.sizeTarget != null) {
            Glide.with(context).clear(holder.sizeTarget);
        }
        holder.sizeTarget = Glide.with(context).asBitmap()
                .load(items.getPicture())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        final int width = resource.getWidth();
                        final int height = resource.getHeight();
                        // For example, an 800 x 600 picture with itemWidth 438 gets height 600 *
                        // 438 / 800 = 328 by integer division, while type "2" is drawn at 438 x
                        // 438.
                        final int imageHeight = "2".equals(items.getType()) ? itemWidth : (height * itemWidth / width);
                        Glide.with(context)
                                .load(items.getPicture())
                                .apply(options).override(itemWidth, imageHeight)
                                .into(holder.carImageView);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
        holder.nameView.setText(items.getGoodsName());
        holder.priceView.setText(formatPrice(items.getType(), items.getMinPrice()));
        // The tag is visible only when a minimum price exists and differs from the maximum price.
        holder.signView.setVisibility(items.getMinPrice() == null || items.getMinPrice().equals(items.getMaxPrice()) ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                // Reports the position captured when this row was bound.
                listener.onMessage(position + "");
            }
        });
        // This equals itemWidth, so the image view's width matches the width the picture is loaded
        // at.
        params.width = (screenWidth - ScreenUtils.dp2px(context, 68.0F)) / 2;
        holder.carImageView.setLayoutParams(params);
    }

    @NonNull
    @Override
    public RecommendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecommendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend, parent, false));
    }

    public static class RecommendViewHolder extends RecyclerView.ViewHolder {

        private final ImageView carImageView;
        private final TextView  nameView;
        private final TextView  priceView;
        private final TextView  signView;
        /**
         * Handle of this holder's measuring load, kept so the next bind can clear it.
         */
        private CustomTarget<Bitmap> sizeTarget;

        public RecommendViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.tv_item_recommend_name);
            this.priceView = view.findViewById(R.id.tv_item_recommend_price);
            this.carImageView = view.findViewById(R.id.iv_item_recommend_car);
            this.signView = view.findViewById(R.id.tv_item_character_sign);
        }

    }

    /**
     * Type "1" prices are shown in units of ten thousand (万): "150000" ends in four zeros and
     * gives "￥15万", while "123456" gives "￥12.35万". Type "2" prices are shown as they are: "99.00"
     * drops its decimals to "￥99" and "99.5" becomes "￥99.50". A null price or any other type
     * gives an empty string.
     */
    private String formatPrice(String type, String price) {
        if (price == null) {
            return "";
        }
        if ("1".equals(type)) {
            if (price.endsWith("0000")) {
                return "￥" + (Integer.parseInt(price) / 10000) + "万";
            } else {
                return "￥" + String.format("%.2f", Double.parseDouble(price) / 10000) + "万";
            }
        } else if ("2".equals(type)) {
            if (price.endsWith(".00")) {
                return "￥" + price.substring(0, price.indexOf("."));
            } else {
                return "￥" + String.format("%.2f", Double.parseDouble(price));
            }
        } else {
            return "";
        }
    }

    public void setListener(MessageCallback listener) {
        this.listener = listener;
    }

    /**
     * Elements are copied into the adapter's own list, so later changes to the caller's list do
     * not show.
     */
    public void setItems(List<Recommend.Data.HotBean> items) {
        hotItems.clear();
        hotItems.addAll(items);
        notifyDataSetChanged();
    }
}
