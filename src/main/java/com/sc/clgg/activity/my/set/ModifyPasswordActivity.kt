/*
 * Checks the old, new and repeated passwords locally. Once they pass, it asks the server to change
 * the password of the stored mobile number and closes the page on success.
 */
package com.sc.clgg.activity.my.set

import android.os.Bundle
import app.login.UserPrefs
import app.net.ApiClient
import com.sc.clgg.R
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.StatusBean
import com.sc.clgg.util.ToastUtil
import kotlinx.android.synthetic.main.activity_modify_password.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Changes the password of the logged-in user with the old one. */
class ModifyPasswordActivity : BaseImmersionActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)
        initTitle("修改密码")
        tv_modify_ok.setOnClickListener { submit() }
    }

    private fun submit() {
        val old = et_old_password.text.toString().trim()
        val new = et_new_password.text.toString().trim()
        // The checks run in order and stop at the first failure: an empty old password, then a new
        // one under six characters after trimming, then a repeat that differs. For example, a
        // five-character new password is refused before the repeat is compared.
        when {
            old.isEmpty() -> ToastUtil.show("请输入原密码")
            new.length < 6 -> ToastUtil.show("密码不能少于6位")
            new != et_confirm_password.text.toString().trim() -> ToastUtil.show("两次输入的密码不一致")
            else -> {
                showLoading()
                ApiClient().modifyPassword(UserPrefs().mobile, old, new).enqueue(object : Callback<StatusBean> {
                    override fun onResponse(call: Call<StatusBean>, response: Response<StatusBean>) {
                        hideLoading()
                        // A response without a body only hides the loading view and shows no
                        // message. Otherwise the server's message is always shown, and status
                        // decides whether the page closes.
                        val bean = response.body() ?: return
                        ToastUtil.show(bean.msg)
                        if (bean.status) finish()
                    }

                    override fun onFailure(call: Call<StatusBean>, t: Throwable) {
                        hideLoading()
                        ToastUtil.show(getString(R.string.network_anomaly))
                    }
                })
            }
        }
    }
}
