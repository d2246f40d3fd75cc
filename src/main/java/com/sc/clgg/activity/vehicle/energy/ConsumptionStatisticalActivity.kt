/*
 * Shows one month of fuel statistics: two monthly totals, a list of figures per vehicle held by
 * the adapter, and a line chart with one point per day. onCreate sets up the list, the month
 * picker and the sort listeners, starts on the current month, and calls loadData. Picking a month
 * updates year, month, dateStr and maxDay, then loads that month again. Each load cancels the
 * request still running. The response callback fills the adapter and rebuilds the chart from an
 * array of maxDay entries, so maxDay must hold the shown month's length when the response arrives.
 */
package com.sc.clgg.activity.vehicle.energy

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.Utils
import com.sc.clgg.R
import app.adapter.ConsumptionStatAdapter
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.ConsumptionData
import com.sc.clgg.widget.MyMarkerView
import app.util.DateFormatUtils
import app.util.NumberFormatUtils
import app.util.DateUtils
import app.net.ApiClient
import app.login.BuryUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * 油耗统计
 */
class ConsumptionStatisticalActivity : BaseImmersionActivity() {

    /**
     * Holds the per-vehicle rows; the sort taps and each response's list of vehicles go through
     * it.
     */
    private var adapter: ConsumptionStatAdapter? = null

    /**
     * Selected month as "yyyyMM"; loadData gets it with "01" appended as the first day of the
     * month.
     */
    private var dateStr: String? = null
    private var year = 0
    /**
     * One-based month, as the picker stores Calendar.MONTH + 1; it is passed to the month-end
     * helper and to the detail screen.
     */
    private var month = 0
    /**
     * Day count of the selected month; it sets the length of the daily chart array, so a day of
     * the month maps to index day - 1.
     */
    private var maxDay = 0

    /**
     * The request in flight, kept so a newer load or onDestroy can cancel it.
     */
    private var call: Call<ConsumptionData>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consumption_statistical)
        setTitleText("")
        BuryUtil().buriedPointSave(60)
        // A tapped row opens the detail screen with that vehicle's id and plate plus the selected
        // year and month.
        adapter = ConsumptionStatAdapter(object : ConsumptionStatAdapter.StatClickListener {
            override fun onOilItemClick(carid: String, carno: String) {
                // The date extra is the text shown in tv_date, in "yyyy-MM" form, not dateStr.
                startActivity(Intent(this@ConsumptionStatisticalActivity, ConsumptionDetailActivity::class.java)
                        .putExtra("date", findViewById<TextView>(R.id.tv_date)?.text.toString())
                        .putExtra("", carid)
                        .putExtra("carno", carno)
                        .putExtra("month", month)
                        .putExtra("year", year)
                )
            }
        })
        findViewById<RecyclerView>(R.id.recyclerview)?.let {
            it.layoutManager = LinearLayoutManager(this)
        }
        findViewById<RecyclerView>(R.id.recyclerview)?.let {
            it.adapter = adapter
        }
        initTimePickerView()
        initListener()
        // The starting month comes from the current date, matching selectedCalendar, which also
        // starts at now; so maxDay below is the current month's length.
        year = DateUtils.getCurrentYear()
        month = DateUtils.getCurrentMonth()
        dateStr = DateFormatUtils.formatNow("yyyyMM")
        findViewById<TextView>(R.id.tv_date)?.let {
            it.text = DateFormatUtils.formatNow("yyyy-MM")
        }
        maxDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        initChartSetting()
        // The first request spans the first to the last day of the current month.
        loadData(dateStr + "01", DateFormatUtils.getMonthEndDate(DateUtils.getCurrentYear(), month))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops a late response from updating this screen; onFailure returns early for
        // cancelled calls.
        call?.cancel()
    }

    /**
     * Sort toggles: when false, the next tap passes true to the adapter and shows the up arrow;
     * the tap after that passes false and shows the down arrow.
     */
    private var changeFuel = false
    private var changeOil = false

    private fun initListener() {
        findViewById<TextView>(R.id.tv_date).setOnClickListener {
            timePickerView?.let {
                it.show()
            }
        }
        findViewById<TextView>(R.id.tv_mileage).setOnClickListener {
            val drawable = if (!changeFuel) {
                changeFuel = true
                val drawable = ContextCompat.getDrawable(application, R.drawable.energy_ico_up)
                adapter?.let {
                    it.sortByFuelConsumption(true)
                }
                drawable
            } else {
                changeFuel = false
                val drawable = ContextCompat.getDrawable(application, R.drawable.energy_ico_down)
                adapter?.let {
                    it.sortByFuelConsumption(false)
                }
                drawable
            }
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set
            // first from its minimum size, or the icon would not appear.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
            findViewById<TextView>(R.id.tv_mileage)
                    .setCompoundDrawables(null, null, drawable, null);
        }
        findViewById<TextView>(R.id.tv_total_consumption).setOnClickListener {
            val drawable = if (!changeOil) {
                changeOil = true
                val drawable = ContextCompat.getDrawable(application, R.drawable.energy_ico_up)
                adapter?.let {
                    it.sortByOil(true)
                }
                drawable
            } else {
                changeOil = false
                val drawable = ContextCompat.getDrawable(application, R.drawable.energy_ico_down)
                adapter?.let {
                    it.sortByOil(false)
                }
                drawable
            }
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
            findViewById<TextView>(R.id.tv_total_consumption)
                    .setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Shared between the picker's initial date, onTimeSelect and the maxDay calculation; it starts
     * at the current time.
     */
    private val selectedCalendar = Calendar.getInstance()

    private var timePickerView: TimePickerView? = null
    private fun initTimePickerView() {
        //时间选择器
        val startCalendar = Calendar.getInstance()
        // Day 0 rolls back to the last day of the previous month. With getCurrentMonth one-based,
        // as the -1 implies, the earliest selectable month is the previous one, and endCalendar
        // (now) caps the range at the current month.
        startCalendar.set(DateUtils.getCurrentYear(), DateUtils.getCurrentMonth() - 1, 0)
        val endCalendar = Calendar.getInstance()
        timePickerView = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                // The picker shows only year and month (see setType), so only YEAR and MONTH are
                // read from the chosen date.
                selectedCalendar.time = date
                year = selectedCalendar.get(Calendar.YEAR)
                month = selectedCalendar.get(Calendar.MONTH) + 1
                findViewById<TextView>(R.id.tv_date).let {
                    it.text = DateFormatUtils.formatCalendar(selectedCalendar, "yyyy-MM")
                }
                dateStr = DateFormatUtils.formatCalendar(selectedCalendar, "yyyyMM")
                // maxDay is set just after this call; the response is handled later, so the daily
                // array uses the new month's length.
                loadData(dateStr + "01", DateFormatUtils.getMonthEndDate(year, month))
                maxDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            }
        })
                .setType(booleanArrayOf(true, true, false, false, false, false))
                .setLabel("", "", "", "", "", "")
                .isCyclic(false)
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(21)
                .setDate(selectedCalendar)
                .setRangDate(startCalendar, endCalendar)
                .setTextColorCenter(ContextCompat.getColor(this, R.color.white))
                .setDecorView(null as ViewGroup?)
                .build()
    }

    private fun loadData(date: String, endDate: String) {
        // Cancelling first keeps an older month's response from overwriting the newer one; that
        // cancelled call's onFailure skips dismissProgress, and the newer call dismisses it.
        call?.cancel()
        call = ApiClient().getConsumptionStatistics(date, endDate)
        showProgress()
        call?.let {
            it.enqueue(object : Callback<ConsumptionData> {
                override fun onFailure(call: Call<ConsumptionData>?, t: Throwable?) {
                    if (call?.isCanceled == true) return
                    dismissProgress()
                }

                override fun onResponse(call: Call<ConsumptionData>?, response: Response<ConsumptionData>?) {
                    // Progress is dismissed for every response, before checking the success flag.
                    dismissProgress()
                    response?.let {
                        it.body()?.let { body ->
                            if (!body.success) return
                            body.data?.let { consumption ->
                                findViewById<TextView>(R.id.tv_month_mileage)?.let {
                                    it.text = NumberFormatUtils.formatMoney(consumption.allOil)
                                }
                                findViewById<TextView>(R.id.one_vehice_month_mileage)?.let {
                                    it.text = NumberFormatUtils.formatMoney(consumption.fuelConsumption)
                                }

                                // Every day starts at 0, so days missing from dayOil plot as 0.
                                val days = FloatArray(maxDay)
                                for (i in 0 until maxDay) {
                                    days[i] = 0.0f
                                }
                                // Largest daily value, used only to scale the left axis.
                                var max = 0.0f
                                consumption.dayOil?.let { dayOil ->
                                    if (dayOil.isNotEmpty()) {
                                        for (i in 0..dayOil.size - 1) {
                                            val oil = dayOil[i].oil.toFloat()
                                            if (max < oil) {
                                                max = oil
                                            }
                                            // The last two characters of the day string are the
                                            // day of the month: "07" drops the leading zero and
                                            // lands at index 6, and "15" lands at index 14.
                                            val dayText = dayOil[i].day!!
                                            val day = dayText.substring(dayText.length - 2)
                                            if (day.startsWith("0")) {
                                                days[day.substring(1).toInt() - 1] = oil
                                            } else {
                                                days[day.toInt() - 1] = oil
                                            }
                                        }
                                    }
                                }
                                adapter?.let {
                                    it.setOils(consumption.everyCarOil)
                                }
                                // Dividing by 0.8 puts the highest point at 80% of the axis
                                // height: a peak of 40 gives an axis maximum of 50. The array is
                                // empty only when maxDay is 0.
                                initChart(days, if (days.isEmpty()) 0f else max / 0.8f, maxDay)
                            }
                        }
                    }
                }

            })
        }
    }

    /**
     * Applies the chart's interaction and marker settings; initChart calls it again on every load.
     */
    private fun initChartSetting() {
        findViewById<LineChart>(R.id.chart).setNoDataText("")
        findViewById<LineChart>(R.id.chart).setDrawGridBackground(false)
        findViewById<LineChart>(R.id.chart).getDescription().setEnabled(false)

        // 设置是否可以触摸
        findViewById<LineChart>(R.id.chart).setTouchEnabled(true)
        // 是否可以拖拽
        findViewById<LineChart>(R.id.chart).setDragEnabled(true)
        //是否可以缩放，x和y轴
        findViewById<LineChart>(R.id.chart).setScaleEnabled(false)
        //是否可以捏撑放大缩小
        findViewById<LineChart>(R.id.chart).setPinchZoom(true)
        findViewById<LineChart>(R.id.chart).setScaleXEnabled(false)
        findViewById<LineChart>(R.id.chart).setScaleYEnabled(false)
        // Marker view shown for a touched point, bound to this chart.
        val mv = MyMarkerView(this, R.layout.custom_marker_view)

        mv.setChartView(findViewById<LineChart>(R.id.chart))
        findViewById<LineChart>(R.id.chart).setMarker(mv)
    }

    /**
     * Turns the daily array into chart entries and either updates the existing data set or creates
     * and styles a new one.
     */
    private fun setData(values: FloatArray, count: Int? = 30) {

        val chartValues = ArrayList<Entry>()
        for (it in values) {
            // x is the entry's position plus one, so day N is plotted at x = N.
            chartValues.add(Entry((chartValues.size + 1).toFloat(), it, ContextCompat.getDrawable(this, R.drawable.bg_point_green)));
        }

        // About 16 days fit the view: with 31 days the scale becomes 31 / 16 ≈ 1.94, and the rest
        // is reached by dragging.
        val moveX = values.size / 16f;
        // The zoom calls multiply the current scale. The chart clamps this first call to its
        // minimum scale, so the second call sets a fresh value instead of compounding across
        // loads.
        findViewById<LineChart>(R.id.chart).zoom(0f, 1f, 0f, 0f);
        findViewById<LineChart>(R.id.chart).zoom(moveX, 1f, 0f, 0f);

        var set1: LineDataSet

        // Later loads replace the values in the first data set and notify the chart; the first
        // load creates and styles that data set.
        if (findViewById<LineChart>(R.id.chart).getData() != null && findViewById<LineChart>(R.id.chart).getData().getDataSetCount() > 0) {
            set1 = findViewById<LineChart>(R.id.chart).getData().getDataSetByIndex(0) as LineDataSet
            set1.setValues(chartValues)
            findViewById<LineChart>(R.id.chart).getData().notifyDataChanged()
            findViewById<LineChart>(R.id.chart).notifyDataSetChanged()
        } else {
            set1 = LineDataSet(chartValues, "")
            set1.setColor(ColorTemplate.rgb(""))
            set1.setCircleColor(ColorTemplate.rgb(""))
            set1.setDrawCircles(true)
            set1.setLineWidth(1f)
            set1.setCircleRadius(2.5f)
            set1.setDrawCircleHole(false)
            set1.setDrawValues(false)
            set1.setValueTextSize(9f)
            set1.setDrawFilled(true)
            set1.setFormLineWidth(1f)
            set1.setDrawIcons(false)
            set1.setFillAlpha(65)
            set1.setValueFormatter(FloatAxisFormatter())
            // On API 18 and above the area under the line is filled from a drawable; below that a
            // plain fill color is used.
            if (Utils.getSDKInt() >= 18) {
                set1.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.fade_green))
            } else {
                set1.setFillColor(Color.parseColor(""))
            }
            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1)
            val lineData = LineData(dataSets)

            (findViewById<LineChart>(R.id.chart)).setData(lineData)
            findViewById<LineChart>(R.id.chart).invalidate()
        }

    }

    /**
     * Sets up both axes for each load, then sets the data and animates the line along x over 1000
     * ms.
     */
    private fun initChart(values: FloatArray, leftMax: Float, count: Int? = 30) {
        initChartSetting()
        val xAxis = findViewById<LineChart>(R.id.chart).getXAxis()
        xAxis.setEnabled(true)
        xAxis.setGranularityEnabled(true)
        xAxis.setCenterAxisLabels(false)
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setTextColor(ColorTemplate.rgb(""))
        xAxis.setTextSize(8f)
        xAxis.setDrawGridLinesBehindData(false)
        xAxis.setGridColor(ColorTemplate.rgb(""))
        // Granularity 1 keeps x labels on whole days, and IntegerAxisFormatter prints each as a
        // day number.
        xAxis.setGranularity(1f)
        xAxis.setLabelCount(16)
        xAxis.setValueFormatter(IntegerAxisFormatter())

        val leftAxis = findViewById<LineChart>(R.id.chart).getAxisLeft()
        leftAxis.removeAllLimitLines()
        leftAxis.setAxisMinimum(0f)
        // The axis runs from 0 up to the scaled maximum computed in loadData.
        leftAxis.setAxisMaximum(leftMax)
        leftAxis.setGranularityEnabled(false)
        leftAxis.setCenterAxisLabels(false)
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false)
        leftAxis.setDrawLimitLinesBehindData(true)
        leftAxis.setDrawAxisLine(false)

        val right_Axis = findViewById<LineChart>(R.id.chart).getAxisRight()
        //隐藏右侧y轴
        right_Axis.setEnabled(false)
        setData(values, count)
        findViewById<LineChart>(R.id.chart).animateX(1000)
        findViewById<LineChart>(R.id.chart).getLegend().setForm(Legend.LegendForm.NONE)
    }

    /**
     * Prints the x value as an integer, truncating any fraction: 5.0 prints "5".
     */
    class IntegerAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return value.toInt().toString() + ""
        }
    }

    /**
     * Drops a trailing ".0" and keeps other decimals: 12.0 prints "12" and 12.5 prints "12.5".
     */
    class FloatAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return if (value.toString().endsWith(".0")) {
                value.toInt().toString()
            } else {
                value.toString()
            }
        }
    }
}
