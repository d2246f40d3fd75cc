/*
 * Shows one month of oil consumption figures. A year-month picker selects the month, and loadData
 * requests the range from its first day to the month end through ApiClient. The response fills two
 * total labels, the per-vehicle list in ConsumptionStatAdapter and a daily line chart. The daily
 * values are padded with zeros to the month's length, and the peak is rounded up to a hundred for
 * the y-axis. initChart then sizes and styles the chart, and setData either reuses the existing
 * dataset or creates it. Tapping a column header re-sorts the list, alternating direction, and
 * tapping a row opens ConsumptionDetailActivity for that vehicle and month.
 */
package com.sc.clgg.activity.vehicle.energy

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.sc.clgg.R
import app.adapter.ConsumptionStatAdapter
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.ConsumptionData
import app.net.ApiClient
import app.util.DateFormatUtils
import app.util.DateUtils
import app.util.Logger
import app.util.NumberFormatUtils
import app.util.ScreenUtils
import com.sc.clgg.widget.MyMarkerView

import com.github.mikephil.charting.utils.Utils

import kotlinx.android.synthetic.main.activity_consumption_statistical.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.Calendar
import java.util.Collections

/**
 * year, month, dateStr and maxDay describe the chosen month. They are set at startup and again in
 * the picker callback, and are read by the request, the chart code and the row click handler.
 */
class OldConsumptionStatisticalActivity : BaseImmersionActivity() {

    /**
     * year and month hold the selected month with month counted from 1. They feed getMonthEndDate
     * and the detail screen's extras.
     */
    private var year: Int = 0
    private var adapter: ConsumptionStatAdapter? = null
    private var month: Int = 0
    /**
     * Holds the month as yyyyMM. Appending "01" gives the start date of the request.
     */
    private var dateStr: String? = null
    /**
     * Holds the number of days in the chosen month, from getActualMaximum. initChart divides the
     * screen width by it, and that index is one of the highlighted chart points.
     */
    private var maxDay = 0  // 28、29、30、31

    /**
     * Holds only the most recent request, which is the one onDestroy cancels.
     */
    private var call: Call<ConsumptionData>? = null
    private var mTimePickerView: TimePickerView? = null
    /**
     * Each flag records the last sort direction for its column. While a flag is false, the next
     * tap sorts with true and sets it.
     */
    private var changeFuel = false
    private var changeOil = false
    /**
     * selectedCalendar starts at the current time and is the picker's initial date. startCalendar
     * and endCalendar bound the picker's range, and endCalendar is left at the current time.
     */
    val selectedCalendar = Calendar.getInstance()
    val startCalendar = Calendar.getInstance()
    val endCalendar = Calendar.getInstance()


    /**
     * Each header tap flips its own flag. The first tap passes true and shows the up icon, the
     * next passes false and shows the down icon, and so on.
     */
    private fun initListener() {
        tv_date.setOnClickListener {
            mTimePickerView?.show()
        }

        tv_mileage.setOnClickListener {
            val drawable: Drawable?
            //油量升序 降序
            if (!changeFuel) {
                changeFuel = true
                drawable = ContextCompat.getDrawable(application, R.drawable.energy_ico_up)
                adapter?.sortByFuelConsumption(true)
            } else {
                changeFuel = false
                drawable = ContextCompat.getDrawable(application, R.drawable.energy_ico_down)
                adapter?.sortByFuelConsumption(false)
            }
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size first.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_mileage.setCompoundDrawables(null, null, drawable, null)
        }

        tv_total_consumption.setOnClickListener {
            val drawable: Drawable?
            //总油耗升序 降序
            if (!changeOil) {
                changeOil = true
                drawable = ContextCompat.getDrawable(application, R.drawable.energy_ico_up)
                adapter?.sortByOil(true)
            } else {
                changeOil = false
                drawable = ContextCompat.getDrawable(application, R.drawable.energy_ico_down)
                adapter?.sortByOil(false)
            }
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_total_consumption.setCompoundDrawables(null, null, drawable, null)
        }
    }


    /**
     * Replaces call with a new request and shows the loading view. The response handler then
     * updates the labels, the list and the chart in that order.
     */
    private fun loadData(startDate: String, endDate: String) {
        call = ApiClient().getConsumption(startDate, endDate)
        showLoading()
        call?.enqueue(object : Callback<ConsumptionData> {
            // A failure only hides the loading view, so the previous month's figures stay on
            // screen.
            override fun onFailure(call: Call<ConsumptionData>?, t: Throwable?) {
                hideLoading()
            }

            override fun onResponse(
                call: Call<ConsumptionData>?,
                response: Response<ConsumptionData>?
            ) {
                hideLoading()
                if (response != null) {
                    val result = response.body()
                    if (result != null) {
                        // An unsuccessful result is ignored just like a missing body, leaving the
                        // old content unchanged.
                        if (!result.success)
                            return

                        var data = result.data
                        if (data != null) {
                            //总油量
                            tv_month_mileage?.text =
                                NumberFormatUtils.formatMoney(data.allOil.toDouble())
                            //油耗
                            one_vehice_month_mileage?.text =
                                NumberFormatUtils.formatMoney(data.fuelConsumption)
                            //统计图数据
                            var datas = ArrayList<Float>()
                            // Copies each day's oil value in the order the server sent it. A null
                            // or empty dayOil leaves datas empty, and the padding below then fills
                            // the whole month with zeros.
                            data.dayOil?.let {
                                if (it.isNotEmpty()) {
                                    for (i in 0..(it.size - 1)) {
                                        datas.add(it[i].oil.toFloat())
                                    }
                                }
                            }
                            //列表数据
                            adapter?.setOils(data.everyCarOil)

                            //每天都要补零
                            maxDay
                            // Pads the list to the days in the month shown in tv_date. For
                            // example, 31 days with 10 values gives the range 0..20, so 21 zeros
                            // are added. If there are already that many values, the range is empty
                            // and nothing is added.
                            for (i in 0..((DateFormatUtils.getDaysInMonth(tv_date.text.toString()) - datas.size - 1))) {
                                datas.add(0f)
                            }
                            // Rounds the peak up to the next hundred for the y-axis top. For
                            // example, 237.5 becomes ceil(2.375) × 100 = 300.
                            var maxNum = 0f
                            if (datas.isNotEmpty()) {
                                maxNum = (Math.ceil((Collections.max<Float>(datas) / 100).toDouble()) * 100)
                                    .toFloat()
                            }
                            // maxDay was set by the picker callback before this response was
                            // handled, so it matches the requested month.
                            initChart(datas, maxNum, maxDay)
                        }
                    }
                }
            }
        })
    }

    /**
     * Builds the picker with only year and month wheels shown.
     */
    private fun initTimePickerView() {
        //设置当前月
        startCalendar.set(DateUtils.getCurrentYear(), DateUtils.getCurrentMonth() - 1, 0)

        mTimePickerView =
            TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                //选中事件回调
                selectedCalendar.time = date
                year = selectedCalendar.get(Calendar.YEAR)
                month = selectedCalendar.get(Calendar.MONTH) + 1
                tv_date.text = DateFormatUtils.formatCalendar(selectedCalendar, "yyyy-MM")
                dateStr = DateFormatUtils.formatCalendar(selectedCalendar, "yyyyMM")
                loadData(
                    "$dateStr" + "01",
                    DateFormatUtils.getMonthEndDate(year, month)
                )
                // maxDay is updated after the request is enqueued. The response handler that reads
                // it runs in a later callback.
                maxDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            }).setType(booleanArrayOf(true, true, false, false, false, false))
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


    /**
     * The adapter must exist before it is attached to the RecyclerView. The picker is built before
     * the listeners that show it, and the first load covers the current month.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consumption_statistical)
        setTitleText("能耗统计")

        // A row tap passes the displayed yyyy-MM text, the vehicle's vin and carno, and the
        // selected month and year to the detail screen.
        adapter = ConsumptionStatAdapter(object : ConsumptionStatAdapter.StatClickListener {
            override fun onOilItemClick(vin: String, carno: String) {
                startActivity(
                    Intent(
                        this@OldConsumptionStatisticalActivity,
                        ConsumptionDetailActivity::class.java
                    )
                        .putExtra("date", tv_date?.text.toString())
                        .putExtra("vin", vin)
                        .putExtra("carno", carno)
                        .putExtra("month", month)
                        .putExtra("year", year)
                )
            }

        })
        recyclerview?.layoutManager = LinearLayoutManager(this)
        recyclerview?.adapter = adapter

        initTimePickerView()
        initListener()

        year = DateUtils.getCurrentYear()
        month = DateUtils.getCurrentMonth()
        dateStr = DateFormatUtils.formatNow("yyyyMM")
        tv_date?.text = DateFormatUtils.formatNow("yyyy-MM")

        // selectedCalendar still holds the current time here, so this is the current month's
        // length.
        maxDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // The empty no-data text keeps the chart blank until the first response arrives.
        chart.setNoDataText("")


        loadData(
            "$dateStr" + "01",
            DateFormatUtils.getMonthEndDate(DateUtils.getCurrentYear(), month)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending request when the screen is destroyed.
        call?.cancel()
    }


    /**
     * Sizes the chart in proportion to the number of points, then configures the axes, marker and
     * legend, and finally delegates the data to setData.
     */
    private fun initChart(
        datas: List<Float>,
        maxNum: Float,
        maxDay: Int? = 30
    ) {
        val layoutParams = chart.layoutParams
        val screenWidth = ScreenUtils.getScreenWidth(this)
        // Width uses integer division. For example, with a 1080 px screen, a 30 px margin, maxDay
        // 30 and 30 points, the width is 1050 / 30 × 30 = 1050. A single point gets three
        // day-widths of the full screen.
        if (datas.size == 1) {
            layoutParams.width = screenWidth / maxDay!! * 3
        } else {
            layoutParams.width =
                (screenWidth - ScreenUtils.dp2px(this, 10f)) / maxDay!! * datas.size
            ScreenUtils.dp2px(this, 10f)
        }

        Logger.error(
            "数组长度 = ${datas.size}   maximum = $maxNum " +
                    "  maxDay = $maxDay   width = ${layoutParams.width}"
        )

        chart.setNoDataText("")
        //设置背景网格
        chart.setDrawGridBackground(false)

        /** 描述 */
        val description: Description = chart.description
        description.setEnabled(false)

        //设置触摸
        chart.setTouchEnabled(true)
        chart.setDragEnabled(true)
        //缩放
        chart.setScaleEnabled(false)
        chart.setPinchZoom(true)

        // Attaches the marker view shown when a point is touched.
        val mv = MyMarkerView(this, R.layout.custom_marker_view)
        mv.setChartView(chart)
        chart.setMarker(mv)

        /** x 轴 */
        val xAxis: XAxis = chart.xAxis
        xAxis.setCenterAxisLabels(false)
        xAxis.enableGridDashedLine(10f, 10f, 0f)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setGranularityEnabled(false)

        /** 左竖轴 */
        val yAxis = chart.axisLeft
        yAxis.removeAllLimitLines()
        yAxis.setAxisMinimum(0f)
        // The axis runs from 0 to the rounded peak computed in loadData.
        yAxis.setAxisMaximum(maxNum)
        yAxis.setGranularityEnabled(false)
        yAxis.setCenterAxisLabels(false)
        yAxis.enableGridDashedLine(10f, 10f, 0f)

        yAxis.setDrawZeroLine(false)
        yAxis.setDrawLimitLinesBehindData(true)

        yAxis.setDrawAxisLine(false)

        /** 右竖轴 */
        val rightAxis = chart.axisRight
        rightAxis.setEnabled(false)

        // 设置数据
        setData(datas, maxDay)
        // setData must run before chart.data is read below, because the chart has no data until
        // the first call.
        chart.animateX(1000)

        /** 左下方折线样式 */
        val l: Legend = chart.legend
        l.setForm(Legend.LegendForm.NONE)

        val data = chart.data
        for (facePoints in data.getDataSets()) {
        }

        //第0、7、14、21天及maxDay对应节点的颜色
        var valueTextColors = ArrayList<Int>()
        // Builds datas.size + 1 colours. Indices 0, 7, 14, 21 and maxDay are grey and all others
        // are transparent, matching the points setData marks.
        for (j in 0..datas.size) {
            if (j in listOf(0, 7, 14, 21, maxDay)) {
                valueTextColors.add(Color.parseColor("#444444"))
            } else {
                valueTextColors.add(Color.TRANSPARENT)
            }
        }

        (chart.data as LineData).getDataSetByIndex(0).setValueTextColors(valueTextColors)

    }

    /**
     * Converts the values to entries with the day index as x. On later loads it updates the
     * chart's first dataset in place; on the first load it creates and styles a new one.
     */
    private fun setData(
        datas: List<Float>,
        maxDay: Int? = 30
    ) {
        val values = ArrayList<Entry>()
        val dd = ArrayList<Int>()
        for (i in datas.indices) {
            // Days 0, 7, 14, 21 and maxDay get the red point drawable, and every other entry has
            // none.
            if (i in listOf(0, 7, 14, 21, maxDay)) {
                values.add(
                    Entry(
                        i.toFloat(),
                        datas[i],
                        ContextCompat.getDrawable(this, R.drawable.bg_point_red)
                    )
                )
                dd.add(Color.parseColor("#444444"))
            } else {
                values.add(Entry(i.toFloat(), datas[i]))
                dd.add(Color.TRANSPARENT)
            }
        }

        // When the chart already has a dataset, only its values are replaced and both the data and
        // the chart are notified, so the styling set on the first load is kept.
        return if (chart.data != null && chart.data.getDataSetCount() > 0) {
            (chart.data.getDataSetByIndex(0) as LineDataSet).setValues(values)
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            // create a dataset and give it a type
            val set1: LineDataSet
            // Creates a black bezier line with filled circles and a filled area underneath. The
            // value labels are switched off.
            set1 = LineDataSet(values, "")
            set1.setDrawCircles(true)
            set1.setColor(Color.BLACK)
            set1.setCircleColor(Color.BLACK)
            set1.setLineWidth(1f)
            set1.setCircleRadius(3f)
            set1.setDrawCircleHole(false)
            set1.setDrawValues(false)
            set1.setValueTextSize(9f)
            set1.setDrawFilled(true)
            set1.setFormLineWidth(1f)
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER)
            set1.setFormSize(15f)
            // When Utils.getSDKInt() is 18 or more, the area under the line is filled with a drawable.
            // Otherwise it uses a flat translucent colour.
            if (Utils.getSDKInt() >= 18) {
                set1.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.fade_red))
            } else {
                set1.setFillColor(Color.parseColor("#80ed1437"))
            }

            val sets = ArrayList<ILineDataSet>()
            sets.add(set1)
            val data = LineData(sets)
            chart.setData(data)
        }
    }
}
