/*
 * A product-conversion screen with two modes, chosen by the boolean intent extra canChangeProType.
 * When the extra is true, the screen shows a notice and two buttons that send status 2 or 3
 * through updateStatus; on success, a result dialog opens, and its button closes the activity.
 * When the extra is false or missing, the screen fetches status-change history for the stored user
 * and lists it, or shows a no-message label. onDestroy cancels only the status request.
 */
package com.sc.clgg.activity.etc

import android.app.AlertDialog
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.ChangeProHisBean
import com.sc.clgg.bean.Check
import app.adapter.ChangeProHistoryAdapter
import app.net.ApiClient
import app.util.ScreenUtils
import app.login.ClickUtils
import app.login.UserPrefs
import kotlinx.android.synthetic.main.activity_change_product.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangeProActivity : BaseImmersionActivity() {

    private var updateHisListHttp: Call<ChangeProHisBean>? = null
    private var updateStatusHttp: Call<Check>? = null

    /**
     * These paging values go to getUpdateStatusLog as they are, and nothing here changes them, so
     * the request is for page 1 at offset 0.
     */
    var mOffset: Int = 0
    var mPage: Int = 1

    /**
     * The delay button sends 2 and the confirm button sends 3; the same numbers later pick the
     * dialog text in showTipDia.
     */
    private fun initClick() {
        btDelayUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                updateStatus(2)
            }
        })

        btConfirmUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                updateStatus(3)
            }
        })
    }

    /**
     * userCode comes from UserPrefs in init, and this runs only in history mode.
     */
    private fun loadRecycleView(userCode: Int) {
        updateHisListHttp = ApiClient().getUpdateStatusLog(mPage, mOffset, userCode)
        updateHisListHttp?.enqueue(object : Callback<ChangeProHisBean> {
            override fun onFailure(call: Call<ChangeProHisBean>, t: Throwable) {
                Toast.makeText(this@ChangeProActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<ChangeProHisBean>, response: Response<ChangeProHisBean>) {
                val body = response.body()
                if (body != null) {
                    if (body.success) {
                        // A page is listed only when its total is greater than 0; a null page or a
                        // total of 0 shows tvNoMessage instead.
                        if (body.updateStatusLogPage != null && body.updateStatusLogPage!!.total > 0) {
                            recyViewHistory.visibility = View.VISIBLE
                            // A new adapter is built per response; its layout manager was already
                            // set in init before this request.
                            val adapter = ChangeProHistoryAdapter(this@ChangeProActivity, body.updateStatusLogPage?.rows)
                            recyViewHistory.adapter = adapter
                        } else {
                            tvNoMessage.visibility = View.VISIBLE
                        }
                    } else {
                        Toast.makeText(this@ChangeProActivity, body.msg.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    private fun showTipDia(localType: Int) {

        val dialog = View.inflate(this, R.layout.dialog_change_pro, null)
        val confirmChange = dialog.findViewById<TextView>(R.id.tv_confirm_change_pro)
        val operationResult = dialog.findViewById<TextView>(R.id.tv_operation_result)
        val operationTip = dialog.findViewById<TextView>(R.id.tv_operation_tip)

        // Values other than 2 and 3 leave the layout's default text and tip visibility.
        if (localType == 2) {
            operationResult.setText(R.string.cancel_change_pro)
            operationTip.visibility = View.INVISIBLE
        } else if (localType == 3) {
            operationResult.setText(R.string.confirm_change_pro)
            operationTip.visibility = View.VISIBLE
        }

        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setView(dialog)

        // Dismissing also finishes the activity, so acknowledging the result leaves the screen.
        confirmChange.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // When ClickUtils.isFastClick(1000) reports a fast repeat tap, the tap is ignored.
                if (ClickUtils.isFastClick(1000)) {
                    return
                }
                if (alertDialog != null && alertDialog.isShowing) {
                    alertDialog.dismiss()
                    finish()
                }
            }
        })

        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // As in the other dialogs, the size is applied after show(), at 75% of the screen width
        // and centred.
        alertDialog.show()
        val lp = alertDialog.window!!.attributes
        lp.width = (ScreenUtils.getScreenWidth(this) * 0.75).toInt()
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        alertDialog.window!!.attributes = lp
    }

    /**
     * statusNum is sent to the server and, on success, passed on to showTipDia. A failed check
     * shows the server's msg, a network error shows network_anomaly, and a null body does nothing.
     */
    private fun updateStatus(statusNum: Int) {
        updateStatusHttp = ApiClient().updateStatus(statusNum)
        updateStatusHttp?.enqueue(object : Callback<Check> {
            override fun onFailure(call: Call<Check>, t: Throwable) {
                Toast.makeText(this@ChangeProActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<Check>, response: Response<Check>) {
                val check = response.body()
                if (check != null) {
                    if (check.success) {
                        showTipDia(statusNum)
                    } else {
                        Toast.makeText(this@ChangeProActivity, check.msg.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    private fun init() {
        titlebar_title.text = "产品转换"

        // The text inside each font tag is shown in red (#FF0000), and the rest keeps the view's
        // colour.
        tv_payment.text = Html.fromHtml("最长<font color=\"#FF0000\">9</font>天")
        tv_service_charge.text = Html.fromHtml("<font color=\"#FF0000\">8</font>元/周/车")
        tv_process_charge.text = Html.fromHtml("<font color=\"#FF0000\">0.05%</font>每天")

        val userId = UserPrefs().userId.toInt()
        // The extra defaults to false when it is absent, which selects the history mode.
        val canChangeProType = intent.getBooleanExtra("canChangeProType", false)
        if (canChangeProType) {
            conslayout_news.visibility = View.VISIBLE
            initClick()
        } else {
            recyViewHistory.layoutManager = LinearLayoutManager(this@ChangeProActivity)
            loadRecycleView(userId)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_product)
        init()
    }

    override fun onDestroy() {
        // Cancelling before super means onResponse will not open a dialog on a destroyed activity
        // for a pending status update.
        updateStatusHttp?.cancel()
        super.onDestroy()
    }

}
