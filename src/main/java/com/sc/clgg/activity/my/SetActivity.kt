/*
 * Settings screen that shows or hides the account-only rows based on whether a username is stored,
 * and sends each row's tap to its page, the dialer or a web page. The update check asks the server
 * for version info, passing the installed version name and, when logged in, the username. It then
 * compares the server's version code with the installed one and either shows a toast or hands the
 * result to ApkInstaller. Update callbacks do their UI work by posting through mHandler onto the
 * main looper. Logout clears the stored login data and the push alias, broadcasts a LoginEvent and
 * returns to MainActivity.
 */
package com.sc.clgg.activity.my

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import cn.jpush.android.api.JPushInterface
import com.sc.clgg.R
import com.sc.clgg.activity.MainActivity
import com.sc.clgg.activity.WebActivity
import com.sc.clgg.activity.login.LogoutAccountOneActivity
import com.sc.clgg.activity.my.set.AboutUsActivity
import com.sc.clgg.activity.my.set.FeedbackActivity
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.LoginEvent
import com.sc.clgg.updater.bean.AppInfo
import app.config2.EnvConfig
import app.util.PrefsHelper
import app.login.PageRouter
import app.login.UserPrefs
import app.login.makeDIAL
import com.sc.clgg.updater.AppUpdater
import com.sc.clgg.updater.callback.AppUpdateCallback
import app.util.file.AppUtils
import com.sc.clgg.updater.install.ApkInstaller
import kotlinx.android.synthetic.main.activity_set.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONObject

/**
 * 设置
 */
class SetActivity : BaseImmersionActivity(){

    //在主线程显示Toast
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Prefix for the version-check request; versionUpdate appends the installed version name, so
     * version name 2.1.0 ends the URL with verNumber=2.1.0.
     */
    val APP_VERSION_URL = EnvConfig.WEB_URL + "sys/version/getInfo?systemFlag=0&verNumber="

    /**
     * Each row is hidden when no username is stored; this runs only from onCreate, so a login
     * change made while the screen is open is not reflected here.
     */
    private fun initViews(){
        tv_logout.visibility = if (TextUtils.isEmpty(UserPrefs().username)) View.GONE else View.VISIBLE
        tv_my_address.visibility = if (TextUtils.isEmpty(UserPrefs().username)) View.GONE else View.VISIBLE
        exitTxt.visibility = if (TextUtils.isEmpty(UserPrefs().username)) View.GONE else View.VISIBLE
    }

    private fun versionUpdate() {
        val url = APP_VERSION_URL + AppUtils.getVersionName(this)
        // 已登录时附带用户code
        val versionInfoUrl = if (!TextUtils.isEmpty(UserPrefs().username)) url + "&userCode=" + UserPrefs().username else url
        // The activity is passed as the last argument and is detached again in onDestroy through
        // unregister.
        AppUpdater.getInstance().updateManager.checkVersion(
            versionInfoUrl,
            object : AppUpdateCallback {

                // Any request failure gives the same network-error toast; it is posted so it is
                // shown on the main thread.
                override fun onError(throwable: Throwable) {
                    mHandler.post(object : Runnable {
                        override fun run() {
                            Toast.makeText(this@SetActivity, "网络错误，更新版本失败", 0).show()
                        }
                    })
                }

                override fun success(response: String) {
                    //解析Json数据
                    val version = AppInfo.fromJson(response)
                    // When AppInfo.fromJson yields null, the raw text is parsed again, and the
                    // server-error toast appears only if it contains a versionInfo object;
                    // otherwise nothing is shown.
                    if (version == null) {
                        //不能成功调用接口的情况
                        val jsonObject = JSONObject(response)
                        val `object` = jsonObject.optJSONObject("versionInfo")
                        if (`object` != null) {
                            mHandler.post(object : Runnable {
                                override fun run() {
                                    Toast.makeText(
                                        this@SetActivity,
                                        "服务器返回版本信息错误",
                                        0
                                    ).show()
                                }
                            })
                        }
                    } else {
                        // A response that parses but reports no success leads to the toast that
                        // points the user to the app market.
                        val isSuccess = version.isSuccess
                        if (isSuccess) {
                            try {
                                val versionInfo = version.versionInfo
                                // The server's versionCode is a string converted to Int and
                                // compared with the installed code: server 25 with installed 25
                                // gives the up-to-date toast, while server 26 starts the install
                                // path.
                                if (versionInfo.versionCode.toInt() <= AppUtils.getVersionCode(
                                        this@SetActivity
                                    )
                                ) {
                                    mHandler.post(object : Runnable {
                                        override fun run() {
                                            Toast.makeText(
                                                this@SetActivity,
                                                "已经是最新版本了!!!",
                                                0
                                            ).show()
                                        }
                                    })
                                } else {
                                    // Downloads go into a Download folder under the app's external
                                    // files directory.
                                    val targetDir =
                                        this@SetActivity.getExternalFilesDir(null).toString() + "/Download"
                                    mHandler.post(object : Runnable {
                                        override fun run() {
                                            // The installer gets the whole parsed AppInfo, not
                                            // just the version code, and runs on the main thread.
                                            ApkInstaller
                                                .install(
                                                    this@SetActivity,
                                                    version,
                                                    targetDir
                                                )
                                        }
                                    })
                                }
                            } catch (e: Exception) {
                            }

                        } else {
                            //失败
                            mHandler.post(object : Runnable {
                                override fun run() {
                                    Toast.makeText(
                                        this@SetActivity,
                                        "版本检查请求不成功，请至应用市场更新",
                                        0
                                    ).show()
                                }
                            })
                        }
                    }
                }
            },
            this@SetActivity
        )
    }

    /**
     * 退出登录
     */
    fun logOutSeting(){
        // 重置ETC不再提醒标记
        if (!TextUtils.isEmpty(UserPrefs().username)) {
            // The reset key is the prefix joined directly to the username, so user abc resets
            // etc_not_remindabc; it reads the username and therefore runs before clear() below.
            PrefsHelper.getEditor("sp").putBoolean(
                "etc_not_remind" + UserPrefs().username, false
            ).apply()
            UserPrefs().userId = ""

        }
        // Token and token type are blanked explicitly before the full clear.
        UserPrefs().token = ""
        UserPrefs().tokenType = ""
        // 解除别名绑定
        JPushInterface.deleteAlias(this, 0)
        UserPrefs().clear()
        // Subscribers learn of the logout through this event; the code 7783 is passed through as
        // is.
        EventBus.getDefault().post(LoginEvent(7783))
        val toast = Toast.makeText(this, "退出登录成功", Toast.LENGTH_LONG)
        toast.show()
        // Opens MainActivity and finishes this screen so Back does not return to the logged-out
        // settings.
        startActivity<MainActivity>()
        finish()
    }

    /**
     * 退出登录二次弹窗
     */
    fun logOutOperationSetting(){
        // The buttons are swapped from their usual roles: the negative button, labelled confirm,
        // logs out, and the positive one, labelled cancel, only closes the dialog.
        AlertDialog.Builder(this)
            .setMessage("确定退出登录？")
            .setNegativeButton("确定", DialogInterface.OnClickListener { _, _ ->
                logOutSeting()
            })
            .setPositiveButton("取消",
                DialogInterface.OnClickListener { _, _ -> }
            )
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set)
        setTopTitle("设置")

        // Row visibility is set before the listeners are attached; hidden rows still get listeners
        // but cannot be tapped.
        initViews()
        //意见反馈
        tv_feedback.setOnClickListener {
            startActivity<FeedbackActivity>()
        }
        //客服电话
        tv_custom_service.setOnClickListener {
            makeDIAL(this,"19900000000")
        }
        //关于我们
        tv_about.setOnClickListener {
            startActivity<AboutUsActivity>()
        }
        //隐私政策
        tv_privacy.setOnClickListener {
            WebActivity.start(this, "隐私政策", "http://platform.vendor.example:8050/privacy", false)
        }
        //检查APP更新
        relayout_check_apk_update.setOnClickListener {
            versionUpdate()
        }
        //退出登录
        exitTxt.setOnClickListener {
            logOutOperationSetting()
        }
        //注销账号
        tv_logout.setOnClickListener {
            // The account-deletion flow opens only if checkLogin passes.
            if( UserPrefs().checkLogin(this)) startActivity(Intent(this, LogoutAccountOneActivity::class.java))
        }
        //收货地址
        tv_my_address.setOnClickListener {
            if(UserPrefs().checkLogin(this)) PageRouter().open(this, "pagesUser/address/address")
        }
        //显示APP版本号
        tv_current_version.text = AppUtils.getVersionNameWithBuild(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this activity, which checkVersion received as its last argument.
        AppUpdater.getInstance().updateManager.unregister(this)
    }
}
