/*
 * Launch screen that fetches launch-page adverts, shows them as a timed banner slideshow with a
 * five-second skip countdown, and then opens the guide, the main screen or the user agreement
 * dialog. onCreate reads the guide and agreement flags, wires the skip button and the dialog
 * callbacks, then starts the advert request and a version check. The advert result picks the
 * route: until the guide is done and the policy accepted, only the dialog appears; otherwise an
 * empty or failed response opens the main screen at once, and a good one starts the banner. A
 * weakly held main-thread handler drives the countdown (message 0) and the slide advance (message
 * 1), while skip and onDestroy cancel the request and clear pending messages.
 */
package com.sc.clgg.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.sc.clgg.R
import com.sc.clgg.application.App
import com.sc.clgg.base.BaseImmersionActivity
import com.sc.clgg.bean.AdverTData
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

import app.adapter.BannerImageAdapter
import app.config2.EnvConfig
import app.dialog2.UserAgreementDialog
import app.login.AdvertUtil
import app.login.UserPrefs
import app.net.ApiClient
import com.sc.clgg.updater.AppUpdater
import app.util.file.AppUtils
import app.util.PrefsHelper

import org.jetbrains.anko.startActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.lang.ref.WeakReference

class SplashAct : BaseImmersionActivity() {
    /**
     * Pending advert request, kept so the skip button and onDestroy can cancel it; onFailure then
     * sees isCanceled and returns.
     */
    private var call: Call<AdverTData>? = null
    /**
     * Countdown ticks already shown; message 0 increments it once per second and navigates when it
     * reaches 5.
     */
    private var second = 0
    /**
     * Loaded in onCreate from the default preferences key mAggree; while false, every advert
     * outcome shows the agreement dialog instead of navigating.
     */
    private var agreedPolicy = false
    /**
     * Shared by every agreement dialog this screen shows: cancel finishes the screen, and confirm
     * stores consent, initialises the SDKs and opens the guide.
     */
    var dialogListener: UserAgreementDialog.OnClickListener? = null
    /**
     * Set to true by the advert response when the body is missing, unsuccessful or has no data,
     * which chooses the main screen over the slideshow.
     */
    private var shouldGoMain = false
    /**
     * Bound only in showLaunchPicNew, before message 1 is posted, because message 1 reads it and
     * reading a lateinit before binding throws.
     */
    private lateinit var banner: Banner<String, BannerImageAdapter>
    /**
     * Index of the next slide message 1 will show; it only grows, so the slideshow runs once and
     * stops at the list size.
     */
    private var launchPicIndex = 0
    /**
     * Advert response kept for the tracking calls in message 1; set in showLaunchPicNew before
     * that message is sent.
     */
    private lateinit var adverTData: AdverTData

    //是不是展示新手引导
    private var showGuide = true

    //启动页总秒数
    private var allSecond = 5
    /**
     * Image URLs in response order; a null URL becomes an empty string, so indexes still match
     * positions in the advert data.
     */
    private var launchPicList = ArrayList<String>()

    /**
     * The URL ends with the verNumber parameter, so checkAppVersion can append the installed
     * version name directly.
     */
    val appVersionUrl: String = EnvConfig.WEB_URL + "sys/version/getInfo?systemFlag=0&verNumber="

    /**
     * Holds the activity weakly, so queued countdown and slide messages do not keep a finished
     * screen in memory.
     */
    private val handler: MyHandler =
        MyHandler(WeakReference(this@SplashAct))

    /**
     * 检查版本
     */
    private fun checkAppVersion() {
        // With version name 2.1.0 the query ends in verNumber=2.1.0; userCode is appended only
        // when UserPrefs holds a non-empty user id.
        var url = appVersionUrl + AppUtils.getVersionName(this@SplashAct)
        if (!TextUtils.isEmpty(UserPrefs().userId)) {
            url += "&userCode="+UserPrefs().userId
        }
        // The result goes to VersionCheckCallback, which runs alongside the advert request and
        // does not navigate.
        AppUpdater.getInstance().updateManager.checkVersion(
            url,
            VersionCheckCallback(), this@SplashAct
        )
    }

    /**
     * Opens the main screen without extras and finishes, so Back does not return to the splash.
     */
    private fun goToMain(){
        val intent = Intent(this@SplashAct, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun loadData() {
        // Reset before the request; the response then sets it from its own body alone.
        shouldGoMain = false
        val advertCall = ApiClient().getAdvert("APP启动页")
        call = advertCall
        advertCall?.enqueue(object : Callback<AdverTData?> {
            override fun onResponse(
                call: Call<AdverTData?>?,
                response: Response<AdverTData?>?
            ) {
                // shouldGoMain stays false only if a body arrived, reported success and carried
                // non-empty data.
                if (response?.body() == null) {
                    shouldGoMain = true
                }
                response?.body()?.let { body ->
                    if (!body.success) {
                        shouldGoMain = true
                    }
                    if (body.data == null || body.data?.size == 0) {
                        shouldGoMain = true
                    }
                    val data = body.data
                    // Only a non-empty list replaces launchPicList, so the slideshow never starts
                    // on an empty list and 5000 / size in message 1 cannot divide by zero.
                    if (data != null && data.isNotEmpty()) {
                        launchPicList.clear()
                        for (dataBean in data) {
                            launchPicList.add(dataBean.imageUrl ?: "")
                        }
                    }
                }
                // The agreement gate wins over any advert outcome: with the guide pending or the
                // policy unaccepted, the dialog appears even when adverts loaded.
                if (showGuide || !agreedPolicy) {
                    UserAgreementDialog(this@SplashAct).showWithTitle("温馨提示", dialogListener)
                    return
                } else {
                    if (shouldGoMain) {
                        goToMain()
                    } else {
                        // The !! holds because shouldGoMain stays false only when a body was
                        // present.
                        showLaunchPicNew(launchPicList, response?.body()!!)

                    }
                }
            }

            // A cancelled call or a finishing screen does nothing. Otherwise the agreement dialog
            // is shown while the guide is pending or the policy is unaccepted, else the main
            // screen opens.
            override fun onFailure(call: Call<AdverTData?>?, throwable: Throwable?) {
                if (call?.isCanceled == true || isFinishing) return
                if (showGuide || !agreedPolicy) {
                    UserAgreementDialog(this@SplashAct).showWithTitle("温馨提示", dialogListener)
                    return
                }
                goToMain()
            }
        })
    }

    private fun showLaunchPicNew(
        list: ArrayList<String>,
        body: AdverTData
    ) {
        // Callers reach here only with non-empty data; on empty data it returns before posting any
        // message, so no timer starts.
        if (body.data == null || body.data?.size == 0) return
        // Skip stays hidden when no URLs were collected.
        findViewById<TextView>(R.id.tv_skip).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        val adapter = BannerImageAdapter(list)
        banner = findViewById<Banner<String, BannerImageAdapter>>(R.id.splashBanner)
        // Auto loop is off because message 1 advances the pages itself, splitting five seconds
        // among them.
        banner.setAdapter(adapter, false)
            .setIndicator(CircleIndicator(this@SplashAct))
            .isAutoLoop(false)
            .setScrollTime(300)
        // A tap records a tracking point with action 1 (the timed display in message 1 uses 2) and
        // opens the main screen with the advert's jump target.
        banner.setOnBannerListener { data: String?, position: Int ->
            //埋点
            AdvertUtil().briedPoint(body, position, 1)
            val jumpPath = AdvertUtil().getSkipPath(body.data!![position].type!!, body, position)
            // An advert with no jump path ignores the tap and leaves the countdown running.
            if (TextUtils.isEmpty(jumpPath)) return@setOnBannerListener
            // Type 5 also passes the H5 link's image URL; other types send only the type and the
            // path.
            if (body.data != null && body.data?.get(position)?.type == 5) {
                goToMainWithArgs(
                    body.data!![position].type, jumpPath,
                    body.data?.get(position)?.typeH5link?.imageUrl
                )
            } else {
                goToMainWithArgs(body.data!![position].type, jumpPath, null)
            }

        }
        // Stored before posting message 1, whose tracking call reads this field.
        this.adverTData = body
        // Message 0 runs now and then every second; message 1 shows the first slide now and then
        // the next one every 5000 / size ms.
        handler.sendEmptyMessage(0)
        handler.sendEmptyMessage(1)
    }


    //去主页带参数
    private fun goToMainWithArgs(type: Int?, path: String, imgUrl: String?) {
        // MainActivity receives the advert type and path under the keys type and path; imgUrl is
        // added only when non-empty, so an absent key means no image.
        val intent = Intent(this@SplashAct, MainActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("path", path)
        if (!TextUtils.isEmpty(imgUrl)) {
            intent.putExtra("imgUrl", imgUrl)
        }
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        /**
         * 创建Dialog回调
         */
        dialogListener = object : UserAgreementDialog.OnClickListener {
            override fun onCancel() {
                finish() // 退出应用
            }

            override fun onConfirm() {
                // Consent goes to the preferences file named sp, and the app-wide SDKs are
                // initialised at this point; the guide opens next regardless of mShowGuide.
                PrefsHelper.getEditor("sp").putBoolean("mAggree", true).apply()
                App.instance.initAllSdkMethod()
                this@SplashAct.startActivity<GuideActivity>()
                finish()
            }
        }
        // Defaults mean show the guide and no consent, so on a first launch either advert outcome
        // shows the agreement dialog.
        showGuide = PrefsHelper.getDefaultPreferences(App.instance).getBoolean(
            "mShowGuide",
            true
        )
        agreedPolicy = PrefsHelper.getDefaultPreferences(App.instance).getBoolean(
            "mAggree",
            false
        )
        // Skip cancels the request and pending ticks first, so neither the response nor message 0
        // opens a second screen, then follows showGuide.
        findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            //取消接口
            call?.cancel()
            handler.removeCallbacksAndMessages(null)
            if (showGuide) {
                startActivity(Intent(this, GuideActivity::class.java))
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
            finish()
        }
        // Both requests start here and run in parallel; only the advert result drives navigation.
        loadData()
        checkAppVersion()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling makes onFailure return on isCanceled, and clearing messages stops the
        // countdown from opening another screen after destruction.
        call?.cancel()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Main-looper handler with two self-rescheduling loops, message 0 for the countdown and
     * message 1 for slides; each tick fetches the activity again and drops the message once it has
     * been collected.
     */
    class MyHandler(val activity: WeakReference<SplashAct>) :
        Handler(
            Looper.getMainLooper()
        ) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (activity.get() == null) return
            when (msg.what) {
                0 -> {
                    // With allSecond at 5 the label reads 5, 4, 3, 2, 1 on ticks 0 to 4, and the
                    // sixth tick, about five seconds in, navigates.
                    if (activity.get()!!.second < 5) {
                        activity.get()!!.findViewById<TextView>(R.id.tv_skip).text =
                            "跳过(" + (activity.get()!!.allSecond - activity.get()!!.second) + ")"
                        activity.get()!!.second++
                        sendEmptyMessageDelayed(0, 1000)
                    } else {
                        //显示引导页 or 主页面
                        if (PrefsHelper.getDefaultPreferences(App.instance).getBoolean(
                                "mShowGuide",
                                true
                            )
                        ) {
                            // mShowGuide is read again from preferences here instead of using the
                            // showGuide field.
                            activity.get()!!.startActivity(
                                Intent(
                                    activity.get(),
                                    GuideActivity::class.java
                                )
                            )
                        } else {
                            activity.get()!!.startActivity(
                                Intent(
                                    activity.get(),
                                    MainActivity::class.java
                                )
                            )
                        }
                        activity.get()!!.finish()
                    }
                }

                1 -> {
                    // Each tick shows slide launchPicIndex, records a display point with action 2
                    // and reschedules after 5000 / size ms; for example, 3 slides get 1666 ms
                    // each, so one pass fits the countdown.
                    if (activity.get()!!.launchPicIndex < activity.get()!!.launchPicList.size) {
                        activity.get()!!.banner.setCurrentItem(activity.get()!!.launchPicIndex)
                        //埋点
                        AdvertUtil().briedPoint(
                            activity.get()!!.adverTData,
                            activity.get()!!.launchPicIndex,
                            2
                        )
                        activity.get()!!.launchPicIndex++
                        sendEmptyMessageDelayed(
                            1,
                            (5000 / activity.get()!!.launchPicList.size).toLong()
                        )
                    }
                }
            }
        }
    }
}
