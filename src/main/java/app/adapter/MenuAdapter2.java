/*
 * Shows menu entries as icon-and-title cells and passes a tapped entry's fields to a
 * TripDataCallback. The menuType fixed at construction picks the title colour and which image
 * field of each entry is loaded. setItems replaces the whole list and redraws every cell.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sc.clgg.R;
import com.sc.clgg.bean.MyApp;

import app.callback2.TripDataCallback;
import app.config2.EnvConfig;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

// 菜单适配器
public class MenuAdapter2 extends RecyclerView.Adapter<MenuAdapter2.MenuViewHolder> {
    /**
     * Created here and only cleared and refilled by setItems, never replaced, so it is never null.
     */
    private List<MyApp.Data> items = new ArrayList<>();
    private TripDataCallback listener;
    private Context context;
    /**
     * 1 gives white titles with the app image, 2 gives dark titles with the icon URL, and any
     * other value gives dark titles with the app icon.
     */
    private int menuType;

    public MenuAdapter2(Context context, int menuType) {
        this.context = context;
        this.menuType = menuType;
    }

    public void setListener(TripDataCallback listener) {
        this.listener = listener;
    }


    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        MyApp.Data bean = items.get(position);

        if (menuType == 1) {
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            if (bean.getAppImage() != null) {
                // The image field holds a path appended to EnvConfig.IMAGE_URL; nothing is loaded
                // when the field chosen for this menu type is null.
                Glide.with(context).load(EnvConfig.IMAGE_URL + bean.getAppImage())
                        .into(holder.icon);
            }
        } else if (menuType == 2) {
            holder.title.setTextColor(context.getResources().getColor(R.color.black_333));
            if (bean.getIconUrl() != null) {
                Glide.with(context).load(EnvConfig.IMAGE_URL + bean.getIconUrl())
                        .into(holder.icon);
            }
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.black_333));
            if (bean.getAppIcon() != null) {
                Glide.with(context).load(EnvConfig.IMAGE_URL + bean.getAppIcon())
                        .into(holder.icon);
            }
        }


        if (bean.getName() != null) {
            holder.title.setText(bean.getName());
        }

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Null values are replaced before the call: a missing Android version becomes 0
                // and a missing enable flag becomes 1.
                listener.onTripData(bean.getAppLink(), bean.isStatusGps(), bean.getAndroidApplyVersion() == null ? 0 : bean.getAndroidApplyVersion(), bean.isAuth(), bean.isEnable() == null ? 1 : bean.isEnable(), bean.getCause(), bean.getTitle());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<MyApp.Data> list) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list
        // show only after another setItems call; a null argument throws from addAll.
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final ImageView icon;
        private final ConstraintLayout topLayout;

        public MenuViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_item_menu_title);
            icon = itemView.findViewById(R.id.iv_item_menu_show);
            topLayout = itemView.findViewById(R.id.conslayout_home_top);
            ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
            // Each cell is a quarter of the screen width, e.g. 1080 pixels gives 270, so four
            // cells fit across.
            int intoWidth = ScreenUtils.getScreenWidth(context) / 4;
            layoutParams.width = intoWidth;
            topLayout.setLayoutParams(layoutParams);
        }
    }
}
