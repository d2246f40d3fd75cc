/*
 * Sets up process-wide state when the app process starts. onCreate stores the instance in a static
 * field and loads the environment URLs, then may replace ENV_CODE with a saved choice and load the
 * URLs again. It also records the screen size and version code. Third-party SDKs start only if the
 * stored "mAggree" flag is true; otherwise JCollectionAuth data collection is turned off.
 * initAllSdkMethod leads to initSdk, which starts some SDKs on the calling thread and hands the
 * rest to a background thread.
 */
package com.sc.clgg.application

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.multidex.MultiDex
import app.bootstrap.init
import app.bootstrap.initBugly
import app.config2.EnvConfig
import app.login.ModuleInitializer
import app.login.PageRouter
import app.util.PrefsHelper
import app.util.file.AppUtils
import cn.jiguang.api.utils.JCollectionAuth
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jpush.android.api.JPushInterface
import com.hdgq.locationlib.LocationOpenApi
import com.sc.clgg.bean.Location
import com.sc.clgg.service.AppService
import com.wt.sl.sdkep.EpSDK
import io.dcloud.common.util.RuningAcitvityUtil
import java.util.ArrayList
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.windowManager

@SuppressLint("StaticFieldLeak")
class App : Application() {
    companion object {
        /**
         * lateinit, so reading app or instance before onCreate assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var app: App
        val instance: App
            get() = app
    }

    /**
     * 屏幕宽
     */
    var screenWidth = 0

    /**
     * 屏幕高
     */
    var screenHeight = 0

    /**
     * app版本号
     */
    var appVersion: Int = 0

    var array: ArrayList<Location.Data>? = null

    var fromUni = false
    var colorHex: String? = null

    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded during startup.
        MultiDex.install(base)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before any other startup call, so code that later reaches App.instance gets
        // this object.
        app = this
        /*步骤一:先加载网络地址*/
        EnvConfig.initUrls()
        init()
        //获取屏幕宽度
        screenWidth = windowManager.defaultDisplay.width
        //获取屏幕高度
        screenHeight = windowManager.defaultDisplay.height
        appVersion = AppUtils.getVersionCode(this).toInt()
        /*步骤一:获取环境变量*/
        if (EnvConfig.ENV_CODE != "002") {
            //        mNetwork 000：未选择环境
            val environment = PrefsHelper.getDefaultPreferences(this).getString("mNetwork", "000")
            // "000" is the default and means no environment has been chosen yet, so the current
            // ENV_CODE is saved as the choice.
            if ("000" == environment) {
                //没有选择环境,保存当前环境
                PrefsHelper.getEditor("sp").putString("mNetwork", EnvConfig.ENV_CODE).apply()
                EnvConfig.initUrls()
            } else {
                // The saved choice replaces ENV_CODE, and initUrls runs again so the URLs match
                // it.
                EnvConfig.ENV_CODE = environment
                EnvConfig.initUrls()
            }
        }
        /*步骤一:判断是否同意隐私政策*/
        if (PrefsHelper.getDefaultPreferences(this).getBoolean("mAggree", false)) {
            //同意隐私政策
            initAllSdkMethod()
        } else {
            //不同意隐私政策
            JCollectionAuth.setAuth(this, false) //一律禁止数据采集。(setAuth可以控制sdk的数据采集行为)
        }
    }

    fun initAllSdkMethod() {
        PageRouter().init(this)
        //初始化sdk
        val appName = RuningAcitvityUtil.getAppName(baseContext)
        // When the app name contains "unimp", initSdk is skipped; PageRouter is set up either way.
        if (!appName.contains("unimp")) {
            initSdk()
        }
    }

    /**
     * 初始化SDK
     */
    fun initSdk() {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
        //允许数据采集。(setAuth可以控制sdk的数据采集行为)
        JCollectionAuth.setAuth(this, true)

        //极光认证
        initJVerification()
        //初始化定位sdk
        initLocation()
        // Passes true for every environment code except "002".
        EpSDK.init(EnvConfig.ENV_CODE != "002")

        //在子线程中初始化其余sdk
        doAsync {
            // Runs on an Anko background thread, so these SDKs and the service may still be
            // starting after onCreate returns.
            initThirdPartySdks()
        }
    }

    /**
     * 初始化极光认证
     */
    private fun initJVerification() {
        //关闭调试模式
        JVerificationInterface.setDebugMode(false)
        //初始化sdk，参数：上下文、超时时间
        JVerificationInterface.init(this, 5000) { code, content ->
            if (code == 8000) {
                // Code 8000 is treated as success; either way the result is only logged.
                Log.e(
                    "HLQ_Struggle",
                    "===> 极光认证初始化成功～！ $content  $code"
                )
            } else {
                Log.e(
                    "HLQ_Struggle",
                    "===> 极光认证初始化失败！   $content $code"
                )
            }
        }
    }

    /**
     * 初始化定位服务
     */
    private fun initLocation() {
        LocationOpenApi.init(this)
    }

    private fun initThirdPartySdks() {
        //初始化第三方SDK
        ModuleInitializer().init(this)
        //启动后台服务
        AppService.start(this)
        initBugly()
    }
}
