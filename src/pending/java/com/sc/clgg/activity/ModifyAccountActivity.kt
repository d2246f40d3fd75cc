/*
 * Lets the user change the account's phone number. The send button requests a verification code
 * for the typed number and starts a 60 second countdown. The commit button checks the password,
 * new number and code, then submits the change. Both requests run asynchronously through
 * Retrofit's enqueue, and one loading dialog is shown before each request and dismissed in every
 * callback. A successful change writes the new number into PersonalDataActivity.DATA and closes
 * the screen.
 */
package com.sc.clgg.activity

import android.os.CountDownTimer
import android.os.Bundle
import android.widget.Toast
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Check
import com.sc.clgg.dialog.LoadingDialogHelper
import com.sc.clgg.http.request.AccountRequest
import com.sc.clgg.tool.util.PhoneValidator
import kotlinx.android.synthetic.main.activity_modify_account.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ModifyAccountActivity:BaseImmersionActivity(){
    /**
     * Holds the send-code request started by tv_send; onDestroy cancels it.
     */
    private var call_commit: Call<Check>? = null
    /**
     * Holds the account-change request started by tv_commit.
     */
    private var call_verificationCode: Call<Check>? = null
    private var mLoadingDialogHelper: LoadingDialogHelper? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_account)
        setTitleText("修改账号")
        // Created once with this activity as its context and shared by both click handlers.
        mLoadingDialogHelper = LoadingDialogHelper(this)
        tv_send.onClick {
            // Disabled before the request so repeated taps can't send another code; a failed
            // request or the timer's onFinish turns it back on.
            tv_send.isEnabled = false
            call_commit = AccountRequest().sendVerificationCode(et_new_phone.getText().toString())
            mLoadingDialogHelper?.show()
            call_commit?.enqueue(object : Callback<Check> {
                override fun onFailure(call: Call<Check>?, t: Throwable?) {
                    mLoadingDialogHelper?.dismiss()
                    tv_send.isEnabled = true
                }

                override fun onResponse(call: Call<Check>?, response: Response<Check>?) {
                    mLoadingDialogHelper?.dismiss()
                    val data = response?.body()
                    // A null body, or a success that is false or null, closes the dialog and
                    // re-enables the send button without starting the countdown.
                    if (data?.success == true) {
                        // The button stays disabled while the timer runs; onTick shows the seconds
                        // left and onFinish turns the button back on.
                        mCountDownTimer.start()
                    } else {
                        tv_send.isEnabled = true
                    }
                }

            })
        }
        tv_commit.onClick {
            // Checks run in this order: password, new number present, number format, code. The
            // first one that fails shows its toast and returns before any request is made.
            if (et_current_password.text.length == 0) {
                Toast.makeText(this@ModifyAccountActivity, "请输入密码", Toast.LENGTH_SHORT).show()
                return@onClick
            }
            if (et_new_phone.text.length == 0) {
                Toast.makeText(this@ModifyAccountActivity, "请输入新手机号", Toast.LENGTH_SHORT).show()
                return@onClick
            }
            if (PhoneValidator.isPhoneNumber(et_new_phone.text.toString()).not()) {
                Toast.makeText(this@ModifyAccountActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                return@onClick
            }
            if (et_verification_code.text.length == 0) {
                Toast.makeText(this@ModifyAccountActivity, "请输入验证码", Toast.LENGTH_SHORT).show()
                return@onClick
            }
            // Arguments are passed in the order new number, verification code, current password.
            call_verificationCode = AccountRequest().modifyAccount(et_new_phone.text.toString(),et_verification_code.text.toString(),et_current_password.text.toString())
            mLoadingDialogHelper?.show()
            call_verificationCode?.enqueue(object : Callback<Check> {
                override fun onFailure(call: Call<Check>?, t: Throwable?) {
                    mLoadingDialogHelper?.dismiss()
                }

                override fun onResponse(call: Call<Check>?, response: Response<Check>?) {
                    mLoadingDialogHelper?.dismiss()
                    val data = response?.body()
                    // A failed request or a false or null success only closes the dialog, so the
                    // user stays on this screen and can try again.
                    if (data?.success == true) {
                        Toast.makeText(this@ModifyAccountActivity,"修改成功",Toast.LENGTH_SHORT).show()
                        // Updates the shared user data with the new number; if DATA is null, the
                        // safe call skips the update.
                        PersonalDataActivity.DATA?.userName = et_new_phone?.text.toString()
                        finish()
                    }
                }
            })


        }


    }
    // Re-enables the send button once the 60 second resend delay has passed
    private val mCountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59500 ms left shows as "59s".
            tv_send.setText("${millisUntilFinished/1000}s")
        }

        override fun onFinish() {
            tv_send.setText("发送验证码")
            tv_send.isEnabled = true
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        call_commit?.cancel()
        // Stops the countdown so it no longer updates tv_send after the screen is destroyed.
        mCountDownTimer.cancel()
    }

}
