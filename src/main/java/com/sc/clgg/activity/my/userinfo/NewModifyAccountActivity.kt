/*
 * Lets a logged-in user change their account phone number: they enter a new number, request an SMS
 * code for it, and then submit the number and code. The send button starts a verify-code request,
 * and on success a 60-second countdown keeps that button disabled. The commit button sends the old
 * mobile and user id from UserPrefs, plus the new number and the code. A success closes the
 * screen. Both pending network calls and the timer are held in fields so onDestroy can cancel
 * them.
 */
package com.sc.clgg.activity.my.userinfo

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.TextView
import android.widget.Toast

import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.StatusBean

import app.dialog.LoadingDialogManager
import app.net.ApiClient
import app.login.UserPrefs
import app.util.PhoneUtils

import kotlinx.android.synthetic.main.activity_modify_account_new.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewModifyAccountActivity : BaseImmersionActivity() {
    /**
     * Holds the in-flight verify-code request; it is replaced on each send so onDestroy cancels
     * only the latest one.
     */
    private var http: Call<StatusBean>? = null
    /**
     * Holds the in-flight phone-change request, kept for cancellation in onDestroy.
     */
    private var commitHttp: Call<Check>? = null

    private var mLoadingDialogHelper: LoadingDialogManager? = null //加载框

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_account_new)
        initTitle("修改账号")
        mLoadingDialogHelper = LoadingDialogManager(this)

        findViewById<TextView>(R.id.tvSend).setOnClickListener {
            // The button is disabled first to block repeated taps. Every early return, failure or
            // rejected response below re-enables it, while a successful send leaves it disabled
            // until the countdown finishes.
            tvSend.isEnabled = false
            if (etNewPhone.text.isEmpty()) {
                Toast.makeText(this, "请输入新手机号", Toast.LENGTH_SHORT).show()
                tvSend.isEnabled = true
                return@setOnClickListener
            }

            if (!PhoneUtils.isMobile(etNewPhone.text.toString())) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                tvSend.isEnabled = true
                return@setOnClickListener
            }
            // Validation checks the untrimmed text, but the number sent is trimmed.
            sendCode(etNewPhone.text.toString().trim())
        }

        findViewById<TextView>(R.id.tvCommitLogout).setOnClickListener {
            // Runs the same phone checks as the send button, then requires a non-empty code,
            // before anything reaches the server.
            if (etNewPhone.text.isEmpty()) {
                Toast.makeText(this, "请输入新手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (!PhoneUtils.isMobile(etNewPhone.text.toString())) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (etVCode.text.toString().isEmpty()) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            commitLogout()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        http?.cancel()
        commitHttp?.cancel()
        // Stopping the timer keeps onTick and onFinish from writing to tvSend after the activity
        // is gone.
        mCountDownTimer.cancel()
    }

    /**
     * Runs for 60 seconds with a tick each second. Because it is a property initializer, it is
     * built when the activity is constructed, before onCreate.
     */
    private val mCountDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            tvSend.text = "发送验证码"
            tvSend.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division gives whole seconds left, so 59999 ms shows as 59 and the last tick
            // before onFinish shows 0 or 1.
            tvSend.text = String.format(getString(R.string.text_1), millisUntilFinished / 1000)
        }
    }

    /**
     * 获取验证码
     */
    private fun sendCode(phone: String) {
        mLoadingDialogHelper?.showDialog()
        http = ApiClient().sendVerifyCode(phone)
        http?.enqueue(object : Callback<StatusBean> {
            override fun onFailure(call: Call<StatusBean>, t: Throwable) {
                tvSend.isEnabled = true
                mLoadingDialogHelper?.dismissDialog()
                Toast.makeText(this@NewModifyAccountActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<StatusBean>, response: Response<StatusBean>) {
                mLoadingDialogHelper?.dismissDialog()
                // A null body counts as failure because null == true is false, so the button is
                // re-enabled and the server msg or a network-anomaly text is shown.
                if (response.body()?.status == true) {
                    mCountDownTimer.start()
                    Toast.makeText(this@NewModifyAccountActivity, "验证码已发送", Toast.LENGTH_SHORT).show()
                } else {
                    tvSend.isEnabled = true
                    Toast.makeText(this@NewModifyAccountActivity, response.body()?.msg ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * 提交申请
     */
    private fun commitLogout() {
        mLoadingDialogHelper?.showDialog()
        commitHttp =
                ApiClient().changeMobile(UserPrefs().mobile, etNewPhone.text.trim().toString(), UserPrefs().userId, etVCode.text.trim().toString())
        commitHttp?.enqueue(object : Callback<Check> {
            override fun onFailure(call: Call<Check>?, t: Throwable?) {
                mLoadingDialogHelper?.dismissDialog()
                Toast.makeText(this@NewModifyAccountActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<Check>?, response: Response<Check>?) {
                mLoadingDialogHelper?.dismissDialog()
                // Only an explicit success flag counts. A null response or body falls to the error
                // toast.
                if (response?.body()?.success == true) {
                    Toast.makeText(this@NewModifyAccountActivity, "账号修改成功", Toast.LENGTH_SHORT).show()
                    // Updates userName in PersonalDataActivity's shared personalData to the new
                    // number, but only when that object has been set.
                    var bean = PersonalDataActivity.personalData
                    if (bean != null) bean.userName = etNewPhone.text.toString().trim()
                    finish()
                } else {
                    Toast.makeText(this@NewModifyAccountActivity, response?.body()?.msg ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
