/*
 * Changes the signed-in user's password through SMS verification: the user requests a code,
 * submits it with a new password, and on success is sent through the login flow. The two button
 * listeners drive everything. The code button runs requestVerificationCode, which locks itself and
 * starts the shared 60-second countdown only after the server confirms the code was sent. The
 * submit button validates the inputs, checks the code with verifyCode, and only after that
 * succeeds chains into resetPassword. onDestroy cancels both the countdown and the stored reset
 * call.
 */
package com.sc.clgg.activity.my.set

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.StatusBean
import app.dialog.LoadingDialogManager
import app.net.ApiClient
import app.login.LoginFlow
import com.sc.clgg.util.ToastUtil
import app.login.UserPrefs
import com.sc.clgg.widget.ShapeTextView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewModifyPasswordActivity : BaseImmersionActivity() {
    private var call: Call<StatusBean>? = null
    private var loadingDialog: LoadingDialogManager? = null
    /**
     * Counts 60 seconds in 1-second ticks. The label shows whole seconds left by integer division,
     * so 42,300 ms remaining displays 42.
     */
    private val countDownTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            val tvGetCode = findViewById<ShapeTextView>(R.id.tv_get_verification_code)
            tvGetCode.text = String.format(getString(R.string.replace), millisUntilFinished / 1000)
        }

        // Restores the label and re-enables the button. resetPassword also calls this directly
        // when its request fails, so the button reopens without waiting for the countdown.
        override fun onFinish() {
            findViewById<ShapeTextView>(R.id.tv_get_verification_code).text =
                getString(R.string.get_verification_code)
            findViewById<ShapeTextView>(R.id.tv_get_verification_code).isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pass)
        initTitle("修改密码")
        loadingDialog = LoadingDialogManager(this)
        val tvToModify = findViewById<TextView>(R.id.tv_to_modify)
        tvToModify.visibility = View.VISIBLE
        findViewById<ShapeTextView>(R.id.tv_get_verification_code).setOnClickListener {
            requestVerificationCode()
        }
        findViewById<TextView>(R.id.tv_ok).setOnClickListener { submit() }
        // Offers a separate route to ModifyPasswordActivity alongside the code-based flow.
        findViewById<TextView>(R.id.tv_to_modify).setOnClickListener{
            startActivity(Intent(this@NewModifyPasswordActivity,ModifyPasswordActivity::class.java))
        }
        val mobile = UserPrefs().mobile
        // The stored number is filled in and locked only when it has exactly 11 characters;
        // otherwise the user types one.
        if(mobile!=null&&mobile.length==11){
            findViewById<EditText>(R.id.et_account).setText(mobile)
            findViewById<EditText>(R.id.et_account).isEnabled = false
        }
    }

    /**
     * 请求验证码
     */
    fun requestVerificationCode() {
        val mobileNumber = findViewById<EditText>(R.id.et_account).text.toString().trim()
        if (TextUtils.isEmpty(mobileNumber)) {
            ToastUtil.show("请填写手机号码")
            return
        }
        if (mobileNumber.length != 11) {
            ToastUtil.show("手机号码有误，请重新填写")
            return
        }
        // Disabling before the request stops repeated taps from sending several requests. Every
        // path except a confirmed send re-enables the button.
        findViewById<ShapeTextView>(R.id.tv_get_verification_code).isEnabled = false
        loadingDialog?.showDialog()
        ApiClient().getVerificationCode(mobileNumber)
            .enqueue(object : Callback<StatusBean> {
                override fun onResponse(call: Call<StatusBean>, response: Response<StatusBean>) {
                    loadingDialog?.dismissDialog()
                    val bean = response.body()
                    // A missing body and a false status both unlock the button, but a toast
                    // appears only when a body with a message exists.
                    if (bean == null || !bean.status) {
                        findViewById<ShapeTextView>(R.id.tv_get_verification_code).isEnabled = true
                        if (bean != null) ToastUtil.show(bean.msg)
                        return
                    }
                    // The countdown starts only after a confirmed send, so the button stays locked
                    // for 60 seconds from then.
                    countDownTimer.start()
                    ToastUtil.show("验证码已发送")
                }

                override fun onFailure(call: Call<StatusBean>, t: Throwable) {
                    loadingDialog?.dismissDialog()
                    findViewById<ShapeTextView>(R.id.tv_get_verification_code).isEnabled = true
                }
            })
    }

    /**
     * 提交表单
     */
    fun submit() {
        val mobileNumber = findViewById<EditText>(R.id.et_account).text.toString().trim()
        if (TextUtils.isEmpty(mobileNumber)) {
            ToastUtil.show("请填写手机号码")
            return
        }
        if (mobileNumber.length != 11) {
            ToastUtil.show("手机号码有误，请重新填写")
            return
        }
        val verificationCode = findViewById<EditText>(R.id.et_verification_code).text.toString().trim()
        if (TextUtils.isEmpty(verificationCode)) {
            ToastUtil.show("请填写验证码")
            return
        }
        // The code must be exactly 6 characters and the password at least 6, counted after
        // trimming.
        if (verificationCode.length != 6) {
            ToastUtil.show("验证码有误，请重新填写")
            return
        }
        val password = findViewById<EditText>(R.id.et_password).text.toString().trim()
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show("密码不能为空")
            return
        }
        if (password.length < 6) {
            ToastUtil.show("密码不能少于6位")
            return
        }
        loadingDialog?.showDialog()
        ApiClient().verifyCode(mobileNumber, verificationCode)
            .enqueue(object : Callback<StatusBean> {
                override fun onResponse(call: Call<StatusBean>, response: Response<StatusBean>) {
                    loadingDialog?.dismissDialog()
                    // When the body is missing, nothing happens beyond hiding the dialog; no
                    // message is shown.
                    if (response.body() != null) {
                        if (response.body()!!.status) {
                            resetPassword(mobileNumber)
                        } else {
                            ToastUtil.show(response.body()!!.msg)
                        }
                    }
                }

                override fun onFailure(call: Call<StatusBean>, t: Throwable) {
                    loadingDialog?.dismissDialog()
                }
            })
    }

    /**
     * Runs only after verifyCode has reported success for the same mobile number.
     */
    private fun resetPassword(mobile: String) {
        // Reads the password field again, so any edit made while verification was in flight is
        // what gets sent. The length rule is checked again here.
        val password = findViewById<EditText>(R.id.et_password).text.toString().trim()
        if (password.length < 6) {
            ToastUtil.show("密码不能少于6位")
            return
        }
        // Only this request is kept in call, so it is the one onDestroy can cancel.
        call = ApiClient().resetPassword(mobile, password)
        loadingDialog?.showDialog()
        call?.enqueue(object : Callback<StatusBean> {
            override fun onResponse(call: Call<StatusBean>, response: Response<StatusBean>) {
                loadingDialog?.dismissDialog()
                // A missing body ends the callback silently once the dialog is hidden.
                val bean = response.body() ?: return
                if (bean.status) {
                    ToastUtil.show("密码修改成功")
                    // A successful reset hands the user to the login flow and closes this screen.
                    LoginFlow().login(this@NewModifyPasswordActivity)
                    finish()
                } else {
                    ToastUtil.show(bean.msg)
                }
            }

            override fun onFailure(call: Call<StatusBean>, t: Throwable) {
                loadingDialog?.dismissDialog()
                countDownTimer.cancel()
                countDownTimer.onFinish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so its ticks no longer update this screen's views after it is destroyed.
        countDownTimer.cancel()
        call?.cancel()
    }

}
