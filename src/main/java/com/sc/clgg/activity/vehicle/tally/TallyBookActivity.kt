/*
 * Shows one month of expense-book records with income and spending totals, and lets the user pick
 * another month, delete a record or open a recording screen. The year and month fields hold the
 * current query; every path that changes data (resume, picker choice, delete success or failure)
 * ends in loadData with those fields. loadData fills the totals, marks which rows show a date
 * header, keeps the list in dataList and passes it to the adapter. Deletes remove a row by adapter
 * position before the reload.
 */
package com.sc.clgg.activity.vehicle.tally

import android.graphics.Color
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.net.ApiClient
import app.util.DateUtils
import app.util.Logger
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.sc.clgg.R
import app.adapter.TallyBookAdapter
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.TallyBook
import kotlinx.android.synthetic.main.activity_tally_book.*
import org.jetbrains.anko.startActivity
import retrofit2.Call
import retrofit2.Response
import java.util.Calendar

class TallyBookActivity : BaseImmersionActivity() {

    private var mTallyBookAdapter: TallyBookAdapter? = null
    /**
     * Holds the last loaded record list so a delete can remove the row by position before the
     * server reload.
     */
    var dataList: ArrayList<TallyBook.Info>? = null
    /**
     * Kept so onDestroy can cancel a pending list request.
     */
    private var call: Call<TallyBook>? = null
    private var http: Call<Check>? = null
    private var mTimePickerView: TimePickerView? = null
    /**
     * Query year and month as strings, starting as the current date in onCreate and updated by the
     * picker.
     */
    private var year: String? = ""
    private var month: String? = ""
    private val selectedCalendar = Calendar.getInstance()
    private val startCalendar = Calendar.getInstance()
    private val endCalendar = Calendar.getInstance()
    /**
     * Requests the records for the given year and month; a failed request changes nothing on
     * screen.
     */
    private fun loadData(queryYear: String?, queryMonth: String?) {

        call = ApiClient().getTallyBookList(queryYear, queryMonth)
        call?.enqueue(object : retrofit2.Callback<TallyBook> {
            override fun onFailure(call: Call<TallyBook>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<TallyBook>?, response: Response<TallyBook>?) {

                val bean = response?.body()

                tv_income?.text = bean?.allIncome
                tv_spending?.text = bean?.allExpense

                bean?.allInfo?.let { allInfo ->
                    //显示日期
                    if (allInfo.isNotEmpty()) {
                        // Sets each row's show flag so only the first row of a run of same-date
                        // records displays the date header. For example, if row 0 and row 1 share
                        // a costDate and row 2 differs, the flags are true, false, true.
                        allInfo[0].show = true
                        val size = allInfo.size

                        // Stops comparing at the last index because each pass reads the next row.
                        for (i in 0 until size) {
                            if (i != allInfo.size - 1) {
                                allInfo[i + 1].show = !(allInfo[i].costDate.contains(allInfo[i + 1].costDate))
                            }
                        }
                    }

                    dataList = allInfo as ArrayList<TallyBook.Info>
                    mTallyBookAdapter?.setData(allInfo)

                }

            }

        })
    }

    /**
     * Builds a year-and-month picker limited to the range from startCalendar to endCalendar, which
     * is the time of construction.
     */
    private fun initTimePickerView() {
        // Day 0 rolls a lenient Calendar back to the last day of the month before the one given.
        startCalendar.set(DateUtils.getCurrentYear(), DateUtils.getCurrentMonth() - 1, 0)
        mTimePickerView = TimePickerBuilder(
            this,
            OnTimeSelectListener { date, v ->

                selectedCalendar.time = date
                year = selectedCalendar[Calendar.YEAR].toString()
                // Calendar.MONTH is zero-based, so 1 is added to match the display and query
                // format.
                month = (selectedCalendar[Calendar.MONTH] + 1).toString()
                tv_year?.text = year
                tv_month?.text = month

                loadData(year, month)
            })
            .setType(booleanArrayOf(true, true, false, false, false, false)) //只显示年月
            .setLabel("", "", "", "", "", "")
            .isCyclic(false) //禁止循环
            .setDividerColor(Color.DKGRAY) //设置分割线的颜色
            .setContentTextSize(21)
            .setDate(selectedCalendar)
            .setRangDate(startCalendar, endCalendar) //起始终止年月日设定
            .setTextColorCenter(ContextCompat.getColor(this, R.color.white))
            .setDecorView(null)
            .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tally_book)

        rv.layoutManager = LinearLayoutManager(this)
        mTallyBookAdapter = TallyBookAdapter()
        // On a confirmed delete, the row is removed locally for an immediate animation. In every
        // case the month is then reloaded so the totals and date headers are recomputed.
        mTallyBookAdapter?.setOnItemDeleteListener(object : TallyBookAdapter.OnItemDeleteListener {
            override fun onItemDelete(id: Int, position: Int) {

                http = ApiClient().deleteTallyBook(id)
                http?.enqueue(object : retrofit2.Callback<Check> {
                    override fun onFailure(call: Call<Check>?, t: Throwable?) {
                        Toast.makeText(this@TallyBookActivity, "删除失败", Toast.LENGTH_SHORT).show()
                        //重新加载数据
                        loadData(year, month)

                    }

                    override fun onResponse(call: Call<Check>?, response: Response<Check>?) {

                        Logger.error("response: ${Gson().toJson(response?.body())}")

                        val bean = response?.body()
                        bean?.success?.let { success ->
                            if (success) {

                                dataList?.removeAt(position)
                                mTallyBookAdapter?.notifyItemRemoved(position)


                            }

                        }
                        //重新加载数据
                        loadData(year, month)

                    }

                })
            }
        })
        rv.adapter = mTallyBookAdapter

        initTimePickerView()

        // Set after the picker is built, which uses the separate selectedCalendar (now) as its
        // initial date.
        year = DateUtils.getCurrentYear().toString()
        month = DateUtils.getCurrentMonth().toString()

        tv_year?.text = year
        tv_month?.text = month

        tv_year.setOnClickListener {

            mTimePickerView?.show()

        }

        //记录
        iv_record_fee.setOnClickListener {

            // Opens the recording screen with a preset title, fee label and type code. The
            // onResume reload shows any new record on return.
            startActivity<RecordActivity>(
                "title" to "记录支出",
                "str" to "高速费",
                "recordType" to "1"
            )
        }

        ll_back.setOnClickListener {
            finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling makes Retrofit call onFailure, which does nothing, so no views are touched
        // after destruction.
        call?.cancel()
    }

    override fun onResume() {
        super.onResume()

        // Also performs the first load, since onResume runs after onCreate.
        loadData(year, month)
    }
}
