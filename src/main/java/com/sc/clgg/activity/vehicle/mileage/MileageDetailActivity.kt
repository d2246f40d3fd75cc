/*
 * Shows one vehicle's daily mileage for a month as a line chart and a list, both filled from one
 * server request. onCreate reads the plate, year, month and date from the intent, builds the list
 * adapter and calls loadData for that month; the picker callback calls loadData again for any
 * chosen month. loadData keeps only the newest request in the http field, and onDestroy cancels
 * it. On success it fills the totals, gives the day records to the adapter, pads the series with
 * zeros to the month's length and passes it to initChart, which sets up the axes and calls
 * setData.
 */
package com.sc.clgg.activity.vehicle.mileage

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.sc.clgg.R
import com.sc.clgg.adapter.StatisticalDetailAdapter
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.MileageDetailData
import app.net.ApiClient
import app.util.DateFormatUtils
import app.util.DateUtils
import app.util.Logger
import com.sc.clgg.widget.MyMarkerView
import java.util.Calendar
import java.util.Collections

class MileageDetailActivity : BaseImmersionActivity() {


    /**
     * Receives the day records from each successful response, so the list always reflects the
     * latest loaded month.
     */
    var adapter: StatisticalDetailAdapter? = null
    /**
     * Starts as the intent value; the picker callback overwrites it with a 1-based month
     * (Calendar.MONTH + 1).
     */
    private var month: Int = 0
    var maximum: Int = 0
    private var timePickerView: TimePickerView? = null
    private var dateStr = ""
    private var maxDay: Int = 0
    /**
     * Holds the most recent request. loadData assigns it and onCreate always calls loadData, so it
     * is set before onDestroy cancels it.
     */
    private lateinit var http: Call<MileageDetailData>
    private var year: String? = ""
    private val selectedCalendar = Calendar.getInstance()
    private val startCalendar = Calendar.getInstance()
    /**
     * Left at the current time, so the picker cannot go past the present month.
     */
    private val endCalendar = Calendar.getInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mileage_detail)
        setTitleText(intent.getStringExtra("carno"))

        month = intent.getIntExtra("month", 0)
        year = intent.getStringExtra("year")
        val date = intent.getStringExtra("date")
        // The "year" extra must be present and parse as an integer, or the activity throws here.
        adapter = StatisticalDetailAdapter(year!!.toInt(), month, intent.getStringExtra("carno"), intent.getStringExtra(""))
        findViewById<RecyclerView>(R.id.recyclerview)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview)?.adapter = adapter
        findViewById<TextView>(R.id.tv_date).text = date

        val calendar = Calendar.getInstance()
        Logger.error("$year\t\t$month")
        // Calendar months are 0-based and day 0 rolls back to the last day of the previous index,
        // so a 1-based month lands on that month's last day, e.g. set(2024, 2, 0) gives Feb 29 and
        // a maximum of 29.
        calendar.set(year!!.toInt(), month, 0)
        // 获取当月的天数·
        maximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) // 获取月份中的最大天数

        // The date text is turned into a yyyyMMdd start, e.g. "2024-03" becomes "20240301"; the
        // end date comes from the same year and month.
        loadData(date?.replace("-", "")+"01", DateFormatUtils.getMonthEndDate(year!!.toInt(), month), intent.getStringExtra("")?:"" )
        initTimePickerView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A cancelled call reaches onFailure, which returns early, so no UI work runs after
        // destruction.
        http.cancel()
    }


    /**
     * Runs after every successful load; axisMaximum is the rounded Y ceiling computed in loadData.
     */
    private fun initChart(it: List<Float>, axisMaximum: Float) {
        Logger.error(""+it.size)
        findViewById<LineChart>(R.id.chart).setDrawGridBackground(false)

        findViewById<LineChart>(R.id.chart).description.setEnabled(false)
        findViewById<LineChart>(R.id.chart).setTouchEnabled(true)

        findViewById<LineChart>(R.id.chart).setDragEnabled(true)
        findViewById<LineChart>(R.id.chart).setScaleEnabled(false)
        findViewById<LineChart>(R.id.chart).setPinchZoom(true)

        // The marker is bound to the chart so it can be drawn for the tapped entry.
        var mv: MarkerView = MyMarkerView(this, R.layout.custom_marker_view)
        mv.setChartView(findViewById<LineChart>(R.id.chart))
        findViewById<LineChart>(R.id.chart).setMarker(mv)

        val xAxis: XAxis = findViewById<LineChart>(R.id.chart).xAxis
        xAxis.setEnabled(true) // 启用X轴
        xAxis.setCenterAxisLabels(false)
        xAxis.enableGridDashedLine(10f, 10f, 0f)
        // 让X轴上的数字显示在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setTextColor(ColorTemplate.rgb(""))
        xAxis.setTextSize(8f)
        xAxis.setDrawGridLinesBehindData(false)
        xAxis.setGridColor(ColorTemplate.rgb(""))
        // Granularity 1 keeps the X labels on whole days, because entries sit at x = 1, 2, 3 and
        // so on.
        xAxis.setGranularity(1f)
        xAxis.setLabelCount(16)

        xAxis.setValueFormatter(IntegerAxisFormatter()) //x轴不显示小数

        xAxis.setGranularityEnabled(true)


        val leftAxis: YAxis = findViewById<LineChart>(R.id.chart).axisLeft

        leftAxis.removeAllLimitLines()
        leftAxis.setAxisMinimum(0f)
        leftAxis.setAxisMaximum(axisMaximum)//设置Y轴最大值
        leftAxis.setGranularityEnabled(false)
        leftAxis.setCenterAxisLabels(false)
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        leftAxis.setDrawZeroLine(false)
        leftAxis.setDrawLimitLinesBehindData(true)
        leftAxis.setDrawAxisLine(false)

        val rightAxis = findViewById<LineChart>(R.id.chart).axisRight
        rightAxis.setEnabled(false)//不显示Y轴右侧

        setData(it)

        findViewById<LineChart>(R.id.chart).animateX(1000)

        val legend: Legend = findViewById<LineChart>(R.id.chart).legend
        legend.setForm(Legend.LegendForm.NONE) // 不显示图例形状

        findViewById<LineChart>(R.id.chart).data.getDataSets()
    }

    /**
     * Truncates toward zero, e.g. 3.7 becomes "3".
     */
    internal class IntegerAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String = "${value.toInt()}"
    }

    /**
     * 去除小数后面多余的0
     */
    internal class TrimmedFloatAxisFormatter : ValueFormatter() {
        /**
         * For example, 12.0 becomes "12" and 12.5 stays "12.5".
         */
        override fun getFormattedValue(value: Float): String {
            return if (value.toString().endsWith(".0")) "${value.toInt()}" else "$value"
        }
    }

    private fun loadData(startTime:String, endTime:String, vin:String) {
        // Cancels any earlier month's request so a slower, older response cannot overwrite the
        // newer one.
        if (::http.isInitialized) http.cancel()

        val call = ApiClient().getMileageDetail(vin, startTime, endTime)
        showLoading()

        call.enqueue(object : Callback<MileageDetailData> {
            override fun onFailure(
                call: Call<MileageDetailData>,
                t: Throwable
            ) {
                // Returns without hiding the loader, because the cancel came from a newer load
                // that is still showing it.
                if (call.isCanceled) return
                hideLoading()
            }

            override fun onResponse(
                call: Call<MileageDetailData>,
                response: Response<MileageDetailData>
            ) {
                hideLoading()
                val body = response.body()
                // A null body or a failed response only hides the loader, and the chart and list
                // keep the previous month.
                if(body?.success==true){

                    findViewById<TextView>(R.id.tv_mileage)?.text = body.data?.intervalMileage?.toString()
                    findViewById<TextView>(R.id.tv_month_mileage)?.text =  body.data?.dailyMileage?.toString()
                    var dataList = ArrayList<Float>()

                    body.data?.dayDetails?.let {
                        val maxPosition: Int = it.size-1
                        for (i in 0..maxPosition) {
                            // Values are appended in server order; setData turns index i into x =
                            // i + 1, so the chart assumes the records are in day order.
                            dataList.add(it.get(i).dayMileage)
                        }

                        adapter?.dataList = it;
                    }

                    // 当月剩余天数补0
                    for(index in 0..(DateFormatUtils.getDaysInMonth(findViewById<TextView>(R.id.tv_date).text.toString())-dataList.size-1)){
                        dataList.add(0f)
                    }
                    // Rounds the peak up to the next multiple of 100, e.g. 237.5 → 2.375 → ceil 3
                    // → 300; if every value is zero, the ceiling is 0.
                    val axisMaximum = (Math.ceil((Collections.max(dataList) / 100f).toDouble()) * 100f).toFloat()
                    initChart(dataList, axisMaximum)

                }
            }
        })
        // Stored after enqueue so the next loadData or onDestroy can cancel it.
        this@MileageDetailActivity.http = call
    }

    /**
     * Maps each value to an entry at x = index + 1 with the point drawable as its icon.
     */
    private fun setData(visitValues: List<Float>) {
        val values = ArrayList<Entry>()
        visitValues.forEachIndexed { index, s ->
            values.add(Entry(index+1f, s, ContextCompat.getDrawable(this, R.drawable.bg_point)))
        }
        val xMax = 16
        val size: Float = visitValues.size.toFloat()/xMax.toFloat()
        findViewById<LineChart>(R.id.chart).zoom(0f, 1f, 0f, 0f) // 设置缩放参数为默认值
        // Scales X by points / 16, e.g. 31 / 16 = 1.9375, so about 16 days fill the width and the
        // rest is reached by dragging, which initChart enables.
        findViewById<LineChart>(R.id.chart).zoom(size, 1f, 0f, 0f) // 设置缩放参数，聚焦于第一个点

        // On later loads the existing styled data set is reused, and only its values are replaced
        // before the chart is notified.
        if(findViewById<LineChart>(R.id.chart).data!=null&&findViewById<LineChart>(R.id.chart).data.getDataSetCount()>0){
            val set1 = findViewById<LineChart>(R.id.chart).data.getDataSetByIndex(0) as LineDataSet
            set1.setValues(values)
            findViewById<LineChart>(R.id.chart).data.notifyDataChanged()
            findViewById<LineChart>(R.id.chart).notifyDataSetChanged()
        }else{ // 创建折线数据对象
            // The first load builds and styles the single data set that later loads reuse.
            val set1 = LineDataSet(values, "")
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
            set1.setValueFormatter(TrimmedFloatAxisFormatter())

            // On API 18 and above the area under the line is filled with a drawable; older levels
            // get a plain fill colour.
            if (Utils.getSDKInt() >= 18) {
                set1.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.fade_blue))
            } else {
                set1.setFillColor(Color.parseColor(""))
            }
            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1)
            val data = LineData(dataSets)
            findViewById<LineChart>(R.id.chart).data = data
            findViewById<LineChart>(R.id.chart).invalidate()
        }
    }

    private fun initTimePickerView() {

        // Sets the picker's lower bound in the current year; day 0 rolls the calendar back to the
        // last day before the given month index.
        startCalendar[DateUtils.getCurrentYear(), (DateUtils.getCurrentMonth()-1)] = 0
        // Each confirmed pick updates the month, the date text and the stored strings, then
        // reloads that month.
        timePickerView = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            selectedCalendar.time = date
            selectedCalendar.time
            month = selectedCalendar[Calendar.MONTH] + 1
            maxDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) // 获取月份中的最大天数
            // The "yyyyMM" string plus "01" forms the start date, e.g. "20240501".
            dateStr = DateFormatUtils.formatCalendar(selectedCalendar, "yyyyMM")
            findViewById<TextView>(R.id.tv_date).text = DateFormatUtils.formatCalendar(selectedCalendar, "yyyy-MM")
            // The same extra as in onCreate is used as the vehicle identifier, with a null value
            // passed on as an empty string.
            loadData(dateStr+"01", DateFormatUtils.getMonthEndDate(selectedCalendar[Calendar.YEAR], month), intent.getStringExtra("")?:"" )
        })
            .setType(booleanArrayOf(true, true, false, false, false, false)) // 显示类型(年,月,日,时,分,秒)
            .setLabel("", "", "", "", "", "") // 滚轮显示类型的文字
            .isCyclic(false) // 是否循环滚动
            .setDividerColor(-12303292)
            .setContentTextSize(21)
            .setDate(selectedCalendar) // 当前日期
            .setRangDate(startCalendar, endCalendar) // 选择日期范围
            .setTextColorCenter(ContextCompat.getColor(this, R.color.white))
            .setDecorView(null as ViewGroup?)
            .build()
    }

    private fun initListener() {
        // Tapping the shown month opens the picker, whose callback starts the next load.
        findViewById<TextView>(R.id.tv_date).setOnClickListener {
            timePickerView?.show()//弹出选择器
        }
    }
}
