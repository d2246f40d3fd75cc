/*
 * Runs two login paths on one screen, chosen by the isFromWeChat extra, which is read once.
 * Sending a code validates the phone number and requests an SMS code. The send button stays
 * disabled unless that request fails. Submit checks the phone, then the code. The normal path is
 * handed to LoginPresenter, which answers through this class's LoginView callbacks. The WeChat
 * path binds the phone directly and stores the returned token before completing the login.
 */
package com.sc.clgg.activity.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.callback2.LoginView
import app.feature.presenter.LoginPresenter
import app.login.LoginFlow
import app.login.UserPrefs
import app.net.ApiClient
import app.util.PhoneUtils
import cn.jpush.android.api.JPushInterface
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.BindPhone
import com.sc.clgg.bean.StatusBean
import kotlinx.android.synthetic.main.activity_input_phone.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Log in with a phone number and the SMS code sent to it (unknown numbers are registered). With extra isFromWeChat
 * (and openId, unionId) the number is bound to that WeChat user instead, which logs the user in. With extra showWeChat
 * a WeChat button sends the WeChat sign-in request.
 */
class InputPhoneNumActivity : BaseImmersionActivity(), LoginView {
    /**
     * Lazy delegation defers reading the extra until first use, by which point the intent is set;
     * the same value then chooses both the title and the submit path.
     */
    private val fromWeChat by lazy { intent.getBooleanExtra("isFromWeChat", false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_phone)
        initTitle(if (fromWeChat) "绑定手机号" else "手机号登录")
        tv_input_send.setOnClickListener {
            val phone = et_input_phone.text.toString().trim()
            if (!PhoneUtils.isMobile(phone)) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The button is disabled before the request so repeated taps cannot send several
            // codes. Nothing shown re-enables it after a successful send.
            tv_input_send.isEnabled = false
            ApiClient().requestSmsCode(phone).enqueue(object : Callback<StatusBean> {
                override fun onResponse(call: Call<StatusBean>, response: Response<StatusBean>) {
                    val body = response.body()
                    // A missing body counts as failure, so the button is enabled again and the
                    // toast falls back to the network message.
                    if (body == null || !body.status) tv_input_send.isEnabled = true
                    Toast.makeText(this@InputPhoneNumActivity, body?.msg ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                }

                override fun onFailure(call: Call<StatusBean>, t: Throwable) {
                    tv_input_send.isEnabled = true
                    Toast.makeText(this@InputPhoneNumActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                }
            })
        }
        if (intent.getBooleanExtra("showWeChat", false)) {
            tv_input_wechat.visibility = View.VISIBLE
            // The WeChat button stays hidden unless showWeChat is true, so the handler is only
            // attached when it can be seen.
            tv_input_wechat.setOnClickListener { LoginFlow().loginWithWeixin(this) }
        }
        tv_input_submit.setOnClickListener { submit() }
        tv_input_password.setOnClickListener {
            // The phone screen finishes when switching to the password screen, so going back does
            // not return here.
            startActivity(Intent(this, LoginRegisterActivity::class.java))
            finish()
        }
    }

    /**
     * Validation runs in order, phone first and then code, and stops at the first failing field
     * with its own toast.
     */
    private fun submit() {
        val phone = et_input_phone.text.toString().trim()
        val code = et_input_code.text.toString().trim()
        if (!PhoneUtils.isMobile(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
            return
        }
        if (code.isEmpty()) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
            return
        }
        if (!fromWeChat) {
            // The presenter gets the phone and code, an empty string and "1"; its outcome arrives
            // later through navigateHome, showMessage or onError.
            LoginPresenter(this).login(phone, "", code, "1")
            return
        }
        showLoading()
        // The openId and unionId extras are passed as read and are null when absent.
        ApiClient().bindWeChatPhone(phone, code, intent.getStringExtra("openId"), intent.getStringExtra("unionId"))
            .enqueue(object : Callback<BindPhone> {
                override fun onResponse(call: Call<BindPhone>, response: Response<BindPhone>) {
                    hideLoading()
                    val body = response.body()
                    if (body == null || !body.success) {
                        showMessage(body?.msg ?: getString(R.string.network_anomaly))
                        return
                    }
                    // On success the push alias is set to the returned user code and the token and
                    // token type are stored before completeLogin runs; the screen then closes.
                    JPushInterface.setAlias(this@InputPhoneNumActivity, 0, body.userCode)
                    UserPrefs().token = body.jwtToken
                    UserPrefs().tokenType = body.tokenType
                    LoginFlow().completeLogin(body.userCode, phone)
                    finish()
                }

                // A network failure goes through onError, which hides the loading indicator and
                // shows the generic network text, not the throwable's message.
                override fun onFailure(call: Call<BindPhone>, t: Throwable) = onError(t.message)
            })
    }

    /**
     * The push alias here uses the userId read from UserPrefs at the time this callback runs.
     */
    override fun navigateHome() {
        JPushInterface.setAlias(this, 0, UserPrefs().userId)
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * The LoginView loading request is forwarded to the base overload with true.
     */
    override fun showLoading() = showLoading(true)

    override fun onSuccess(userName: String?) {}

    /**
     * Any message passed in is ignored; the same network-anomaly text is always shown.
     */
    override fun onError(errorMessage: String?) {
        hideLoading()
        Toast.makeText(this, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
    }

    override fun showMessage(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
