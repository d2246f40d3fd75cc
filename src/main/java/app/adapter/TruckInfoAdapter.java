/*
 * Lists vehicles in three row layouts chosen by getItemViewType: vehicles still to be checked,
 * checked vehicles with exactly two photos, and checked vehicles without a usable photo pair.
 * onCreateViewHolder inflates the layout for the type and onBindViewHolder fills it by testing the
 * holder class, so the type rules and the holder classes must stay matched. Photo rows hold a
 * ViewPager whose ImagePagerAdapter repeats the pictures over a huge page count, while an
 * ImagePageChangeListener highlights the matching dot. Tapping a picture opens a viewer with all
 * URLs, and a pending row's check button opens the editing screen with the vehicle and permission.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.sc.clgg.R;
import com.sc.clgg.activity.EditCheckVehActivity;
import com.sc.clgg.activity.friendscircle.PictureActivity;
import com.sc.clgg.bean.CheckPermissBean;
import com.sc.clgg.bean.TruckInfoBean;

import app.login.ClickUtils;

import java.util.ArrayList;

/**
 * 车辆信息共用Adapter
 */
public class TruckInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TO_CHECK = 0;
    private static final int TYPE_WITH_PIC = 1;
    private static final int TYPE_NO_PIC = 2;


    private Context context;
    private ArrayList<TruckInfoBean.AllTruckInfosByVoBean.ListBean> trucks;
    /**
     * Handed on unchanged as an intent extra when a pending row's check button is tapped.
     */
    private CheckPermissBean permission;

    public TruckInfoAdapter(Context context, ArrayList<TruckInfoBean.AllTruckInfosByVoBean.ListBean> trucks, CheckPermissBean permission) {
        this.context = context;
        this.trucks = trucks;
        this.permission = permission;
    }

    @Override
    public int getItemCount() {
        return trucks == null ? 0 : trucks.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null status or status "6" means the vehicle is still pending. Otherwise the photo
        // layout is used only when the image list has exactly two entries with non-null URLs; two
        // images with one null URL, or three images, give the no-picture layout.
        if (trucks.get(position).getStatus() == null || "6".equals(trucks.get(position).getStatus())) {
            return TYPE_TO_CHECK;
        } else if (trucks.get(position).getImageInfoList() == null || trucks.get(position).getImageInfoList().size() != 2 || trucks.get(position).getImageInfoList().get(0).getImageUrl() == null || trucks.get(position).getImageInfoList().get(1).getImageUrl() == null) {
            return TYPE_NO_PIC;
        }

        return TYPE_WITH_PIC;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, set by onCreateViewHolder from the view type, decides which fields
        // are filled; most text fields turn null into an empty string.
        TruckInfoBean.AllTruckInfosByVoBean.ListBean dataBean = trucks.get(position);
        if (holder instanceof ToCheckViewHolder) {
            ToCheckViewHolder viewHolder = (ToCheckViewHolder) holder;
            viewHolder.typeText.setText(dataBean.getTruckTypeName() == null ? "" : dataBean.getTruckTypeName());
            viewHolder.serialText.setText(dataBean.getSerialNumber() == null ? "" : dataBean.getSerialNumber());
            viewHolder.stateText.setText("渠道库存");
            viewHolder.warehouseText.setText(dataBean.getAddress() == null ? "" : dataBean.getAddress());

            viewHolder.checkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps for which ClickUtils.isFastClick(1500) is true start nothing.
                    if (ClickUtils.isFastClick(1500))
                        return;
                    Intent intent = new Intent(context, EditCheckVehActivity.class);
                    intent.putExtra("data", dataBean);
                    intent.putExtra("checkPermissBean", permission);
                    context.startActivity(intent);
                }
            });

            // The gap below a row is hidden only on the last row, so the list ends without a
            // trailing spacer.
            if (position == trucks.size() - 1) {
                viewHolder.gapView.setVisibility(View.GONE);
            } else {
                viewHolder.gapView.setVisibility(View.VISIBLE);
            }

        } else if (holder instanceof PicViewHolder) {
            PicViewHolder viewHolder = (PicViewHolder) holder;
            ArrayList<String> urls = new ArrayList<>();
            ArrayList<View> dotViews = new ArrayList<>();
            // Holders are recycled, so the old dots are removed first; without this a rebound row
            // would keep the previous vehicle's dots as well.
            viewHolder.dotLayout.removeAllViews();
            ArrayList<TruckInfoBean.AllTruckInfosByVoBean.ListBean.ImageListBean> images = dataBean.getImageInfoList();
            for (int i = 0; i < images.size(); i++) {
                // Images of type "0" are inserted at the front so that picture comes first; with
                // two type-"0" images the later one ends up first.
                if ("0".equals(images.get(i).getType())) {
                    urls.add(0, images.get(i).getImageUrl());
                } else {
                    urls.add(images.get(i).getImageUrl());
                }
            }

            // One dot view per URL in the same order, so dot i belongs to picture i.
            for (String index : urls) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 0;
                params.rightMargin = 10;
                params.bottomMargin = 0;
                dotViews.add(imageView);
                viewHolder.dotLayout.addView(imageView, params);
            }
            viewHolder.imagePager.setFocusable(true);
            viewHolder.imagePager.setAdapter(new ImagePagerAdapter(urls));
            viewHolder.imagePager.addOnPageChangeListener(new ImagePageChangeListener(dotViews));
            // Starts near the middle of the huge page range so the user can swipe either way.
            // 1073741823 is half of Integer.MAX_VALUE rounded down; subtracting the remainder
            // lands on a multiple of the picture count, which shows picture 0. For two pictures
            // 1073741823 % 2 is 1, giving page 1073741822. One picture or none starts at page 0.
            viewHolder.imagePager.setCurrentItem(urls.size() > 1 ? 1073741823 - 1073741823 % urls.size() : 0);
            viewHolder.typeText.setText(dataBean.getTruckTypeName() == null ? "" : dataBean.getTruckTypeName());
            viewHolder.serialText.setText("流水号: " + (dataBean.getSerialNumber() == null ? "" : dataBean.getSerialNumber()));
            viewHolder.stateText.setText("车辆状态:渠道库存");
            viewHolder.warehouseText.setText("仓库: " + (dataBean.getAddress() == null ? "" : dataBean.getAddress()));
            // A null remark would read "备注: null", but the check below hides the field whenever
            // the remark is null or empty.
            viewHolder.remarkText.setText("备注: " + dataBean.getRemark());

            // A null or empty error status marks a normal check with the normal colour and hides
            // the error line; any other value switches label and colour and shows the error line.
            if (TextUtils.isEmpty(dataBean.getErrorStatus())) {
                viewHolder.normalText.setText("正常盘点");
                viewHolder.normalText.setTextColor(context.getResources().getColor(R.color.color_check_normal));
                viewHolder.exceptionText.setVisibility(View.GONE);
            } else {
                viewHolder.normalText.setText("异常盘点");
                viewHolder.normalText.setTextColor(context.getResources().getColor(R.color.color_check_unnormal));
                viewHolder.exceptionText.setText("车辆异常状态: " + dataBean.getErrorStatus());
                viewHolder.exceptionText.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(dataBean.getRemark())) {
                viewHolder.remarkText.setVisibility(View.GONE);
            } else {
                viewHolder.remarkText.setVisibility(View.VISIBLE);
            }

            if (position == trucks.size() - 1) {
                viewHolder.gapView.setVisibility(View.GONE);
            } else {
                viewHolder.gapView.setVisibility(View.VISIBLE);
            }

        } else if (holder instanceof ExceptionViewHolder) {
            ExceptionViewHolder viewHolder = (ExceptionViewHolder) holder;
            viewHolder.typeText.setText(dataBean.getTruckTypeName() == null ? "" : dataBean.getTruckTypeName());
            viewHolder.serialText.setText("流水号: " + (dataBean.getSerialNumber() == null ? "" : dataBean.getSerialNumber()));
            viewHolder.stateText.setText("车辆状态: 渠道库存");
            viewHolder.warehouseText.setText("仓库: " + (dataBean.getAddress() == null ? "" : dataBean.getAddress()));
            // Error and remark lines are filled even when empty; the checks below then hide them.
            viewHolder.exceptionText.setText("车辆异常状态: " + (dataBean.getErrorStatus() == null ? "" : dataBean.getErrorStatus()));
            viewHolder.remarkText.setText("备注: " + (dataBean.getRemark() == null ? "" : dataBean.getRemark()));

            if (TextUtils.isEmpty(dataBean.getErrorStatus())) {
                viewHolder.exceptionText.setVisibility(View.GONE);
            } else {
                viewHolder.exceptionText.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(dataBean.getRemark())) {
                viewHolder.remarkText.setVisibility(View.GONE);
            } else {
                viewHolder.remarkText.setVisibility(View.VISIBLE);
            }

            if (position == trucks.size() - 1) {
                viewHolder.gapView.setVisibility(View.GONE);
            } else {
                viewHolder.gapView.setVisibility(View.VISIBLE);
            }
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only TYPE_TO_CHECK and TYPE_WITH_PIC are tested, so every other view type gets the
        // no-picture layout.
        if (viewType == TYPE_TO_CHECK) {
            return new ToCheckViewHolder(LayoutInflater.from(context).inflate(R.layout.item__check_vehicle_to, parent, false));
        } else if (viewType == TYPE_WITH_PIC) {
            return new PicViewHolder(LayoutInflater.from(context).inflate(R.layout.item__check_vehicle, parent, false));
        } else {
            return new ExceptionViewHolder(LayoutInflater.from(context).inflate(R.layout.item__check_no_pic, parent, false));
        }

    }

    //待盘点车辆
    class ToCheckViewHolder extends RecyclerView.ViewHolder {
        private TextView typeText;//车辆类型
        private TextView serialText;//车辆流水号
        private TextView stateText;//车辆状态
        private TextView warehouseText;//仓库
        private TextView checkButton;//盘点按钮
        private View gapView;

        public ToCheckViewHolder(@NonNull View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.item_car_type_to);
            serialText = itemView.findViewById(R.id.item_serial_num_to);
            stateText = itemView.findViewById(R.id.item_car_state_to);
            warehouseText = itemView.findViewById(R.id.item_warehouse_to);
            checkButton = itemView.findViewById(R.id.tv_to_check);
            gapView = itemView.findViewById(R.id.view_gap_to);
        }
    }


    //有图片车辆
    class PicViewHolder extends RecyclerView.ViewHolder {
        private ViewPager imagePager;//图片列表
        private LinearLayout dotLayout;//图片下面的点

        private TextView typeText;//车辆类型
        private TextView serialText;//车辆流水号
        private TextView stateText;//车辆状态
        private TextView warehouseText;//仓库
        private TextView exceptionText;//车辆异常状态
        private TextView remarkText;//备注
        private TextView normalText;//车辆盘点
        private View gapView;

        public PicViewHolder(@NonNull View itemView) {
            super(itemView);
            imagePager = itemView.findViewById(R.id.item_vp_image_list);
            dotLayout = itemView.findViewById(R.id.dotLayout);
            typeText = itemView.findViewById(R.id.item_car_type);
            serialText = itemView.findViewById(R.id.item_serial_num);
            stateText = itemView.findViewById(R.id.item_car_state);
            warehouseText = itemView.findViewById(R.id.item_warehouse);
            exceptionText = itemView.findViewById(R.id.item_exc_state);
            remarkText = itemView.findViewById(R.id.item_remark);
            normalText = itemView.findViewById(R.id.tv_is_normal);
            gapView = itemView.findViewById(R.id.view_gap);
        }
    }

    //无图片的车辆
    class ExceptionViewHolder extends RecyclerView.ViewHolder {
        private TextView typeText;//车辆类型
        private TextView serialText;//车辆流水号
        private TextView stateText;//车辆状态
        private TextView warehouseText;//仓库
        private TextView exceptionText;//车辆异常状态
        private TextView remarkText;//备注
        private View gapView;

        public ExceptionViewHolder(@NonNull View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.item_car_type_exc);
            serialText = itemView.findViewById(R.id.item_serial_num_exc);
            stateText = itemView.findViewById(R.id.item_car_state_exc);
            warehouseText = itemView.findViewById(R.id.item_warehouse_exc);
            exceptionText = itemView.findViewById(R.id.item_car_exception_state);
            remarkText = itemView.findViewById(R.id.item_remark_exc);
            gapView = itemView.findViewById(R.id.view_gap_exc);

        }
    }


    /**
     * Keeps the dot row in step with the picture pager by mapping each selected page to a dot
     * index modulo the dot count.
     */
    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
        private ArrayList<View> dotViews;

        public ImagePageChangeListener(ArrayList<View> dotViews) {
            this.dotViews = dotViews;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < dotViews.size(); i++) {
                // Page positions run far past the number of pictures, so the index is reduced
                // modulo the dot count; page 1073741823 with two dots selects dot 1 and resets dot
                // 0.
                if (i == (position % dotViews.size())) {
                    dotViews.get(position % dotViews.size()).setBackgroundResource(R.drawable.check_dotview_selected);
                } else {
                    dotViews.get(i).setBackgroundResource(R.drawable.check_dotview_normal);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> urls;

        public ImagePagerAdapter(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // With more than one picture the count is Integer.MAX_VALUE so swiping never reaches
            // an end, and each page shows the picture at its position modulo the list size. One
            // picture gives one page, none gives no page.
            return urls.size() > 1 ? Integer.MAX_VALUE : urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the ImageView itself as the page key, so a page matches only
            // its own view.
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are built fresh for each position, so a page leaving the pager's kept range is
            // removed rather than reused.
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // For two pictures, page 1073741822 loads picture 0 and page 1073741823 loads picture
            // 1.
            Glide.with(context).load(urls.get(position % urls.size())).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets the whole URL list and the tapped picture's index, reduced
                    // modulo the list size so it is a valid index.
                    context.startActivity(new Intent(context, PictureActivity.class)
                            .putExtra("index", position % urls.size())
                            .putStringArrayListExtra("urls", urls));
                }
            });

            ViewPager parent = (ViewPager) imageView.getParent();
            if (parent != null) {
                parent.removeView(imageView);
            }
            // Adding the view makes the page visible; the returned view is the key that
            // isViewFromObject and destroyItem later receive.
            container.addView(imageView);
            return imageView;
        }
    }
}
