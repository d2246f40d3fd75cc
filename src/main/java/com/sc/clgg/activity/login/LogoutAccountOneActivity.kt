/*
 * Cancels the logged-in account after the user proves ownership of its phone with an SMS code. The
 * phone number is read from UserPrefs once and used both to request the code and to submit the
 * cancellation. When the server accepts, the local session is cleared through AppExitHelper. The
 * user then returns to the main screen with the activities above it closed, and this screen
 * finishes.
 */
package com.sc.clgg.activity.login

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.login.AppExitHelper
import app.login.UserPrefs
import app.net.ApiClient
import com.sc.clgg.R
import com.sc.clgg.activity.MainActivity
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.StatusBean
import kotlinx.android.synthetic.main.activity_logout_account.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Cancels the logged-in account, confirmed with the SMS code sent to its phone; then the user is logged out. */
class LogoutAccountOneActivity : BaseImmersionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_account)
        initTitle("注销账号")
        // The number is read once at creation, so both requests use the same value even if the
        // stored one changes later.
        val phone = UserPrefs().mobile
        tv_logout_phone.text = phone
        tv_logout_send.setOnClickListener {
            // The send button stays disabled after a successful send; it is enabled again only on
            // a failed or rejected request.
            tv_logout_send.isEnabled = false
            ApiClient().sendVerifyCode(phone).enqueue(object : Callback<StatusBean> {
                override fun onResponse(call: Call<StatusBean>, response: Response<StatusBean>) {
                    // The comparison with true treats a missing body the same as a false status.
                    if (response.body()?.status != true) {
                        tv_logout_send.isEnabled = true
                    }
                    Toast.makeText(this@LogoutAccountOneActivity, response.body()?.msg ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                }

                override fun onFailure(call: Call<StatusBean>, t: Throwable) {
                    tv_logout_send.isEnabled = true
                    Toast.makeText(this@LogoutAccountOneActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                }
            })
        }
        tv_logout_commit.setOnClickListener {
            val code = et_logout_code.text.toString().trim()
            // Only an empty code is rejected locally; whether the code is right is decided by the
            // server.
            if (code.isEmpty()) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showLoading()
            ApiClient().logoutAccount(phone, code).enqueue(object : Callback<Check> {
                override fun onResponse(call: Call<Check>, response: Response<Check>) {
                    hideLoading()
                    val body = response.body()
                    // A null body or a false success both stop here with the server's message, or
                    // the network text when there is none.
                    if (body?.success != true) {
                        Toast.makeText(this@LogoutAccountOneActivity, body?.msg ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                        return
                    }
                    // The logout runs before the navigation, so the main screen opens with the
                    // session already cleared.
                    AppExitHelper.logout(this@LogoutAccountOneActivity)
                    Toast.makeText(this@LogoutAccountOneActivity, "账号已注销", Toast.LENGTH_SHORT).show()
                    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity
                    // in the task, so the account screens cannot be reached with back.
                    startActivity(Intent(this@LogoutAccountOneActivity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    finish()
                }

                override fun onFailure(call: Call<Check>, t: Throwable) {
                    hideLoading()
                    Toast.makeText(this@LogoutAccountOneActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
