/*
 * Collects a feedback text and sends it with the stored mobile number, closing the page once the
 * server reports success. A blank text is refused before any request is made, and every outcome is
 * shown as a toast.
 */
package com.sc.clgg.activity.my.set

import android.os.Bundle
import android.widget.Toast
import app.login.UserPrefs
import app.net.ApiClient
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.Check
import kotlinx.android.synthetic.main.activity_feedback.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Sends the user's feedback text. */
class FeedbackActivity : BaseImmersionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initTitle("意见反馈")
        tv_feedback_submit.setOnClickListener {
            // The text is trimmed first, so input of only spaces counts as empty and is refused
            // with a prompt.
            val content = et_feedback.text.toString().trim()
            if (content.isEmpty()) {
                Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showLoading()
            ApiClient().feedback(content, UserPrefs().mobile).enqueue(object : Callback<Check> {
                override fun onResponse(call: Call<Check>, response: Response<Check>) {
                    hideLoading()
                    val body = response.body()
                    // The server's own message is shown whatever the result. A missing body falls
                    // back to the generic network text, and since success is then not true, the
                    // page stays open.
                    Toast.makeText(this@FeedbackActivity, body?.msg ?: getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                    if (body?.success == true) finish()
                }

                override fun onFailure(call: Call<Check>, t: Throwable) {
                    hideLoading()
                    Toast.makeText(this@FeedbackActivity, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
