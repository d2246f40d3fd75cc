/*
 * Collects a licence plate, a contact name and a phone number, checks them with a publish-check
 * request, and opens HandlerOrderActivity when the server reports success. The plate view reports
 * a finished plate through inputComplete, which stores it in vehicleNum, and the publish button
 * reads that field rather than the view. Name and phone are read straight from their fields when
 * the button is tapped. The pending request is kept in checkHttp so onDestroy can cancel it. When
 * a check fails, messages with one fixed prefix appear as a toast, and any other message opens a
 * dialog that cannot be cancelled.
 */
package com.sc.clgg.activity.etc

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Check
import app.util.ScreenUtils
import app.net.ApiClient
import app.login.ClickUtils
import com.sc.clgg.widget.LicensePlateView
import com.wt.sl.sdk.activity.order.HandlerOrderActivity
import kotlinx.android.synthetic.main.activity_self_publish.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelfPublishActivity : BaseImmersionActivity(), LicensePlateView.InputListener {

    /**
     * Last plate reported by inputComplete. It starts empty and is the value the publish button
     * sends, so it holds a plate only after the plate view has called back.
     */
    private var vehicleNum = ""
    /**
     * Holds only the most recent check call, because each tap replaces it, so onDestroy cancels
     * just that one.
     */
    private var checkHttp: Call<Check>?=null

    /**
     * 设置车牌点击事件
     */
    private fun selectNum() {
        pubPlateView.getPlateTextView()?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Returns early when ClickUtils.isFastClick(1000) reports a repeated tap, so a
                // double tap does not attach the keyboard twice.
                if (ClickUtils.isFastClick(1000))
                    return
                // Attaches the plate keyboard to relayoutContainer each time the plate text is
                // tapped.
                pubPlateView.setKeyboardContainerLayout(relayoutContainer)
            }
        })
    }

    /**
     * 设置发行按钮点击事件
     */
    private fun setQueryMethod() {
        tv_to_publish.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                if (ClickUtils.isFastClick(1000))
                    return
                //判断号牌号码是否填写
                if (!pubPlateView.isInputComplete()) {
                    Toast.makeText(
                        this@SelfPublishActivity,
                        "请填写完整车牌号",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                } else
                //判断联系人是否填写
                    if (etApplyName.text.isBlank()) {
                        Toast.makeText(
                            this@SelfPublishActivity,
                            R.string.hint_apply_name,
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    } else
                    //判断联系方式是否填写
                        if (etApplyPhone.text.isBlank()) {
                            Toast.makeText(
                                this@SelfPublishActivity,
                                R.string.hint_apply_phone,
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                // The plate comes from vehicleNum, while name and phone are trimmed from the
                // fields. The isBlank checks above already rejected input made only of whitespace.
                val plateNo = vehicleNum
                val phone = etApplyPhone.text.toString().trim()
                val name = etApplyName.text.toString().trim()
                loadContact(plateNo, name, phone)
            }
        })
    }

    /**
     * 校验发行信息，成功后跳转办理订单页面
     */
    private fun loadContact(plateNo: String, name: String, phone: String) {
        val api = ApiClient()
        // The call is stored before enqueue so onDestroy can reach it while it is in flight.
        checkHttp = api.checkPublish(plateNo, name, phone)
        checkHttp?.enqueue(object : Callback<Check> {
            override fun onFailure(call: Call<Check>, t: Throwable) {
                Toast.makeText(this@SelfPublishActivity, R.string.network_anomaly, Toast.LENGTH_SHORT)
                    .show()
            }

            override fun onResponse(call: Call<Check>, response: Response<Check>) {
                // A null body, as Retrofit returns for a non-2xx response, leads to no toast and
                // no navigation.
                response.body()?.let {
                    if (!(it.success)) {
                        // When success is false and msg is null, nothing is shown.
                        if (it.msg != null)
                            // Messages with this prefix only show a toast; every other failure
                            // message goes to the blocking dialog.
                            if (it.msg!!.startsWith("未查询到有效订单")) {
                                Toast.makeText(
                                    this@SelfPublishActivity,
                                    it.msg.toString(),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                showTipDia(it.msg!!)
                            }
                    } else {
                        // Only plateNo and name go to HandlerOrderActivity as extras; the phone is
                        // not passed on.
                        val i = Intent(this@SelfPublishActivity, HandlerOrderActivity::class.java)
                        val b = Bundle()
                        b.putString("plateNo", plateNo)
                        b.putString("name", name)
                        i.putExtras(b)
                        startActivity(i)
                    }
                }
            }
        })
    }

    /**
     * 显示状态提示对话框
     */
    private fun showTipDia(statusStr: String) {
        // The status text goes into tv_current_state. Cancel and touch-outside are switched off
        // below, so tv_confirm is the only way to close the dialog.
        val dialogView = View.inflate(this, R.layout.dialog_self_publish, null)
        val tv_confirm = dialogView.findViewById<TextView>(R.id.tv_confirm)
        dialogView.findViewById<TextView>(R.id.tv_current_state).setText(statusStr)
        val dialog = AlertDialog.Builder(this).create()
        dialog.setView(dialogView)
        tv_confirm.setOnClickListener(DismissClickListener(dialog))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // A transparent window background lets the inflated layout supply its own background.
        dialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
        // The size is set after show(); the width is 75% of the screen width, so a 1080 px screen
        // gives 810 px.
        val params = dialog.getWindow()!!.getAttributes()
        params.width = (ScreenUtils.getScreenWidth(this) * 0.75).toInt()
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        dialog.getWindow()!!.setAttributes(params)
    }

    /**
     * Being a nested class and not an inner one, it keeps a reference only to the dialog and not
     * to the activity. It dismisses the dialog if it is still showing.
     */
    private class DismissClickListener(private val dialog: AlertDialog?) : View.OnClickListener {

        override fun onClick(v: View?) {
            if (ClickUtils.isFastClick(1000)) {
                return
            }
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    /**
     * 数据初始化
     */
    private fun init() {
        titlebar_title.text = "自助发行"
        topTip.text = getString(R.string.input_info_tip)
        tv_to_publish.text = "去发行"
        // Registers this activity so inputComplete can update vehicleNum.
        pubPlateView.setInputListener(this)
        selectNum()
        setQueryMethod()
    }

    /**车牌号输入完成*/
    override fun inputComplete(content: String) {
        vehicleNum = content
    }

    /**车牌号清除*/
    override fun deleteContent() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_publish)
        init()
    }

    override fun onDestroy() {
        // Cancels the in-flight check, if any, before the base class teardown.
        checkHttp?.cancel()
        super.onDestroy()
    }
}
