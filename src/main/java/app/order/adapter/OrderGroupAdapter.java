/*
 * List adapter for handled orders. It inflates one group layout per row and also gives its holders
 * user input: the plate number and name from setInputInfo, and the current date from
 * setCurrentDate. Each holder gets this adapter through setUserInfoProvider, so it reads these
 * values through the adapter.
 */
package app.order.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.order.HandleOrdersModel;

import app.base.adapter.BaseListAdapter;
import app.base.adapter.BaseListViewHolder;
import app.order.holder.OrderHandleHolder;

public class OrderGroupAdapter extends BaseListAdapter<HandleOrdersModel> {

    public String plateNum;
    public String currentDate;

    public String name;

    public OrderGroupAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public BaseListViewHolder<HandleOrdersModel> buildHolder(ViewGroup parent, int viewType) {
        View view = inflate(R.layout.it_home_order_group, parent);
        OrderHandleHolder holder = new OrderHandleHolder(view);
        holder.setActivity(getActivity());
        holder.setUserInfoProvider(this);
        return holder;
    }
    /**
     * Neither setter triggers a refresh, so rows that are already bound keep what they showed
     * until they are rebound.
     */
    public void setInputInfo(String plateNum, String name) {
        this.plateNum = plateNum;
        this.name = name;

    }
    public String getPlateNum() {
        return plateNum;
    }
    public String getCurrentDate() {
        return currentDate;
    }
    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public String getName() {
        return name;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseListViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }
}
