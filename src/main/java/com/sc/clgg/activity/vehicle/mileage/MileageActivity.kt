/*
 * Shows a month's mileage for a fleet: a year-and-month picker or the first launch calls loadData,
 * which fetches totals, per-day and per-vehicle figures, fills three text views, hands the
 * vehicles to MileageAdapter and redraws a line chart of daily values. The shared fields
 * selectedCalendar, month, year and dateStr are set in onCreate and rewritten by the picker before
 * each load. Only one request is kept, and a new load cancels the previous one. Tapping a vehicle
 * row opens MileageDetailActivity with the shown date, month and year.
 */
package com.sc.clgg.activity.vehicle.mileage

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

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
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.MileageData
import com.sc.clgg.widget.MyMarkerView

import app.adapter.MileageAdapter
import app.login.BuryUtil
import app.net.ApiClient
import app.util.DateFormatUtils
import app.util.DateUtils
import app.util.Logger

import kotlinx.android.synthetic.main.activity_mileage.*

import java.util.Calendar
import java.util.Collections

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MileageActivity : BaseImmersionActivity() {

    companion object {
        /**
         * Truncates toward zero, so 3.0 gives "3" and 3.7 also gives "3"; used for the x-axis day
         * numbers.
         */
        class IntValueFormatter : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return "${value.toInt()}"
            }
        }

        /**
         * Drops only a trailing ".0": 12.0 gives "12", while 12.5 stays "12.5".
         */
        class TrimmedValueFormatter : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                if (value.toString().endsWith(".0"))
                    return "${value.toInt()}"
                return value.toString()
            }
        }
    }

    /**
     * Month currently shown; starts at now and is overwritten by the picker, then read for the
     * month's end date.
     */
    private val selectedCalendar: Calendar = Calendar.getInstance()
    /**
     * Lower bound passed to setRangDate; its value is set in initTimePickerView.
     */
    private val startCalendar: Calendar = Calendar.getInstance()
    /**
     * Upper bound of the picker range; left at the creation time, so later months cannot be
     * chosen.
     */
    private val endCalendar: Calendar = Calendar.getInstance()

    /**
     * Last enqueued call; loadData assigns it and cancels the one before, and onDestroy cancels
     * it.
     */
    private lateinit var request: Call<MileageData>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mileage)
        initTitle("")
        findViewById<LineChart>(R.id.chart).setNoDataText("")

        BuryUtil().buriedPointSave(59)

        // The date text is read when a row is tapped, so the detail screen gets whichever month is
        // shown at that moment.
        adapter = MileageAdapter(MileageAdapter.OnCarSelectListener { carNo, vehicleNo ->
            startActivity(Intent(this, MileageDetailActivity::class.java).putExtra("date", tv_date.text.toString()).putExtra("", vehicleNo)
                    .putExtra("carno", carNo).putExtra("month", month).putExtra("year",year))
        })

        recyclerview?.layoutManager = LinearLayoutManager(this)
        recyclerview?.adapter = adapter
        initTimePickerView()
        initListener()

        //两者保持一致，以便初始时默认显示当前日期
        month = DateUtils.getCurrentMonth()
        // With "01" appended this gives the first day of the month as yyyyMMdd.
        dateStr = DateFormatUtils.formatNow("yyyyMM")
        year = DateFormatUtils.formatNow("yyyy")
        tv_date.text = DateFormatUtils.formatCalendar(selectedCalendar, "yyyy-MM")
        maxDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        // Month is 1-based here, matching what the picker listener passes.
        loadData(dateStr + "01", DateFormatUtils.getMonthEndDate(DateUtils.getCurrentYear(), month))
    }

    /**
     * Calendar months are 0-based, so currentMonth - 1 is this month, and day 0 rolls back to the
     * last day of the previous month; the picker therefore offers only the previous and the
     * current month. The type array enables only the year and month wheels.
     */
    private fun initTimePickerView() {
        //设置可以选择的最大最小时间的
        startCalendar.set(DateUtils.getCurrentYear(), DateUtils.getCurrentMonth() - 1, 0)

        // Updates the shared fields in the same order as onCreate, then reloads; month is MONTH +
        // 1 to turn the 0-based field into 1-based.
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
                        selectedCalendar.setTime(date)
                        selectedCalendar.time
                        month =  selectedCalendar.get(Calendar.MONTH) + 1
                        maxDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                        dateStr = DateFormatUtils.formatCalendar(selectedCalendar, "yyyyMM")
                        year = DateFormatUtils.formatCalendar(selectedCalendar, "yyyy")
                        tv_date.text = DateFormatUtils.formatCalendar(selectedCalendar, "yyyy-MM")
                        loadData(dateStr + "01",  DateFormatUtils.getMonthEndDate(selectedCalendar.get(Calendar.YEAR), month))
                })
                .setType(booleanArrayOf(true, true, false, false, false, false))
                .setLabel("", "", "", "", "", "")
                .isCyclic(false)
                .setDividerColor(-0xbbbbbc)
                .setContentTextSize(21)
                .setDate(selectedCalendar)
                .setRangDate(startCalendar, endCalendar)
                .setTextColorCenter(ContextCompat.getColor(this, R.color.white))
                .setDecorView(null as ViewGroup?)
                .build()
        // Built once and reused on every tap of the date text.
        timePickerView = pvTime
    }

    private var timePickerView: TimePickerView? = null

    private fun initListener() {
        tv_date.setOnClickListener {
           // Safe call because the field stays null until initTimePickerView has run.
           timePickerView?.show()
        }
    }

    private fun loadData(startDate: String, endDate: String) {
        // Cancelling keeps a slower response for an earlier month from overwriting the newer one.
        if (::request.isInitialized) request.cancel()
        // Local shadows the field until the assignment after enqueue.
        val request = ApiClient().getMileageData(startDate, endDate)
        this.showLoading()
        request.enqueue(object : Callback<MileageData> {
            override fun onFailure(call: Call<MileageData>, throwable: Throwable) {
                // A cancelled call lands here; returning without hideLoading keeps the spinner
                // that the newer request has just shown.
                if (call.isCanceled) return
                hideLoading()
            }

            override fun onResponse(call: Call<MileageData>, response: Response<MileageData>) {
                // Loading is hidden for any response, but views change only on success with data;
                // otherwise the previous month stays on screen.
                hideLoading()
                val result = response.body()
                if (result?.success == true && result.data != null) {
                    findViewById<TextView>(R.id.tv_month_mileage)?.text = "${result.data?.allMileage}"
                    findViewById<TextView>(R.id.tv_day_mileage)?.text = "${result.data?.avgDayMileage}"
                    findViewById<TextView>(R.id.one_vehice_month_mileage)?.text = "${result.data?.avgCarMileage}"
                    var data: ArrayList<Float> = ArrayList<Float>()
                    // Each element is destructured, the first component is ignored, and mileages
                    // are kept in iteration order.
                    if (result.data!!.dayMileages != null) {
                        for ((_, mileages) in result.data!!.dayMileages!!) {
                            data.add(mileages)
                        }
                    } else {
                        Toast.makeText(this@MileageActivity, "您当月没有里程数据！", Toast
                                .LENGTH_SHORT).show()
                    }

                    var fillCount = 0
                    // Reads the month from the "yyyy-MM" text, which was set before loadData was
                    // called.
                    val days = tv_date.text.toString().run {
                        DateFormatUtils.getDaysInMonth(this)
                    }
                    // The loop runs fillCount + 1 times, so the list is padded to exactly days
                    // entries: 31 days with 20 values gives fillCount 10 and 11 zeros. If there
                    // are as many values as days or more, nothing is added.
                    fillCount = days - data.size - 1
                    if (fillCount >= 0) {
                        for (j in 0..fillCount) {
                            data.add(0f)
                        }

                    }
                    // When carMileages is null, the list from the previous month stays in the
                    // adapter.
                    if (result.data!!.carMileages != null) {
                        adapter?.setMileages(result.data!!.carMileages!!)
                    }
                    //图表数据最大值
                    var max: Float = 0.0f
                    if (!data.isEmpty()) {
                        val maxValue = Collections.max(data)
                        // Rounds the peak up to the next multiple of 100: 237.5 gives ceil(2.375)
                        // = 3, so 300; exactly 200 stays 200.
                        max = (Math.ceil((maxValue / 100.0f).toDouble()) * 100.0f).toFloat()
                    }
                    initChart(data,max)
                }
            }
        })
        this.request = request
    }

    var month: Int = 0

    var maxDay = 0
    /**
     * Runs after each successful load and reconfigures the axes, so the y maximum follows maxData.
     */
    private fun initChart(data: List<Float>,
                          maxData: Float) {
        Logger.error("${data.size}")
        findViewById<LineChart>(R.id.chart).setNoDataText("")
        findViewById<LineChart>(R.id.chart).setDrawGridBackground(false)
        findViewById<LineChart>(R.id.chart).description.isEnabled = false

        // enable touch gestures
        findViewById<LineChart>(R.id.chart).setTouchEnabled(true)
        // Dragging is the only way to pan, because all user scaling is disabled below and zoom is
        // set in setData.
        findViewById<LineChart>(R.id.chart).isDragEnabled = true

        findViewById<LineChart>(R.id.chart).setScaleEnabled(false)
        findViewById<LineChart>(R.id.chart).setPinchZoom(true)
        findViewById<LineChart>(R.id.chart).isScaleXEnabled = false
        findViewById<LineChart>(R.id.chart).isScaleYEnabled = false
        val marker = MyMarkerView(this, R.layout.custom_marker_view)
        marker.chartView = findViewById<LineChart>(R.id.chart)
        findViewById<LineChart>(R.id.chart).marker = marker
        val xAxis = findViewById<LineChart>(R.id.chart).xAxis
        xAxis.isEnabled = true
        xAxis.setCenterAxisLabels(false)
        xAxis.enableGridDashedLine(10f, 10f, 0f)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setTextColor(ColorTemplate.rgb(""))
        xAxis.setTextSize(8f)
        xAxis.setDrawGridLinesBehindData(false)
        xAxis.setGridColor(ColorTemplate.rgb(""))
        // Granularity 1 keeps labels on whole days; at most 16 labels are drawn.
        xAxis.setGranularity(1f)
        xAxis.setLabelCount(16)
        xAxis.valueFormatter = IntValueFormatter()
        xAxis.setGranularityEnabled(true)

        val leftAxis = findViewById<LineChart>(R.id.chart).axisLeft
        leftAxis.removeAllLimitLines()
        leftAxis.setAxisMinimum(0f)
        // Fixed maximum from loadData, so the top gridline is a round hundred.
        leftAxis.setAxisMaximum(maxData)
        leftAxis.setGranularityEnabled(false)
        leftAxis.setCenterAxisLabels(false)
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        leftAxis.setDrawZeroLine(false)
        leftAxis.setDrawLimitLinesBehindData(true)
        leftAxis.setDrawAxisLine(false)
        val rightAxis = findViewById<LineChart>(R.id.chart).axisRight
        rightAxis.isEnabled = false

        setData(data)
        // The x animation replays on every load, not only the first.
        findViewById<LineChart>(R.id.chart).animateX(1000)
        findViewById<LineChart>(R.id.chart).legend.form = Legend.LegendForm.NONE
    }

    var adapter: MileageAdapter? = null
    var dateStr: String = ""
    var year: String = ""
    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending response from touching views after the activity is destroyed.
        request.cancel()
    }

    private fun setData(data: List<Float>) {
        val values = java.util.ArrayList<Entry>()


        data.forEachIndexed{ index, element->
            run {
                // x is index + 1, so the first value is drawn at day 1.
                values.add(Entry(index + 1f, element, ContextCompat.getDrawable(this, R.drawable.bg_point)))
            }
        }
        // Zoom factor so that about 16 days fill the width: 31 values give 1.9375, and the rest is
        // reached by dragging.
        val mul = data.size / 16f
        // A factor of 0 is clamped to the minimum scale, which resets last month's zoom so the
        // next factor is not multiplied onto it.
        findViewById<LineChart>(R.id.chart).zoom(0f, 1f, 0f, 0f)
        findViewById<LineChart>(R.id.chart).zoom(mul, 1f, 0f, 0f)
        val set1: LineDataSet

        // Once a data set exists, only its values are replaced and its styling is kept; both
        // notify calls are needed for the chart to recompute.
        if (findViewById<LineChart>(R.id.chart).data != null &&
                findViewById<LineChart>(R.id.chart).data.getDataSetCount() > 0) {
            set1 = findViewById<LineChart>(R.id.chart).data.getDataSetByIndex(0) as LineDataSet
            set1.setValues(values)
            findViewById<LineChart>(R.id.chart).data.notifyDataChanged()
            findViewById<LineChart>(R.id.chart).notifyDataSetChanged()
        } else {
            // First load: builds and styles the single data set.
            set1 = LineDataSet(values, "")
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

            set1.valueFormatter = TrimmedValueFormatter()

            // set color of filled area
            if (Utils.getSDKInt() >= 18) {
                // drawables only supported on api level 18 and above
                val drawable = ContextCompat.getDrawable(this, R.drawable.fade_blue)
                // The fill drawable replaces a plain fill colour.
                set1.fillDrawable = drawable
            } else {
                set1.setFillColor(Color.parseColor(""))
            }

            val dataSets = java.util.ArrayList<ILineDataSet>()
            dataSets.add(set1)

            val data1 = LineData(dataSets)



            // Assigning data and invalidating draws the chart for the first time.
            findViewById<LineChart>(R.id.chart).data = data1
            findViewById<LineChart>(R.id.chart).invalidate()
        }

    }
}
