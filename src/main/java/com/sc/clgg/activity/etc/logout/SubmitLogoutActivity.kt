/*
 * Submits a logout request for the ETC card passed in under "etcInfo" as soon as the screen is
 * created, then shows either the success panel or the failure panel. init reads the card, wires
 * the four buttons and sends the first request. The retry button repeats the same call with the
 * same card number. Each callback hides the loading indicator before switching panels.
 */
package com.sc.clgg.activity.etc.logout

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.sc.clgg.R
import com.sc.clgg.activity.etc.EtcActivity
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Check
import com.sc.clgg.bean.LogoutCardBean
import app.net.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubmitLogoutActivity : BaseImmersionActivity() {

    private var etcCardInfo: LogoutCardBean.EtcInfoBean? = null
    /**
     * Holds the most recent request; each retry replaces it.
     */
    private var logoutHttp: Call<Check>? = null

    private fun initClickEvent() {
        findViewById<TextView>(R.id.tv_success_home).setOnClickListener {
            val intent = Intent(this@SubmitLogoutActivity, EtcActivity::class.java)
            startActivity(intent)
            finish()
        }
        findViewById<TextView>(R.id.tv_check_process).setOnClickListener {
            // The progress screen gets the card number and plate as separate extras, and either
            // may be null if no card was passed in.
            val intent = Intent(this@SubmitLogoutActivity, LogoutProDetailActivity::class.java)
                .putExtra("etcNo", etcCardInfo?.eCardNo)
                .putExtra("vehiclePlate", etcCardInfo?.vehiclePlate)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_failure_home).setOnClickListener {
            val intent = Intent(this@SubmitLogoutActivity, EtcActivity::class.java)
            startActivity(intent)
            finish()
        }
        findViewById<TextView>(R.id.tv_submit_again).setOnClickListener {
            // Retry resends the same card number; with no card it does nothing.
            submitLogout(etcCardInfo?.eCardNo)
        }
    }

    /**
     * 显示提交注销结果
     */
    private fun submitSucc(isSuccess: Boolean) {
        // Exactly one of the two panels is visible after this runs. INVISIBLE keeps the hidden
        // panel's space in the layout.
        if (isSuccess) { //提交成功
            findViewById<LinearLayout>(R.id.layout_submit_sussess).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_submit_failure).visibility = View.INVISIBLE
        } else { //提交失败
            findViewById<LinearLayout>(R.id.layout_submit_sussess).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.layout_submit_failure).visibility = View.VISIBLE
        }
    }

    /**
     * 提交注销
     */
    private fun submitLogout(etcNo: String?) {
        // With no card number, no request is sent, no loading indicator appears and neither panel
        // is switched.
        etcNo ?: return
        showLoading()
        logoutHttp = ApiClient().logout(etcNo, 0, false)
        logoutHttp?.enqueue(object : Callback<Check> {
            override fun onFailure(call: Call<Check>, t: Throwable) {
                hideLoading()
                // A network failure shows the failure panel, so the retry button becomes
                // reachable.
                submitSucc(false)
                val toast = Toast.makeText(
                    this@SubmitLogoutActivity,
                    R.string.network_anomaly, Toast.LENGTH_SHORT)
                toast.show()
            }

            override fun onResponse(call: Call<Check>, response: Response<Check>) {
                hideLoading()
                val check = response.body()
                // A response with no body, such as an HTTP error status, only hides the loading
                // indicator: neither panel changes and no message is shown.
                if (check != null) {
                    if (check.success) {
                        submitSucc(true)

                    } else {
                        // A rejection from the server shows the failure panel along with the
                        // server's message.
                        submitSucc(false)
                        val toast =
                            Toast.makeText(
                                this@SubmitLogoutActivity,
                                check.msg.toString(),
                                Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_logout)

        init()
    }

    fun init() {
        findViewById<TextView>(R.id.titlebar_title).text = "注销提交"
        //获取传递的etc卡信息
        etcCardInfo = intent.getParcelableExtra("etcInfo")

        initClickEvent()

        // The request is sent after the listeners are set, so retry already works if this first
        // attempt fails.
        submitLogout(etcCardInfo?.eCardNo)
    }
}
