/*
 * Fetches a list of application states and shows it, along with a tip whose tail is a link to a
 * web page, depending on a credit status in the same response. onCreate builds the tip and the
 * list and then loads the data. onRestart loads again each time the screen returns, and onDestroy
 * cancels the call stored most recently. Each successful load replaces the adapter contents and
 * keeps the list in dataList.
 */
package com.sc.clgg.activity.etc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sc.clgg.R
import com.sc.clgg.activity.WebActivity
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.ApplyStateList

import app.adapter.ApplyStateAdapter
import app.config2.AppConstants
import app.net.ApiClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApplyStateActivity : BaseImmersionActivity() {
    private var applyStateAdapter = ApplyStateAdapter()
    /**
     * Holds only the latest call, because each loadData overwrites it, so onDestroy cancels just
     * that one.
     */
    private var request: Call<ApplyStateList>? = null
    private var dataList = arrayListOf<ApplyStateList.ApplyState>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_state)
        findViewById<TextView>(R.id.titlebar_title).text = getString(R.string.apply_state_query)
        val message = getString(R.string.not_allowed_permission_tip)
        val spannable = SpannableString(message)
        // The clickable link sits near the end of the tip text
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color._4285f4)),
            message.length - 14,
            message.length - 5,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Uses the same range as the colour span, from length minus 14 up to but not including
        // length minus 5. For example, a 40-character message links indices 26 to 34. The message
        // must be at least 14 characters long, or setSpan throws.
        spannable.setSpan(WebLinkSpan(this), message.length - 14, message.length - 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_not_allowed_tip).text = spannable
        // Without LinkMovementMethod, touches never reach the ClickableSpan.
        findViewById<TextView>(R.id.tv_not_allowed_tip).movementMethod = LinkMovementMethod.getInstance()
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).adapter = applyStateAdapter
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        request?.cancel()
    }

    override fun onRestart() {
        super.onRestart()
        // Refreshes the states on return, for example after coming back from WebActivity.
        loadData()
    }

    private fun loadData() {
        showLoading()
        val call = ApiClient().fetchApplyStates()
        call.enqueue(object : Callback<ApplyStateList> {
            override fun onFailure(call: Call<ApplyStateList>, t: Throwable) {
                hideLoading()
            }

            override fun onResponse(call: Call<ApplyStateList>, response: Response<ApplyStateList>) {
                hideLoading()
                // A null body, as with an error status, leaves both the list and the tip as they
                // were.
                response.body()?.let { data ->
                    data.icbcETCStatusVoList?.let { dataList ->
                        applyStateAdapter.clear()
                        applyStateAdapter.appendApplyStates(dataList)
                        this@ApplyStateActivity.dataList = dataList
                    }
                }
                response.body()?.let { data ->
                    data.creditStatus?.let {
                        // Only "0" or "2" shows the tip and any other value hides it. A null
                        // status leaves its visibility unchanged.
                        if ("0" == it || "2" == it) {
                            findViewById<TextView>(R.id.tv_not_allowed_tip).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.tv_not_allowed_tip).visibility = View.GONE
                        }
                    }
                }
            }
        })
        request = call
    }

    /**
     * On click, opens WebActivity with the url and hideTitle extras.
     */
    private inner class WebLinkSpan(private val mContext: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            mContext.startActivity(
                Intent(mContext, WebActivity::class.java).putExtra("url", AppConstants.USER_ETC_URL)
                    .putExtra("hideTitle", true)
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Runs after super, which applies the link colour and underline, so this colour
            // replaces the link colour and matches the colour span.
            ds.color = ContextCompat.getColor(mContext, R.color._4285f4)
        }
    }
}
