package com.sc.clgg.activity.vehicle.mileage

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import b.j.d.d_2
import com.github.mikephil.charting.charts.LineChart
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
import e.b.a.c.b_2
import e.b.a.e.g_2
import e.b.a.g.c_2
import e.k.a.a.d.e_2
import e.k.a.a.d.i_2
import e.k.a.a.d.j_2
import e.k.a.a.e.n_2
import e.k.a.a.e.o_2
import e.k.a.a.g.l_2
import e.k.a.a.i.b.f_2
import e.k.a.a.o.a_2
import e.k.a.a.o.k_2
import java.util.Calendar
import java.util.Collections
import p.r_2

class MileageDetailActivity : BaseImmersionActivity() {


    var adapter: StatisticalDetailAdapter? = null
    private var month: Int = 0
    var maximum: Int = 0
    private var timePickerView: c_2? = null
    private var dateStr = ""
    private var maxDay: Int = 0
    private lateinit var http: p.b_2<MileageDetailData>
    private var year: String? = ""
    private val selectedCalendar = Calendar.getInstance()
    private val startCalendar = Calendar.getInstance()
    private val endCalendar = Calendar.getInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mileage_detail)
        setTitleText(intent.getStringExtra("carno"))

        month = intent.getIntExtra("month", 0)
        year = intent.getStringExtra("year")
        val date = intent.getStringExtra("date")
        adapter = StatisticalDetailAdapter(year!!.toInt(), month, intent.getStringExtra("carno"), intent.getStringExtra(""))
        findViewById<RecyclerView>(R.id.recyclerview)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview)?.adapter = adapter
        findViewById<TextView>(R.id.tv_date).text = date

        val calendar = Calendar.getInstance()
        Logger.error("$year\t\t$month")
        calendar.set(year!!.toInt(), month, 0)
        // 获取当月的天数·
        maximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) // 获取月份中的最大天数

        loadData(date?.replace("-", "")+"01", DateFormatUtils.getMonthEndDate(DateUtils.getCurrentYear(), month), intent.getStringExtra("")?:"" )
        initTimePickerView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        http.cancel()
    }


    private fun initChart(it: List<Float>, axisMaximum: Float) {
        Logger.error(""+it.size)
        findViewById<LineChart>(R.id.chart).setDrawGridBackground(false)

        findViewById<LineChart>(R.id.chart).description.a(false)
        findViewById<LineChart>(R.id.chart).setTouchEnabled(true)

        findViewById<LineChart>(R.id.chart).setDragEnabled(true)
        findViewById<LineChart>(R.id.chart).setScaleEnabled(false)
        findViewById<LineChart>(R.id.chart).setPinchZoom(true)

        var mv: MarkerView = MyMarkerView(this, R.layout.custom_marker_view)
        mv.setChartView(findViewById<LineChart>(R.id.chart))
        findViewById<LineChart>(R.id.chart).setMarker(mv)

        val xAxis: i_2 = findViewById<LineChart>(R.id.chart).xAxis
        xAxis.a(true) // 启用X轴
        xAxis.d(false)
        xAxis.b(10f, 10f, 0f)
        // 让X轴上的数字显示在底部
        xAxis.a(i_2.a_2.BOTTOM)
        xAxis.a(a_2.a(""))
        xAxis.a(8f)
        xAxis.h(false)
        xAxis.c(a_2.a(""))
        xAxis.d(1f)
        xAxis.e(16)

        xAxis.a(IntegerAxisFormatter()) //x轴不显示小数

        xAxis.f(true)


        val leftAxis: j_2 = findViewById<LineChart>(R.id.chart).axisLeft

        leftAxis.J()
        leftAxis.h(0f)
        leftAxis.f(axisMaximum)//设置Y轴最大值
        leftAxis.f(false)
        leftAxis.d(false)
        leftAxis.b(10f, 10f, 0f)
        leftAxis.j(false)
        leftAxis.g(true)
        leftAxis.c(false)

        val rightAxis = findViewById<LineChart>(R.id.chart).axisRight
        rightAxis.a(false)//不显示Y轴右侧

        setData(it)

        findViewById<LineChart>(R.id.chart).a(1000)

        val legend: e_2 = findViewById<LineChart>(R.id.chart).legend
        legend.a(e_2.c_2.NONE) // 不显示图例形状

        findViewById<LineChart>(R.id.chart).data.f()
    }

    internal class IntegerAxisFormatter : l_2() {
        override fun a(value: Float): String = "${value.toInt()}"
    }

    /**
     * 去除小数后面多余的0
     */
    internal class TrimmedFloatAxisFormatter : l_2() {
        override fun a(value: Float): String {
            return if (value.toString().endsWith(".0")) "${value.toInt()}" else "$value"
        }
    }

    private fun loadData(startTime:String, endTime:String, vin:String) {

        val call = ApiClient().getMileageDetail(vin, startTime, endTime)
        showLoading()

        call.a(object : p.d_2<MileageDetailData> {
            override fun onFailure(
                call: p.b_2<MileageDetailData>,
                t: Throwable
            ) {
                hideLoading()
            }

            override fun onResponse(
                call: p.b_2<MileageDetailData>,
                response: r_2<MileageDetailData>
            ) {
                hideLoading()
                val body = response.a()
                if(body?.success==true){

                    findViewById<TextView>(R.id.tv_mileage)?.text = body.data?.intervalMileage?.toString()
                    findViewById<TextView>(R.id.tv_month_mileage)?.text =  body.data?.dailyMileage?.toString()
                    var dataList = ArrayList<Float>()

                    body.data?.dayDetails?.let {
                        val maxPosition: Int = it.size-1
                        for (i in 0..maxPosition) {
                            dataList.add(it.get(i).dayMileage)
                        }

                        adapter?.dataList = it;
                    }

                    // 当月剩余天数补0
                    for(index in 0..(DateFormatUtils.getDaysInMonth(findViewById<TextView>(R.id.tv_date).text.toString())-dataList.size-1)){
                        dataList.add(0f)
                    }
                    val axisMaximum = (Math.ceil((Collections.max(dataList) / 100f).toDouble()) * 100f).toFloat()
                    initChart(dataList, axisMaximum)

                }
            }
        })
        this@MileageDetailActivity.http = call
    }

    private fun setData(visitValues: List<Float>) {
        val values = ArrayList<Entry>()
        visitValues.forEachIndexed { index, s ->
            values.add(Entry(index+1f, s, d_2.c(this, R.drawable.bg_point)))
        }
        val xMax = 16
        val size: Float = visitValues.size.toFloat()/xMax.toFloat()
        findViewById<LineChart>(R.id.chart).c(0f, 1f, 0f, 0f) // 设置缩放参数为默认值
        findViewById<LineChart>(R.id.chart).c(size, 1f, 0f, 0f) // 设置缩放参数，聚焦于第一个点

        if(findViewById<LineChart>(R.id.chart).data!=null&&findViewById<LineChart>(R.id.chart).data.d()>0){
            val set1 = (findViewById<LineChart>(R.id.chart).data as n_2).a(0) as o_2
            set1.d(values)
            (findViewById<LineChart>(R.id.chart).data as n_2).n()
            findViewById<LineChart>(R.id.chart).t()
        }else{ // 创建折线数据对象
            val set1 = o_2(values, "")
            set1.j(a_2.a(""))
            set1.n(a_2.a(""))

            set1.b(true)
            set1.h(1f)
            set1.j(2.5f)

            set1.i(false)

            set1.j(false)
            set1.a(9f)
            set1.d(true)
            set1.e(1f)

            set1.a(false)
            set1.l(65)
            set1.a(TrimmedFloatAxisFormatter())

            if (k_2.e() >= 18) {
                set1.a(d_2.c(this, R.drawable.fade_blue))
            } else {
                set1.m(Color.parseColor(""))
            }
            val dataSets = ArrayList<f_2>()
            dataSets.add(set1)
            val data = n_2(dataSets)
            findViewById<LineChart>(R.id.chart).data = data
            findViewById<LineChart>(R.id.chart).invalidate()
        }
    }

    private fun initTimePickerView() {

        startCalendar[DateUtils.getCurrentYear(), (DateUtils.getCurrentMonth()-1)] = 0
        timePickerView = b_2(this, g_2 { date, v ->
            selectedCalendar.time = date
            selectedCalendar.time
            month = selectedCalendar[Calendar.MONTH] + 1
            maxDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) // 获取月份中的最大天数
            dateStr = DateFormatUtils.formatCalendar(selectedCalendar, "yyyyMM")
            findViewById<TextView>(R.id.tv_date).text = DateFormatUtils.formatCalendar(selectedCalendar, "yyyy-MM")
            loadData(dateStr+"01", DateFormatUtils.getMonthEndDate(selectedCalendar[Calendar.YEAR], month), intent.getStringExtra("")?:"" )
        })
            .a(booleanArrayOf(true, true, false, false, false, false)) // 显示类型(年,月,日,时,分,秒)
            .a("", "", "", "", "", "") // 滚轮显示类型的文字
            .a(false) // 是否循环滚动
            .e(-12303292)
            .d(21)
            .a(selectedCalendar) // 当前日期
            .a(startCalendar, endCalendar) // 选择日期范围
            .g(d_2.a(this, R.color.white))
            .a(null as ViewGroup?)
            .a()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_date).setOnClickListener {
            timePickerView?.l()//弹出选择器
        }
    }
}
