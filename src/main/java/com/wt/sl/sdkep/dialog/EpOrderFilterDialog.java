/*
 * Filter dialog for work orders in which the user picks at most one status and an optional start
 * and end date, each date taken from EpDateChoosePopupWindow. Selection state lives in the status
 * TextViews' selected flags and in the two Calendar fields. Confirm validates the date range,
 * passes status and calendars to filterCallback, then closes. Reset clears everything and reports
 * ORDER_STATUS_ALL with null dates. findView must run before the other methods, because they use
 * the views it assigns.
 */
package com.wt.sl.sdkep.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lxj.xpopup.XPopup;
import com.wt.sl.sdk.R;
import com.wt.sl.sdk.tools.LogUtil;

import app.base.dialog.FailureDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 用于条件过滤工单结果的Dialog
 */
public class EpOrderFilterDialog extends FailureDialog {

    /**
     * Assigned in findView; null until then.
     */
    public ConstraintLayout endTime_lay, startTime_lay;
    public TextView endTime_tv, startTime_tv,
            tv_order_filter_status_no_review, tv_order_filter_status_no_pubobu,
            tv_order_filter_status_no_pubcard, tv_order_filter_status_no_active, tv_order_filter_status_all;

    public EpOrderFilterDialog(Context context) {
        super(context);
    }

    @Override
    public int getRootViewId() {
        return R.layout.ep_dlg_order_filter;
    }

    /**
     * Format for the date labels: four-digit year, then two-digit month and day with no
     * separators.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    public EpOnOrderFilterCallback filterCallback;
    /**
     * Null means that end of the range has not been picked; confirm accepts both or neither.
     */
    public Calendar startCalendar = null, endCalendar = null;

    /**
     * Returns the first selected status in a fixed order; with none selected, or only "all"
     * selected, it yields ORDER_STATUS_ALL (0).
     */
    private int getChoosedOrderStatus() {
        if (tv_order_filter_status_no_pubobu.isSelected()) {
            return EpOnOrderFilterCallback.ORDER_STATUS_NO_PUB_OBU;
        } else if (tv_order_filter_status_no_review.isSelected()) {
            return EpOnOrderFilterCallback.ORDER_STATUS_NO_REVIEW;
        } else if (tv_order_filter_status_no_pubcard.isSelected()) {
            return EpOnOrderFilterCallback.ORDER_STATUS_NO_PUB_CARD;
        } else if (tv_order_filter_status_no_active.isSelected()) {
            return EpOnOrderFilterCallback.ORDER_STATUS_NO_ACTIVE;
        }
        return EpOnOrderFilterCallback.ORDER_STATUS_ALL;
    }

    /**
     * Keeps at most one status selected by reading the clicked button's state before clearing all
     * five, then inverting it, so tapping an already selected button leaves none selected.
     */
    private void setBtnStatus(TextView btn) {
        boolean selected = btn.isSelected();
        tv_order_filter_status_no_pubobu.setSelected(false);
        tv_order_filter_status_no_review.setSelected(false);
        tv_order_filter_status_no_pubcard.setSelected(false);
        tv_order_filter_status_no_active.setSelected(false);
        tv_order_filter_status_all.setSelected(false);
        btn.setSelected(!selected);
    }

    @Override
    public void findView(View root) {
        endTime_lay = root.findViewById(R.id.endTime_lay);
        endTime_tv = root.findViewById(R.id.endTime_tv);
        startTime_lay = root.findViewById(R.id.startTime_lay);
        startTime_tv = root.findViewById(R.id.startTime_tv);
        tv_order_filter_status_no_pubobu = root.findViewById(R.id.tv_order_filter_status_no_pubobu);
        tv_order_filter_status_no_review = root.findViewById(R.id.tv_order_filter_status_no_review);
        tv_order_filter_status_no_pubcard = root.findViewById(R.id.tv_order_filter_status_no_pubcard);
        tv_order_filter_status_no_active = root.findViewById(R.id.tv_order_filter_status_no_active);
        tv_order_filter_status_all = root.findViewById(R.id.tv_order_filter_status_all);
        TextView resetBtn = root.findViewById(R.id.btn_order_filter_reset);
        TextView confirmBtn = root.findViewById(R.id.btn_order_filter_ok);
        startTime_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new XPopup.Builder(getContext())
                        .asCustom(new EpDateChoosePopupWindow(getContext(), new EpDateChoosePopupWindow.OnTimeSelect() {
                            @Override
                            public void onChooseTime(int year, int month, int day) {
                                // A fresh Calendar is created on each pick; set() does not touch
                                // milliseconds, so these keep the current time's value.
                                startCalendar = Calendar.getInstance();
                                startCalendar.set(year, month, day, 0, 0, 0);
                                String msg = dateFormat.format(startCalendar.getTime());
                                startTime_tv.setText(msg);
                            }
                        }))
                        .show();
            }
        });

        endTime_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new XPopup.Builder(getContext())
                        .asCustom(new EpDateChoosePopupWindow(getContext(), new EpDateChoosePopupWindow.OnTimeSelect() {
                            @Override
                            public void onChooseTime(int year, int month, int day) {
                                endCalendar = Calendar.getInstance();
                                // The end is set to 23:59:59 so the range covers the whole end
                                // day; choosing the same day for start and end passes the before()
                                // check.
                                endCalendar.set(year, month, day, 23, 59, 59);
                                String msg = dateFormat.format(endCalendar.getTime());
                                endTime_tv.setText(msg);
                            }
                        }))
                        .show();
            }
        });

        //订单筛选状态的选择逻辑，单选处理
        tv_order_filter_status_no_pubobu.setOnClickListener(v -> setBtnStatus(tv_order_filter_status_no_pubobu));
        tv_order_filter_status_no_review.setOnClickListener(v -> setBtnStatus(tv_order_filter_status_no_review));
        tv_order_filter_status_no_pubcard.setOnClickListener(v -> setBtnStatus(tv_order_filter_status_no_pubcard));
        tv_order_filter_status_no_active.setOnClickListener(v -> setBtnStatus(tv_order_filter_status_no_active));
        tv_order_filter_status_all.setOnClickListener(v -> setBtnStatus(tv_order_filter_status_all));

        //重置按钮
        resetBtn.setOnClickListener(v -> {
            tv_order_filter_status_no_pubobu.setSelected(false);
            tv_order_filter_status_no_review.setSelected(false);
            tv_order_filter_status_no_pubcard.setSelected(false);
            tv_order_filter_status_no_active.setSelected(false);
            tv_order_filter_status_all.setSelected(false);
            startTime_tv.setText("开始时间");
            endTime_tv.setText("结束时间");
            startCalendar = null;
            endCalendar = null;
            if (filterCallback != null) {
                filterCallback.onOK(EpOnOrderFilterCallback.ORDER_STATUS_ALL, null, null);
            }
        });

        //确定按钮
        confirmBtn.setOnClickListener(v -> {
            LogUtil.i("过滤器点击确定事件，开始处理逻辑");
            // Only a half-filled range is rejected; both null is allowed and means no date filter.
            if (startCalendar == null && endCalendar != null) {
                Toast.makeText(getContext(), "请选择开始时间", Toast.LENGTH_SHORT).show();
                return;
            } else if (startCalendar != null && endCalendar == null) {
                Toast.makeText(getContext(), "请选择结束时间", Toast.LENGTH_SHORT).show();
                return;
            } else if (startCalendar != null && endCalendar != null) {
                // Example: a start at 00:00:00 on a day after an end at 23:59:59 makes end before
                // start, so a toast is shown and the dialog stays open.
                if (endCalendar.before(startCalendar)) {
                    Toast.makeText(getContext(), "开始时间不得晚于结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            //filterCallback非空时回调筛选结果
            if (filterCallback != null) {
                filterCallback.onOK(getChoosedOrderStatus(), startCalendar, endCalendar);
            }
            // The dialog closes only after validation passes, even when no callback is set.
            this.dismiss();
        });
    }

    /**
     * The callback is read at click time, so it can be set before or after the dialog is shown.
     */
    public void setFilterCallback(EpOnOrderFilterCallback filterCallback) {
        this.filterCallback = filterCallback;
    }
}
