/*
 * Shows one vehicle's route for a single day. init takes the vehicle number from the intent and
 * requests the route for the day before today, from 00:00:00 to 23:59:59. On success the callback
 * parses a PathwayBean and fills the date labels from `calendar`. The step buttons and the date
 * picker change `calendar` and then request the route again for that day. Tapping relative_t hands
 * the last parsed pathway to TrajectoryPlaybackActivity; `calendar` and `pathway` are the state
 * every path shares.
 */
package com.sc.clgg.activity.vehiclemanager.myvehicle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.BindView;

import com.vendor.json.JsonParser;
import com.sc.clgg.R;
import com.sc.clgg.base.BaseActivity;
import com.sc.clgg.bean.PathwayBean;
import com.sc.clgg.net.ReportApi;
import com.sc.clgg.net.ResponseCallback;
import com.wt.sl.sdk.tools.LogUtil;

import app.util.TimestampFormat;

import java.util.Calendar;
import java.util.Locale;

public class HistoricalRouteActivity extends BaseActivity {
    private String carNo;

    //日历实例
    private Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /**
     * Stepped back one day in init, like `calendar`, so the first query and the first labels cover
     * the same day; it is not used after that.
     */
    private Calendar previousDayCalendar = Calendar.getInstance(Locale.CHINA); // 首次加载时查询的日期
    /**
     * Scratch date the picker edits, so cancelling the dialog leaves `calendar` untouched.
     */
    private Calendar pickedDate = Calendar.getInstance(); // 选择的日期

    private TextView routeTitleText;
    //日期 月 . 日
    private TextView dateText;
    // 星期
    private TextView weekdayText;
    // 途径
    private TextView pathwayText;

    private PathwayBean pathway;

    /**
     * Indexed by DAY_OF_WEEK - 1: Calendar.SUNDAY is 1 and maps to index 0, and SATURDAY is 7 and
     * maps to index 6.
     */
    private String[] weekdayNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Filled by the generated view binding; disabled while a request is running.
     */
    @BindView(R.id.next_week)
    public Button next_week;

    @BindView(R.id.last_week)
    public Button last_week;

    @Override
    public void applyTitle() {
        super.applyTitle();
        setTitle(getString(R.string.accom_car_pathway));
    }

    @Override
    protected void init() {
        routeTitleText = findViewById(R.id.baobiao);
        dateText = findViewById(R.id.tv_day);
        weekdayText = findViewById(R.id.tv_weeek);
        pathwayText = findViewById(R.id.pathway);
        // Without a "carno" extra the built-in value below is used, so a request is always sent.
        carNo = getIntent().getStringExtra("carno");
        if (TextUtils.isEmpty(carNo))
            carNo = "冀BT4476";
        // The views must already be looked up here, because clearLabels writes to all four of
        // them.
        clearLabels();
        calendar.add(Calendar.DATE, -1);
        // Calendar.MONTH is zero-based, hence the +1; MONTH 0 is shown as 1.
        routeTitleText.setText(calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH) + "途径");
        dateText.setText((calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH));
        // DAY_OF_WEEK is always 1..7, so the empty-string branch is never taken.
        weekdayText.setText(calendar.get(Calendar.DAY_OF_WEEK) > 0
                ? weekdayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]
                : "");
        // 第一次加载数据需要把日历往前滚一天
        previousDayCalendar.add(Calendar.DATE, -1);
        // Only this first call uses previousDayCalendar; later calls pass `calendar`.
        loadRoute(carNo, previousDayCalendar);
    }

    /**
     * Formats the day as yyyyMMdd and appends six digits to make the start and end timestamps, so
     * the query covers the whole day from 000000 to 235959.
     */
    private void loadRoute(String carNo, final Calendar date) {
        ReportApi.getHistoricalRoute(
                carNo,
                TimestampFormat.formatTimestamp("yyyyMMdd", date.getTimeInMillis()) + "000000",
                TimestampFormat.formatTimestamp("yyyyMMdd", date.getTimeInMillis()) + "235959",
                new ResponseCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                        // Only next_week is locked during the request; onFinish re-enables it, and
                        // last_week stays clickable.
                        next_week.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                        next_week.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(String data) {
                        try {
                            // A parse failure is only logged; `pathway` then keeps its previous
                            // value, and the labels below are still refreshed.
                            pathway = new JsonParser().parse(data, PathwayBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The labels are read from `calendar`, not from the date this request
                        // used.
                        updateDateLabels();
                    }
                }
        );
    }

    /**
     * Uses the same text formats as init; the weekday comes from weekdayNames[DAY_OF_WEEK - 1].
     */
    public void updateDateLabels() {
        routeTitleText.setText(calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) +
                "." + calendar.get(Calendar.DAY_OF_MONTH) + "途径");
        dateText.setText((calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH));
        // 星期
        weekdayText.setText(calendar.get(Calendar.DAY_OF_WEEK) > 0
                ? weekdayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]
                : "");
    }

    public void onBtnClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.relative_t:
                // Playback needs a parsed route, so taps before the first successful parse do
                // nothing.
                if (pathway == null || carNo == null)
                    return;
                Intent intent = new Intent(HistoricalRouteActivity.this, TrajectoryPlaybackActivity.class);
                intent.putExtra("carno", carNo);
                // putExtra with an object needs PathwayBean to be Serializable or Parcelable.
                intent.putExtra("gps", pathway);
                LogUtil.e(pathway.toString());
                startActivity(intent);
                break;
            case R.id.next_week:
                // The labels are emptied first and refilled only in onSuccess, so a failed request
                // leaves them blank while `calendar` has already moved.
                clearLabels();
                calendar.add(Calendar.DATE, 1);
                loadRoute(carNo, calendar);
                break;
            case R.id.last_week:
                clearLabels();
                calendar.add(Calendar.DATE, -1);
                loadRoute(carNo, calendar);
                break;
            case R.id.baobiao:
                showDatePicker();
                break;
            default:
                break;
        }
    }

    /**
     * Empties the four text views; pathwayText is cleared here, but nothing in this class sets it
     * again.
     */
    private void clearLabels() {
        routeTitleText.setText("");
        dateText.setText("");
        weekdayText.setText("");
        pathwayText.setText("");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_historical_route;
    }

    /**
     * The picker starts on `calendar`; on API 11 and above it cannot go past today, because
     * setMaxDate uses the current time.
     */
    public void showDatePicker() {
        DatePicker datePicker = new DatePicker(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setCalendarViewShown(false);
            datePicker.setMaxDate(System.currentTimeMillis());
        }
        // Copying the full time means only year, month and day change later, and the time fields
        // carry over.
        pickedDate.setTimeInMillis(calendar.getTimeInMillis());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // pickedDate starts at calendar and follows the picker. Confirming the
                        // dialog copies it into calendar.
                        pickedDate.set(Calendar.YEAR, year);
                        pickedDate.set(Calendar.MONTH, monthOfYear);
                        pickedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Below API 11 setMaxDate is not called, so here the picker and pickedDate
                        // are held to year 2015 or earlier.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            if (year > 2015) {
                                datePicker.updateDate(2015, monthOfYear, dayOfMonth);
                                pickedDate.set(Calendar.YEAR, 2015);
                            }
                        }
                    }
                });
        new AlertDialog.Builder(this)
                .setView(datePicker)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only year, month and day are copied into `calendar`; the following
                        // loadRoute then queries that day.
                        calendar.set(Calendar.YEAR, pickedDate.get(Calendar.YEAR));
                        calendar.set(Calendar.MONTH, pickedDate.get(Calendar.MONTH));
                        calendar.set(Calendar.DAY_OF_MONTH, pickedDate.get(Calendar.DAY_OF_MONTH));
                        dialog.dismiss();
                        clearLabels();
                        // The request's onStart calls showLoading again, and onFinish hides it.
                        showLoading();
                        loadRoute(carNo, calendar);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling changes neither `calendar` nor pickedDate's effect on it;
                        // this only hides any loading indicator.
                        hideLoading();
                    }
                })
                .show();
    }
}
