/*
 * Shows a grid of UserApp entries, each with its name and an icon loaded from EnvConfig.IMAGE_URL
 * plus the app's icon path. Every set copies the given list into the adapter's own list. A tap
 * passes the link, the Android version and the name to the ResultCallback.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sc.clgg.R;
import com.sc.clgg.bean.UserApp;

import java.util.ArrayList;
import java.util.List;

import app.callback2.ResultCallback;
import app.config2.EnvConfig;

/**
 * The apps of one one-stop service tab, each a quarter of the screen wide; a tap reports the app's link, its minimum
 * app version and its name.
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {
    /**
     * This is the adapter's own copy, so later changes to the caller's list show only after
     * another set call.
     */
    private final List<UserApp> apps = new ArrayList<>();
    private final Context context;
    private final int itemWidth;
    private ResultCallback listener;

    public ServiceAdapter(Context context, int screenWidth) {
        this.context = context;
        // Integer division: for example, 1080 px gives 270 px, applied to every inflated item.
        this.itemWidth = screenWidth / 4;
    }

    /**
     * Writes the same field as setOnItemClickListener, so whichever is called last wins.
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(ResultCallback listener) {
        this.listener = listener;
    }

    /** A null list shows no apps. */
    public void setAppEntities(List<UserApp> list) {
        apps.clear();
        if (list != null) apps.addAll(list);
        notifyDataSetChanged();
    }

    public void setData(List<UserApp> list) {
        setAppEntities(list);
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false);
        view.getLayoutParams().width = itemWidth;
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position) {
        UserApp app = apps.get(position);
        holder.title.setText(app.getAppName());
        if (app.getAppIconUrl() != null) {
            // The icon path is relative, so EnvConfig.IMAGE_URL is put in front of it.
            Glide.with(context).load(EnvConfig.IMAGE_URL + app.getAppIconUrl()).into(holder.icon);
        }
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after binding still gets the tap; the
            // app passed is the one bound to this holder.
            if (listener != null) listener.onResult(app.getAppLink(), app.getAndroidApplyVersion(), app.getAppName());
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;

        ServiceViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_item_menu_title);
            icon = itemView.findViewById(R.id.iv_item_menu_show);
        }
    }
}
