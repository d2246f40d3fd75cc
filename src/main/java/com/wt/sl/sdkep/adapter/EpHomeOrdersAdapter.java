/*
 * Supplies order rows to a list. For each row, buildHolder inflates ep_item_orders, creates an
 * EpHandleOrdersHolder, and gives it the activity and this adapter. The adapter also stores a
 * plate number, a name and a current-date string set by its caller and returns them through
 * getters.
 */
package com.wt.sl.sdkep.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.R;
import com.wt.sl.sdkep.net.res.VehicleListRes;

import app.base.adapter.BaseListAdapter;
import app.base.adapter.BaseListViewHolder;

public class EpHomeOrdersAdapter extends BaseListAdapter<VehicleListRes.RecordDTO> {
    public String plateNum;
    public String name;
    public String currentDate;

    public EpHomeOrdersAdapter(Activity activity) {
        super(activity);
    }


    @Override
    public BaseListViewHolder<VehicleListRes.RecordDTO> buildHolder(ViewGroup viewGroup, int i) {
        View view = inflate(R.layout.ep_item_orders, viewGroup);
        EpHandleOrdersHolder doingOrdersHolder = new EpHandleOrdersHolder(view);
        // The holder's actions start screens and dialogs through getActivity, so the activity must
        // be set before any row is clicked.
        doingOrdersHolder.setActivity(getActivity());
        doingOrdersHolder.setAdapter(this);
        return doingOrdersHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull BaseListViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }


    /**
     * Stores the plate number and name together; either may be null.
     */
    public void setInputInfo(String plateNum, String name) {
        this.plateNum = plateNum;
        this.name = name;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public String getName() {
        return name;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }
}
