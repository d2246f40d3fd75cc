/*
 * Shows the list of card-update records fetched from the server, with an empty-state label when
 * there are none, and pops up result dialogs. The activity listens on the default EventBus from
 * onCreate until onDestroy: an ExchangeBean event reloads the list, and a DialogEvent opens a
 * modal dialog that shows the event's message. The adapter is built once, on the first successful
 * load, and keeps a reference to changeModels. Later loads therefore refill that same list in
 * place and only notify the adapter.
 */
package com.sc.clgg.activity.etc

import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.ChangeCardSignBean
import com.sc.clgg.bean.DialogEvent
import com.wt.sl.sdk.bean.event.ExchangeBean
import app.adapter.ChangeCardAdapter
import app.net.ApiClient
import app.util.ScreenUtils
import app.login.ClickUtils
import kotlinx.android.synthetic.main.activity_service_order.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChangeCardSignActivity : BaseImmersionActivity() {

    /**
     * The adapter holds this exact list, so it must be changed in place with clear and addAll,
     * never reassigned; otherwise the adapter would keep showing the old rows.
     */
    private var changeModels = ArrayList<ChangeCardSignBean.CardUpdateBean>()

    private var serviceOrderListHttp: Call<ChangeCardSignBean>? = null

    private var mAdapter: ChangeCardAdapter? = null

    private fun loadServiceOrder() {
        // The progress dialog opened here is dismissed at the start of both callbacks, so it
        // closes on success, on failure and on an empty body.
        showProgressDialog()
        serviceOrderListHttp = ApiClient().getCardUpdateList()
        serviceOrderListHttp?.enqueue(object : Callback<ChangeCardSignBean> {
            override fun onFailure(call: Call<ChangeCardSignBean>, t: Throwable) {
                dismissProgressDialog()
                Toast.makeText(this@ChangeCardSignActivity, R.string.network_anomaly, Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onResponse(
                call: Call<ChangeCardSignBean>,
                response: Response<ChangeCardSignBean>
            ) {
                dismissProgressDialog()
                // Retrofit gives a null body for non-2xx replies, so such a reply ends here
                // silently, after the progress dialog is already gone.
                val changeBean = response.body() ?: return
                if (changeBean.success) {

                    // Clearing first means a successful reply with a null or empty cardUpdate
                    // leaves no stale rows from an earlier load.
                    changeModels.clear()
                    changeBean.cardUpdate?.let { cardUpdate ->
                        if (cardUpdate.isNotEmpty()) {
                            changeModels.addAll(cardUpdate)
                        }
                    }
                    // Only the first successful load creates the adapter and layout manager;
                    // reloads triggered by ExchangeBean take the notify branch.
                    if (mAdapter == null) {
                        mAdapter = ChangeCardAdapter(this@ChangeCardSignActivity, changeModels)
                        recyServOrder.layoutManager = LinearLayoutManager(this@ChangeCardSignActivity)
                        recyServOrder.adapter = mAdapter
                    } else {
                        mAdapter?.notifyDataSetChanged()
                    }
                    // The empty label shows when cardUpdate is null or empty and hides otherwise;
                    // for example, three records hide it.
                    if (changeBean.cardUpdate != null && changeBean.cardUpdate!!.isNotEmpty()) {
                        if (changeBean.cardUpdate?.size == 0) {
                            tv_nochangedata.visibility = View.VISIBLE
                        } else {
                            tv_nochangedata.visibility = View.GONE
                        }
                    } else {
                        tv_nochangedata.visibility = View.VISIBLE
                    }


                } else {
                    Toast.makeText(
                            this@ChangeCardSignActivity,
                            changeBean.msg.toString(),
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * Builds a dialog that cannot be cancelled by back or by an outside touch, so the confirm
     * button is the only way to close it.
     */
    private fun showTipDia(msgStr: String?) {
        val dialog = View.inflate(this, R.layout.dialog_change_pro, null)
        val confirmChange = dialog.findViewById<TextView>(R.id.tv_confirm_change_pro)
        val operationResult = dialog.findViewById<TextView>(R.id.tv_operation_result)
        val tvTip = dialog.findViewById<TextView>(R.id.tv_operation_tip)
        tvTip.visibility = View.INVISIBLE
        operationResult.text = msgStr
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setView(dialog)
        confirmChange.setOnClickListener(DialogDismissListener(alertDialog))
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The window attributes are changed after show(); the width becomes 75% of the screen, for
        // example 810 px on a 1080 px wide screen.
        alertDialog.show()
        val lp = alertDialog.window!!.attributes
        lp.width = (ScreenUtils.getScreenWidth(this) * 0.75).toInt()
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        alertDialog.window!!.attributes = lp
    }


    private fun init() {
        titlebar_title.text = "换补卡签"
        loadServiceOrder()
    }

    /**
     * The parameter is typed Any, so events are told apart with type checks, and any other type is
     * ignored; MAIN delivery is needed because both branches touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleOrderRefresh(bean: Any) {
        if (bean is ExchangeBean) {
            loadServiceOrder()
        } else if (bean is DialogEvent) {
            showTipDia(bean.msgStr)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_order)
        // Registration comes after setContentView, because handlers use views; onDestroy
        // unregisters to match.
        EventBus.getDefault().register(this)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A nested class that is not inner, so it keeps only the dialog and no reference to the
     * activity.
     */
    private class DialogDismissListener internal constructor(private val dialog: AlertDialog?) : View.OnClickListener {

        override fun onClick(v: View) {
            // When ClickUtils.isFastClick(1000) reports a fast repeat tap, the tap is ignored.
            if (ClickUtils.isFastClick(1000)) { return }
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

}
