/*
 * Fills an image carousel in which each DataBean pairs a title with an image URL. onCreateHolder
 * inflates ep_banner_item, and onBindView loads the URL into the image with Glide, using ep_no_img
 * when loading fails, then sets the title. Tapping an image with a non-empty URL opens it in an
 * XPopup image viewer that starts from the tapped ImageView and loads through
 * SmartGlideImageLoader.
 */
package com.wt.sl.sdkep.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.wt.sl.sdk.R;
import com.youth.banner.adapter.BannerAdapter;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.util.SmartGlideImageLoader;

import java.util.List;

public class MyBannerAdapter extends BannerAdapter<MyBannerAdapter.DataBean, MyBannerAdapter.BannerViewHolder> {
    /**
     * Kept from the constructor, but binding takes its context from each holder's root view
     * instead.
     */
    public final Context context;


    public MyBannerAdapter(Context context, List<DataBean> datas) {
        super(datas);
        this.context = context;
    }


    /**
     * One carousel entry. A null or empty url makes a tap on the image do nothing.
     */
    public static class DataBean {
        public String title;
        public String url;

        public DataBean(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because the recycler attaches item views itself. The
        // parent is passed only so the item gets its layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ep_banner_item, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindView(BannerViewHolder holder, DataBean data, int position, int size) {
        Glide.with(holder.rootView).load(data.url)
                .error(R.drawable.ep_no_img)
                .into(holder.img);
        holder.title.setText(data.title);
        // The listener is set again on every bind so that it uses the data for the page currently
        // shown, not data from an earlier bind of this holder.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(data.url)) {
                    return;
                }
                // open the banner image in a full-screen viewer
                XPopup.Builder builder = new XPopup.Builder(holder.rootView.getContext());
                builder.asImageViewer(
                        holder.img, data.url, new SmartGlideImageLoader()
                ).show();
            }
        });
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView img;
        public TextView title;

        /**
         * Finds the image and title views once per holder, so binding only sets their contents.
         */
        public BannerViewHolder(@NonNull View view) {
            super(view);
            this.rootView = view;
            this.img = view.findViewById(R.id.img);
            this.title = rootView.findViewById(R.id.title);
        }
    }
}
