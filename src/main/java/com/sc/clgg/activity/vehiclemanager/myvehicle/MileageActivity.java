/*
 * Shows a monthly mileage report for one vehicle. init loads the current month, and the success
 * callback parses a MonthlyReport and fills the totals. It then builds a new ReportAdapter and
 * gives it the daily list and the largest working mileage. The step buttons move the 1-based
 * `month`/`year` pair with year wrap-around, and the title opens a year/month picker capped at the
 * current month. Each path updates `month` and `year` before loading, because showReport builds
 * the title from those fields.
 */
package com.sc.clgg.activity.vehiclemanager.myvehicle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vendor.json.JsonParser;
import com.sc.clgg.R;
import com.sc.clgg.base.BaseActivity;
import com.sc.clgg.adapter.ReportAdapter;
import com.sc.clgg.bean.MonthlyReport;
import com.sc.clgg.bean.Report;
import com.sc.clgg.net.ReportApi;
import com.sc.clgg.net.ResponseCallback;
import com.sc.clgg.util.CommonUtils;
import com.sc.clgg.widget.ExtraListView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MileageActivity extends BaseActivity {
    private String carno = null;
    /**
     * Calendar month plus one, so 1..12; `year` is the full year. Both are always set before
     * loadReport is called.
     */
    private int month = 0;
    private int year = 0;
    private int pageIndex = 0;
    private int totalCount = 0;
    /**
     * Reset and recomputed on each successful load.
     */
    private int maxWorkingMileage = 0;// 当日工况里程的最大值

    private TextView driverCountView;
    private TextView mileageView;
    private TextView totalMileageText; // 总里程
    private TextView totalRunningTimeText; // 总运行时长
    private TextView averageIdlePercentText; // 平均怠速百分比
    private ExtraListView mList;
    private List<Report> reports = null;
    private ReportAdapter reportAdapter = null;
    private ScrollView rootScroll;

    private Button next_week;// 后翻按钮
    private Button last_week;// 前翻按钮

    /**
     * Set once on the first successful load; baseMonth is zero-based, unlike `month`.
     */
    private int baseMonth = 0;// 基准月份
    private int baseYear = 0;// 基准年份
    private boolean firstLoad = true;// 首次加载
    private TextView reportTitleText;

    /**
     * Captured when the activity is created; every "current month" check and the picker limits use
     * this instant.
     */
    private Calendar todayCalendar = Calendar.getInstance(Locale.CHINA);// 今日

    /**
     * The picker's string options; on confirm the dialog reads the picker's displayed values.
     */
    private String[] yearValues = null;// 年数组
    private String[] monthValues = null;// 月数组

    @Override
    public void applyTitle() {
        setTitle(getString(R.string.accom_car_mile));
    }

    @Override
    protected void init() {
        mList = findViewById(R.id.mList);
        rootScroll = findViewById(R.id.sv_root);
        next_week = findViewById(R.id.next_week);
        last_week = findViewById(R.id.last_week);
        reportTitleText = findViewById(R.id.baobiao);
        totalMileageText = findViewById(R.id.car_driver_count_m);
        totalRunningTimeText = findViewById(R.id.idle_time);
        averageIdlePercentText = findViewById(R.id.idle_percent);
        carno = getIntent().getStringExtra("carno");
        month = todayCalendar.get(Calendar.MONTH) + 1;
        year = todayCalendar.get(Calendar.YEAR);
        loadReport(carno, month, year);
    }

    /**
     * The parameters are Object so that both the step buttons' ints and the picker's strings can
     * be passed; both are sent as strings, e.g. 3 becomes "3".
     */
    private void loadReport(String carNo, Object month, Object year) {
        ReportApi.getMonthlyReport(carNo, month + "", year + "", new ResponseCallback() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onSuccess(String data) {
                try {
                    MonthlyReport report = new JsonParser().parse(data, MonthlyReport.class);
                    // Flipped to false after the first successful parse, so the base values are
                    // written only once.
                    if (firstLoad) {
                        baseMonth = todayCalendar.get(Calendar.MONTH);
                        baseYear = todayCalendar.get(Calendar.YEAR);
                        firstLoad = !firstLoad;
                    }
                    // showReport creates a new adapter, so setData must come after it.
                    // computeMaxWorkingMileage must run before setData so the adapter gets the new
                    // maximum; any exception in this block is only logged.
                    showReport(report);
                    // 计算当日里程的最大值
                    computeMaxWorkingMileage(report);
                    reportAdapter.setData(report.getList(), true, maxWorkingMileage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed, so the view always returns to the top.
                rootScroll.smoothScrollTo(0, 0);
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                CommonUtils.showToast(getString(R.string.network_anomaly));
            }
        });
    }

    public void showReport(MonthlyReport report) {
        if (report != null) {
            reports = report.getList();
            // "#.00" always keeps two decimals, e.g. 1234.5 becomes "1234.50"; a null or
            // non-positive total shows "0".
            if (report.getTotalMileage() != null && report.getTotalMileage() > 0)
                totalMileageText.setText(((new DecimalFormat("#.00")).format(report.getTotalMileage()) + ""));
            else
                totalMileageText.setText("0");
            totalRunningTimeText.setText(report.getTotalRunningTime() == null ? "" : report.getTotalRunningTime());
            averageIdlePercentText.setText(report.getAverageIdlePercentage() == null ? "" : report.getAverageIdlePercentage());
            // 为左侧的总里程加图标
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_40_licheng);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ((TextView) findViewById(R.id.car_driver_count_tv)).setCompoundDrawables(drawable, null, null, null);

            // A fresh adapter is built for each report, which replaces the old list contents.
            reportAdapter = new ReportAdapter(this);
            mList.setAdapter(reportAdapter);
            reportTitleText.setText(year + "年" + month + "月报表");
            // 对比当前月份，如果加载的是当前月份，那么就把下个月箭头移除
            if (month >= (todayCalendar.get(Calendar.MONTH) + 1) && todayCalendar.get(Calendar.YEAR) == year) {
                next_week.setVisibility(View.GONE);
            } else
                next_week.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 单击事件
     */
    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.next_week:
                // From December, month is set to 0 and the year is increased, so ++month gives
                // January of the next year.
                if (month + 1 > 12) {
                    month = 0;
                    year++;
                }
                loadReport(carno, ++month, year);
                break;
            case R.id.last_week:
                // From January, month is set to 13 and the year is decreased, so --month gives
                // December of the previous year.
                if (month - 1 < 1) {
                    month = 13;
                    year--;
                }
                loadReport(carno, --month, year);
                break;
            case R.id.baobiao:
                // The picker's limits are today's year and 1-based month, not the month currently
                // shown.
                showMonthPicker(this, todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH) + 1);
                break;
            default:
                break;
        }
    }


    /**
     * 计算列表中工况里程的最大值
     */
    private void computeMaxWorkingMileage(MonthlyReport report) {
        // Starting from 0 means an empty or missing list gives a maximum of 0. The (int) cast
        // drops any fraction, e.g. 12.9 counts as 12.
        maxWorkingMileage = 0;
        if (report != null && report.getList() != null && report.getList().size() > 0)
            for (Report rt : report.getList())
                if (rt != null && !(TextUtils.isEmpty(rt.getWorkingmileage() + ""))) {
                    int mileage = (int) rt.getWorkingmileage();
                    if (maxWorkingMileage < mileage)
                        maxWorkingMileage = mileage;
                }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_oil_wear;
    }

    /**
     * 月份选择器
     */
    public void showMonthPicker(Context context, int optionDefaultYear, int optionDefaultMonth) {
        final Calendar c = Calendar.getInstance();
        LayoutInflater inflater = LayoutInflater.from(context);
        View mView = inflater.inflate(R.layout.layout_area_picker, null);
        final NumberPicker year = mView.findViewById(R.id.picker_province);
        ((TextView) mView.findViewById(R.id.tv_weekormon)).setText("月");//设置文字
        final NumberPicker month = mView.findViewById(R.id.picker_city);
        c.set(Calendar.YEAR, optionDefaultYear);
        c.set(Calendar.WEEK_OF_YEAR, optionDefaultMonth);
        int startYear = (int) 1970;
        // One slot per year from 1970 to optionDefaultYear, inclusive of both.
        yearValues = new String[optionDefaultYear - startYear + 1];
        int i = 0;
        for (int y = optionDefaultYear; y >= startYear; y--) {
            yearValues[i] = y + "";
            ++i;
        }
        year.setMinValue(0);
        year.setMaxValue(yearValues.length - 1);
        // Turning off wrapping stops the wheel at the newest and oldest entries instead of
        // cycling.
        year.setWrapSelectorWheel(false);
        year.setDisplayedValues(yearValues);
        monthValues = new String[optionDefaultMonth];
        i = 0;
        for (int m = optionDefaultMonth; m >= 1; m--) {
            monthValues[i] = m + "";
            ++i;
        }
        month.setMinValue(0);
        month.setMaxValue(monthValues.length - 1);
        month.setWrapSelectorWheel(false);
        month.setDisplayedValues(monthValues);
        // Once the year wheel comes to rest, the month list is rebuilt: a past year gets all 12
        // months, and the default year only goes up to optionDefaultMonth.
        year.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int i) {
                if (i == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    ((Activity) context).runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            monthValues = null;
                            // 如果滚到到的是本年份，那么就不显示后几个月份的数值
                            if (!yearValues[numberPicker.getValue()].equals(optionDefaultYear + "")) {
                                monthValues = new String[12];
                                int i = 0;
                                for (int m = 12; m >= 1; m--) {
                                    monthValues[i] = m + "";
                                    ++i;
                                }
                            } else {
                                monthValues = new String[optionDefaultMonth];
                                int i = 0;
                                for (int m = optionDefaultMonth; m >= 1; m--) {
                                    monthValues[i] = m + "";
                                    ++i;
                                }
                            }
                            // Clearing the old array before changing the range keeps the picker
                            // from indexing the shorter old array while it grows, e.g. from 5 to
                            // 12 entries.
                            month.setDisplayedValues(null);
                            month.setMaxValue(monthValues.length - 1);
                            month.setWrapSelectorWheel(false);
                            month.setDisplayedValues(monthValues);
                        }
                    }));
                }
            }
        });
        new AlertDialog.Builder(context)
                .setView(mView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The wheel's value is an index into the displayed strings, so this reads
                        // the chosen labels. They are parsed into the fields before loading so the
                        // title and arrow check use them.
                        String newMonth = month.getDisplayedValues()[month.getValue()];
                        String newYear = year.getDisplayedValues()[year.getValue()];
                        MileageActivity.this.month = Integer.parseInt(newMonth);
                        MileageActivity.this.year = Integer.parseInt(newYear);
                        loadReport(carno, newMonth, newYear);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
