/*
 * Bottom popup holding a date picker limited to today and earlier, which reports the chosen date
 * through OnTimeSelect when confirm is tapped and simply closes on cancel.
 */
package com.wt.sl.sdkep.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.wt.sl.sdk.R;

/**
 * 自定义带确定取消事件弹窗类
 */
public class EpDateChoosePopupWindow extends BottomPopupView {

    public Button btn_confirm, btn_cancel;

    public OnTimeSelect onTimeSelectCb;

    public DatePicker datePicker;

    /**
     * The callback may be null; confirm then only closes the popup.
     */
    public EpDateChoosePopupWindow(@NonNull Context context, OnTimeSelect onTimeSelectCb) {
        super(context);
        this.onTimeSelectCb = onTimeSelectCb;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dlg_date_choose;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These views come from the layout returned by getImplLayoutId.
        datePicker = findViewById(R.id.calV);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_cancel = findViewById(R.id.btn_cancel);
        //只能选择现在及之前的时间
        datePicker.setMaxDate(System.currentTimeMillis());

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EpDateChoosePopupWindow.this.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the callback runs, and the picker values are read after
                // dismiss.
                EpDateChoosePopupWindow.this.dismiss();
                if (onTimeSelectCb != null) {
                    // DatePicker months are zero-based (0 for January), which matches what
                    // Calendar.set expects.
                    onTimeSelectCb.onChooseTime(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            }
        });
    }

    public interface OnTimeSelect {
        void onChooseTime(int year, int month, int day);
    }

}
