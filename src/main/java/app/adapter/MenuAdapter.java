/*
 * Binds a list of user apps into menu rows that show a remote icon and a name, and hands each
 * tapped app's data to a TripDataCallback. setApps replaces the list contents and refreshes the
 * view. A tap before setListener has been called does nothing.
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

import app.callback2.TripDataCallback;
import app.config2.EnvConfig;
import app.login.BuryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单列表
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    public Context context;

    public TripDataCallback listener;

    /**
     * Starts empty and is only refilled in place, so the null branch in getItemCount is never
     * reached through setApps.
     */
    public List<UserApp> apps = new ArrayList<>();

    public MenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder menuViewHolder, int i) {

        final UserApp userApp = apps.get(i);
        // The icon address is the configured image base URL joined directly with the app's
        // relative icon path.
        Glide.with(context).load(EnvConfig.IMAGE_URL+userApp.getAppIconUrl()).into(menuViewHolder.iconView);
        menuViewHolder.titleView.setText(userApp.getAppName());
        menuViewHolder.itemView.setOnClickListener(v -> {

            if (listener != null) {
                // Only the two named apps record a buried point, and their constant app id must be
                // numeric or parseInt throws.
                if("货源".equals(userApp.getAppName())||"保理".equals(userApp.getAppName())){
                    new BuryUtil().buriedPointSave(Integer.parseInt(userApp.getConstantAppId()));
                }
                // A null Android version is passed as 0, and a null enabled flag is passed as 1.
                listener.onTripData(userApp.getAppLink(),userApp.isStatusGps(),userApp.getAndroidApplyVersion()==null?0:userApp.getAndroidApplyVersion(),userApp.isAuth(),userApp.isEnable()==null?1:userApp.isEnable(),userApp.getCause(),userApp.getTitle());
            }
        });

    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MenuViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu, viewGroup, false));
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        public final ImageView iconView;

        public final TextView titleView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item_menu_title);
            iconView = itemView.findViewById(R.id.iv_item_menu_show);
        }
    }

    public void setListener(TripDataCallback listener) {
        this.listener = listener;
    }

    /**
     * Copies the given items into the existing list, so later changes to the caller's list do not
     * affect the adapter. A null argument throws at addAll.
     */
    public void setApps(List<UserApp> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }
}
