/*
 * Shows one month's spending list and total. onCreate sets the layout and titles, then calls init,
 * which builds a year-and-month picker and loads the month passed in the intent. Each month picked
 * in the picker is fetched again through loadData. Each response is parsed with Gson into
 * ExpendListBean, its total is shown, and a new SpendingAdapter is attached to the list.
 */
package com.sc.clgg.activity.vehiclemanager.tallybook

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.TimePickerView
import com.google.gson.Gson
import com.sc.clgg.R
import com.sc.clgg.adapter.SpendingAdapter
import com.sc.clgg.bean.ExpendListBean
import com.sc.clgg.http.HttpCallBack
import com.sc.clgg.http.HttpRequestHelper
import com.sc.clgg.tool.helper.ActivityHelper
import com.sc.clgg.widget.ExtraListView
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SpendingActivity : AppCompatActivity() {
    private var mTimePickerView: TimePickerView? = null
    private var mAdapter: SpendingAdapter? = null
    /**默认选中当前时间  */
    private val mSelectedCalendar: Calendar = Calendar.getInstance(Locale.CHINA)
    /**自定义开始时间  */
    private val mStartCalendar: Calendar = Calendar.getInstance(Locale.CHINA)
    /**自定义结束时间  */
    private val endCalendar: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_spending)
        findViewById<TextView>(R.id.tv_title)?.setText(R.string.notebook_detail)
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_tip)?.setText(R.string.str_expend_tip)
        init()
        findViewById<ImageButton>(R.id.ibtn_left).setOnClickListener { ActivityHelper.finishActivity(this) }
        // The picker is built in init, so the safe call only matters if a tap comes before init
        // has run.
        findViewById<ImageView>(R.id.moreTxt).setOnClickListener { mTimePickerView?.show() }
    }

    fun init() {
        // Calendar months are zero-based, so 5 is June. This sets the earliest date the picker
        // allows; the latest is the current time held in endCalendar.
        mStartCalendar.set(2013, 5, 18)
        // The type array turns on only the year and month columns, so only a month can be picked.
        mTimePickerView = TimePickerView.Builder(this, object : TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, view: View?) {//选中事件回调
                mSelectedCalendar.time = date
                // Calendar.MONTH is zero-based, so picking March gives 2 + 1 = 3.
                loadData(mSelectedCalendar.get(Calendar.YEAR),mSelectedCalendar.get(Calendar.MONTH)+1)
            }
        }).setType(booleanArrayOf(true, true, false, false, false, false)).setLabel("", "", "", "", "", "")
                .isCyclic(false).setDividerColor(Color.DKGRAY).setContentSize(21).setDate(mSelectedCalendar)
                .setRangDate(mStartCalendar, endCalendar).setTextColorCenter(R.color.white).setDecorView(null).build()
        // The extras named "start" and "end" carry the year and the month. Either one is 0 if it
        // is missing, and it is sent on unchanged.
        val year = intent.getIntExtra("start",0)
        val month = intent.getIntExtra("end",0)
        loadData(year,month)
    }

    private fun loadData(year: Int, month: Int) {
        HttpRequestHelper.getExpendList(year,month,object : HttpCallBack {
            override fun onSuccess(body: String) {
                val expendBean = Gson().fromJson(body, ExpendListBean::class.java)
                // The "0.00" pattern always shows two decimals, so 12.5 becomes "12.50".
                findViewById<TextView>(R.id.tv_money)?.setText(DecimalFormat("0.00").format(expendBean.data?.countPrice))
                // Each response builds a new adapter that replaces the old one. The year and month
                // are passed to setData only after the adapter is attached.
                mAdapter = SpendingAdapter(this@SpendingActivity, expendBean)
                findViewById<ExtraListView>(R.id.mList)?.setAdapter(mAdapter)
                mAdapter?.setData(expendBean,year,month)
            }
        })
    }


}
