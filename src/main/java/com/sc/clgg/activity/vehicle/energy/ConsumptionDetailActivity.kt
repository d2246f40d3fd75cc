/*
 * Shows one vehicle's fuel consumption for one month: a total, a per-100 figure, a sortable list
 * of daily rows and a line chart of daily oil use. Extras from the launching intent pick the first
 * month and the request id, and the year-month picker reloads later months. loadData is the only
 * path to the network: its response fills the summary labels, then the adapter, then initChart.
 * initChart styles the axes and hands the values to setData, which reuses the chart's first data
 * set when one exists. Only one request is kept in the call field, and each new load or onDestroy
 * cancels it.
 */
package com.sc.clgg.activity.vehicle.energy

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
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
import app.adapter.ConsumptionDetailAdapter
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.ConsumptionDetailData
import app.net.ApiClient
import app.util.Logger
import app.util.DateFormatUtils.formatCalendar
import app.util.DateFormatUtils.getDaysInMonth
import app.util.DateFormatUtils.getMonthEndDate
import app.util.DateUtils.getCurrentMonth
import app.util.DateUtils.getCurrentYear
import app.util.NumberFormatUtils.formatMoney
import com.sc.clgg.widget.MyMarkerView
import kotlinx.android.synthetic.main.activity_consumption_detail.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date

/**
 * The month field is 1-based throughout: the picker stores Calendar.MONTH + 1 in it.
 */
class ConsumptionDetailActivity : BaseImmersionActivity() {
    private var mTimePickerView: TimePickerView? = null
    private var month: Int = 0
    private var dateStr: String? = null
    var vin: String? = ""
    var carno: String? = ""
    private val selectedCalendar = Calendar.getInstance()
    private val startCalendar = Calendar.getInstance()
    private val endCalendar = Calendar.getInstance()
    private var maxDay: Int = 0
    var adpter: ConsumptionDetailAdapter? = null
    private var year: String? = ""

    private var changeOil = false
    private var changeFuel = false
    var maximum = 0
    /**
     * Holds only the most recent request, so cancelling it stops a stale month from landing on the
     * screen.
     */
    private var call: Call<ConsumptionDetailData>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consumption_detail)
        // Both month reads use 0 when the extra is missing or the intent is null.
        month = intent?.getIntExtra("month", 0) ?: 0
        dateStr = intent?.getStringExtra("date")
        carno = intent.getStringExtra("")
        vin = intent.getStringExtra("carno")
        initTitle(vin)
        adpter = ConsumptionDetailAdapter()

        recyclerview?.layoutManager = LinearLayoutManager(this)
        recyclerview?.adapter = adpter

        month = intent?.getIntExtra("month", 0) ?: 0
        year = intent.getStringExtra("year")
        tv_date?.text = dateStr
        val id = intent.getStringExtra("")
        // The intent's "yyyy-MM" text becomes "yyyyMM01", the first day of the month, while
        // getMonthEndDate gives the month's last day. Nothing loads when the id extra is absent.
        if (id != null) loadData(dateStr?.replace("-","") + "01", getMonthEndDate(intent.getIntExtra("year",0),month),id)

        val cal = Calendar.getInstance()
        Logger.error(intent.getIntExtra("year",0).toString() +"\t\t" + intent.getIntExtra("month",0))
        // Day 0 rolls back one day. With a 1-based month of 3, Calendar month 3 is April, so the
        // date becomes the last day of March and maximum below is 31.
        cal.set(intent.getIntExtra("year",0), intent.getIntExtra("month",0), 0)

        maximum = cal.getActualMaximum(Calendar.DATE)

        initTimePickerView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling makes Retrofit call onFailure with isCanceled true, and that callback then
        // returns before touching any views.
        call?.cancel()
    }

    /**
     * Each header tap flips its own flag: the first tap sorts ascending with the up icon, and the
     * next sorts descending with the down icon. The two flags are independent, so the icon on the
     * other header is left as it was.
     */
    private fun initListener() {

        tv_date.setOnClickListener {
            mTimePickerView?.show()
        }

        tv_mileage.setOnClickListener {
            val drawable: Drawable?
            if (!changeFuel) {
                changeFuel = true
                drawable = ContextCompat.getDrawable(application, R.drawable.energy_ico_up)
                adpter?.sortByOilM100(true)
            } else {
                changeFuel = false
                drawable = ContextCompat.getDrawable(application, R.drawable.energy_ico_down)
                adpter?.sortByOilM100(false)
            }
            // setCompoundDrawables draws with the drawable's current bounds, so they must be set
            // first or the icon has zero size.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_mileage.setCompoundDrawables(null, null, drawable, null)
        }

        tv_total_consumption.setOnClickListener {
            val drawable: Drawable?
            if (!changeOil) {
                changeOil = true
                drawable = ContextCompat.getDrawable(application, R.drawable.energy_ico_up)
                adpter?.sortByOil(true)
            } else {
                changeOil = false
                drawable = ContextCompat.getDrawable(application, R.drawable.energy_ico_down)
                adpter?.sortByOil(false)
            }
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_total_consumption.setCompoundDrawables(null, null, drawable, null)
        }


    }

    private fun initTimePickerView() {
        // Day 0 makes this the last day of the month before the given month index, and it becomes
        // the earliest date the picker allows. endCalendar still holds the moment it was created,
        // so it is the latest date.
        startCalendar.set(getCurrentYear(), getCurrentMonth() - 1, 0)

        mTimePickerView = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) { //选中事件回调
                selectedCalendar.time = date
                val currDate = selectedCalendar.time
                month = selectedCalendar.get(Calendar.MONTH) + 1
                // This is the 1-based month number that getMonthEndDate expects below.
                maxDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                //获取当前选择月份天数
                dateStr = formatCalendar(selectedCalendar, "yyyyMM")
                tv_date.text = formatCalendar(selectedCalendar, "yyyy-MM")
                val id = intent.getStringExtra("")
                if (id != null) {
                    val date1 = dateStr + "01"
                    val maxDate = getMonthEndDate(selectedCalendar.get(Calendar.YEAR), month)
                    loadData(date1, maxDate, id)

                }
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
            .setDecorView(null)
            .build()
        //时间选择器
    }


    private fun loadData(date: String, maxDate: String, id: String) {

        // The earlier request is cancelled before the new one is stored, so a slow response for
        // the previous month cannot overwrite this one.
        call?.cancel()
        call = ApiClient().getConsumptionDetail(id, date, maxDate)
        showLoading()
        call?.enqueue(object : Callback<ConsumptionDetailData> {
            override fun onFailure(call: Call<ConsumptionDetailData>?, t: Throwable?) {
                // A cancelled call means a newer load already called showLoading, so hiding the
                // spinner here would hide the newer request's spinner.
                if (call?.isCanceled == true) return
                hideLoading()
            }

            override fun onResponse(
                call: Call<ConsumptionDetailData>?,
                response: Response<ConsumptionDetailData>?
            ) {
                hideLoading()
                // A missing body or data leaves the screen as it was, with the spinner already
                // hidden.
                val data = response?.body()?.data ?: return
                data.let {
                    tv_day_mileage?.text = formatMoney(data.totalFuel)
                    one_vehice_month_mileage?.text = formatMoney(data.hundredFuel)
                    val oils = arrayListOf<Float>()
                    // With no day rows, the summary labels are updated but the list and chart keep
                    // the previous month's contents.
                    if (data.dayDetails == null || data.dayDetails!!.size < 1) return
                    for(i in  0..(data.dayDetails!!.size - 1)){
                        oils.add(data.dayDetails!![i].oil.toFloat())
                    }


                    // The chart gets one point per day of the month, so missing days are padded
                    // with zeros. For a 31-day month with 20 rows, size is 10, and 0..10 adds 11
                    // zeros, giving 31 points. If there are already as many rows as days, the
                    // range is empty and nothing is added.
                    var size = getDaysInMonth(tv_date.text.toString()) - oils.size - 1
                    for (i in 0 ..size)
                        oils.add(0f)

                    adpter?.setData(data.dayDetails)
                    // The axis top is the largest value rounded up to the next hundred: 237 gives
                    // ceil(2.37) = 3, so the top is 300. An all-zero month gives a maximum of 0.
                    initChart(oils, (Math.ceil((Collections.max(oils) / 100f).toDouble()) * 100f).toFloat())

                }

            }
        })
    }

    /**
     * Axis styling is applied again on every load, and setData then either reuses or creates the
     * data set.
     */
    private fun initChart(list: List<Float>, max: Float) {

        Logger.error(list.size.toString() + "")
        chart.setNoDataText("")
        chart.setDrawGridBackground(false)
        chart.description.setEnabled(false)
        chart.setTouchEnabled(true)
        chart.setDragEnabled(true)
        chart.setScaleEnabled(false)
        chart.setPinchZoom(true)
        val mv = MyMarkerView(this, R.layout.custom_marker_view)
        mv.chartView = chart
        chart.marker = mv
        //chart设置自定义Marker
        val xAxis = chart.xAxis
        /** X轴 **/

        xAxis.setEnabled(true)
        xAxis.setGranularityEnabled(true)
        xAxis.setCenterAxisLabels(false)
        xAxis.enableGridDashedLine(10f, 10f, 0f)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)// 设置X轴的位置
        xAxis.setTextColor(ColorTemplate.rgb(""))
        xAxis.setTextSize(8f)
        xAxis.setDrawGridLinesBehindData(false)
        xAxis.setGridColor(ColorTemplate.rgb(""))
        xAxis.setGranularity(1f)
        // With granularity 1 and IntegerAxisFormatter, labels are whole day numbers, at most 16 of
        // them.
        xAxis.setLabelCount(16)
        xAxis.setValueFormatter(IntegerAxisFormatter())
        /** Y轴(左) **/
        val yLeft = chart.axisLeft
        yLeft.removeAllLimitLines()
        yLeft.setAxisMinimum(0F)
        // Fixing the range to 0..max keeps the y scale at the rounded hundred instead of the
        // chart's own fit.
        yLeft.setAxisMaximum(max)
        yLeft.setGranularityEnabled(false)
        yLeft.setCenterAxisLabels(false)
        yLeft.enableGridDashedLine(10f, 10f, 0f)
        yLeft.setDrawZeroLine(false)
        yLeft.setDrawLimitLinesBehindData(true)
        yLeft.setDrawAxisLine(false)

        /** Y轴(右) **/
        val yRight = chart.axisRight
        yRight.setEnabled(false)// 隐藏Y轴


        setData(list)

        chart.animateX(1000)

        val l = chart.legend
        l.setForm(Legend.LegendForm.NONE)

        val data = chart.data as LineData
        data.getDataSets()
    }


    /**
     * Whole values drop the decimal and others keep it: 5.0 gives "5" and 5.5 gives "5.5".
     */
    class DecimalAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return if (value.toString().endsWith(".0")) value.toInt().toString() else value.toString()
        }
    }

    /**
     * toInt truncates toward zero, so 3.7 is labelled "3".
     */
    class IntegerAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return value.toInt().toString() + ""
        }
    }

    private fun setData(list: List<Float>) {
        val values = ArrayList<Entry>()
        for (i in list.indices) {
            // x starts at 1, so each point's x equals its day of the month.
            val entry = Entry((i + 1).toFloat(), list[i],
                ContextCompat.getDrawable(this@ConsumptionDetailActivity,R.drawable.bg_point_green))
            values.add(entry)
        }

        // The horizontal zoom factor aims to show about 16 days at once: 31 points give about
        // 1.94, roughly half the month.
        val visibleXRange = list.size.toFloat() / 16

        // zoom multiplies the current scale, and the chart limits scale to its minimum. A factor
        // of 0 therefore resets to the unzoomed state, and the second call applies the factor from
        // there rather than on top of the previous month's zoom.
        chart.zoom(0f, 1f, 0f, 0f)
        chart.zoom(visibleXRange, 1f, 0f, 0f)


        var set1: Any? = chart.data
        // When a data set already exists, only its values are swapped. Both notify calls are
        // needed so the chart recomputes ranges before it redraws.
        if (set1 != null && chart.data.getDataSetCount() > 0) {
            set1 = chart.data.getDataSetByIndex(0)
            val dataSet = set1 as LineDataSet
            dataSet.setValues(values)
            this.chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            // create a dataset and give it a type
            set1 = LineDataSet(values, "")
            val dataSet = set1 as LineDataSet

            dataSet.setColor(ColorTemplate.rgb(""))
            dataSet.setCircleColor(ColorTemplate.rgb(""))
            dataSet.setDrawCircles(true)

            dataSet.setLineWidth(1f)
            dataSet.setCircleRadius(2.5f)

            dataSet.setDrawCircleHole(false)
            dataSet.setDrawValues(false)


            dataSet.setValueTextSize(9f)
            dataSet.setDrawFilled(true)
            dataSet.setFormLineWidth(1f)
            dataSet.setDrawIcons(false)
            dataSet.setFillAlpha(65)
            dataSet.setValueFormatter(DecimalAxisFormatter())

            // Drawable fills are used only from API 18 on, and older versions get a plain fill
            // color instead.
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                dataSet.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.fade_green))
            } else {
                dataSet.setFillColor(Color.parseColor(""))
            }

            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1)

            // create a data object with the datasets
            val lineData = LineData(dataSets)
            // set data
            chart.data = lineData
            chart.invalidate()

        }

    }

}
