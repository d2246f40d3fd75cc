/*
 * Drives one-tap phone login through the JVerification SDK. loginAuth checks the environment,
 * configures the auth page and opens it. On success the SDK token is sent to the server for a
 * phone number, then a fresh SDK token plus that phone are exchanged for a session. completeLogin
 * stores the user, starts a profile fetch and posts a LoginEvent. Loading dialog show and dismiss
 * are both posted to the UI thread, so any callback may call them. Outside environment 002 an
 * extra view on the auth page lets the user store another environment code and restarts the
 * process.
 */
package app.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.LoginSettings
import cn.jiguang.verifysdk.api.PreLoginListener
import cn.jiguang.verifysdk.api.PrivacyBean
import cn.jpush.android.api.JPushInterface
import com.sc.clgg.R
import com.sc.clgg.activity.login.InputPhoneNumActivity
import com.sc.clgg.activity.login.LoginRegisterActivity
import com.sc.clgg.application.App
import com.sc.clgg.bean.JVerLoginPhone
import com.sc.clgg.bean.JVerLoginUser
import com.sc.clgg.bean.LoginEvent
import com.sc.clgg.bean.PersonalData
import com.sc.clgg.bean.UserInfoBean
import com.sc.clgg.dialog.LoadingDialog
import com.sc.clgg.dialog.SelectNetWDialog
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.net.ApiClient
import app.config2.EnvConfig
import app.util.PrefsHelper
import app.util.ScreenUtils
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the state of one login flow. getLoginPage must run first, because the private steps read
 * context and activity, and several of them force activity with !!.
 */
class LoginFlow {
    /**
     * Handler() binds to the looper of the thread that builds this object, so the delayed exit
     * runs on that thread; it must have a looper.
     */
    private val handler = Handler()
    /**
     * Application context set by getLoginPage; while it is null, the context?.let guards skip
     * toasts and dialog work.
     */
    private var context: Context? = null
    /**
     * Created on the first environment tap that reaches the dialog, then reused.
     */
    private var selectNetDialog: SelectNetWDialog? = null
    /**
     * Each new phone request overwrites this field with the latest call.
     */
    private var loginPhoneCall: Call<JVerLoginPhone>? = null
    /**
     * Holds the latest session request in the same way.
     */
    private var loginCall: Call<JVerLoginUser>? = null
    /**
     * Activity from the last getLoginPage, used to start screens and to own the loading and
     * environment dialogs.
     */
    private var activity: Activity? = null
    /**
     * Created lazily by showLoadingDialog and reused for every later request of this flow.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Overwritten from prefs by initAppType on each tap before the click handler reads it.
     */
    private var networkEnv = "001"

    /**
     * Keeps the application context for toasts and SDK calls, and the activity for starting
     * screens and dialogs. fromUni is stored on the App singleton, and completeLogin reads it
     * later to pick the event code.
     */
    fun getLoginPage(activity: Activity, fromUni: Boolean) {
        // The application context outlives the activity, so toasts from late network callbacks
        // still have a context.
        this.context = activity.applicationContext
        this.activity = activity
        App.instance.fromUni = fromUni
        // The flow starts right away; there is no separate open call.
        loginAuth()
    }

    /**
     * Warms up the one-tap SDK with a 5000 ms timeout. It is skipped when SDK init did not
     * succeed, and the result is ignored.
     */
    fun preLogin(activity: Activity) {
        if (JVerificationInterface.isInitSuccess()) {
            JVerificationInterface.preLogin(activity, 5000, object : PreLoginListener {
                override fun onResult(code: Int, content: String?, operatorReturn: JSONObject?) {}
            })
        }
    }

    fun login(activity: Activity) {
        // Logs out any user who is still stored before the login page opens.
        if (!TextUtils.isEmpty(UserPrefs().userId)) AppExitHelper.logout(activity)
        // Always passes false, so a completed login from here posts event 7782.
        getLoginPage(activity, false)
    }

    /**
     * Same as login but keeps the caller's fromUni, which later selects 7787 instead of 7782.
     */
    fun goToLogin(activity: Activity, fromUni: Boolean) {
        if (!TextUtils.isEmpty(UserPrefs().userId)) AppExitHelper.logout(activity)
        getLoginPage(activity, fromUni)
    }

    /**
     * Sends the loginToken from the auth page to the server to get the phone number. A null body
     * and a network failure both show the same network anomaly toast.
     */
    private fun getPhoneByToken(cmTkn: String) {
        // The dialog stays up until the response or failure callback dismisses it.
        showLoadingDialog()
        // The ?. on enqueue below skips the request when loginPhone returns null.
        val tokenNumberCall = ApiClient().loginPhone(cmTkn)
        loginPhoneCall = tokenNumberCall
        // Kept in loginPhoneCall so the in-flight request stays reachable from this object.
        tokenNumberCall?.enqueue(object : Callback<JVerLoginPhone> {
            override fun onResponse(call: Call<JVerLoginPhone>, response: Response<JVerLoginPhone>) {
                // Dismissed first, so every return path below leaves no dialog on screen.
                dismissLoadingDialog()
                if (response.body() == null) {
                    context?.let { cxt ->
                        Toast.makeText(cxt, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val body = response.body()
                body?.let {
                    // With success true the phone moves on to getTokenByPhone; otherwise the
                    // server msg is shown, as the text null when msg is null.
                    if (it.success) {//成功
                        // The server's phone number is passed on, and it is sent again with the
                        // SDK token in loginWithCredentials.
                        getTokenByPhone(it.phone)
                    } else {
                        context?.let { cxt ->
                            Toast.makeText(cxt, "${it.msg}", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            // Any failure ends this attempt with the same toast, and nothing is retried.
            override fun onFailure(call: Call<JVerLoginPhone>, t: Throwable) {
                dismissLoadingDialog()
                context?.let{
                    Toast.makeText(it, it.resources.getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun getTokenByPhone(jiguangPhone: String) {
        // The verify environment is checked again here, because it can change after the auth page.
        // If it is unavailable, the flow falls back to manual phone entry.
        if (!JVerificationInterface.checkVerifyEnable(context)) {
            // Opens manual entry with showWeChat true, the same extra loginAuth uses.
            activity?.startActivity(Intent(activity, InputPhoneNumActivity::class.java)
                .putExtra("showWeChat", true))
            return
        }
        // Shown again because getPhoneByToken already dismissed it; the callbacks of
        // loginWithCredentials dismiss it in the end.
        showLoadingDialog()
        // 5000 is the timeout in ms. The SDK calls back from its own thread, and the last two
        // arguments are unused.
        JVerificationInterface.getToken(context, 5000) { code, content, _, _ ->
            //code=2000 时 content 为 token
            if (code == 2000) {
                // Called straight from the SDK thread; loginWithCredentials posts its dialog work
                // to the UI thread and only enqueues the request.
                loginWithCredentials(content, jiguangPhone)
            } else {
                // Errors are shown on the UI thread because they dismiss the dialog and show a
                // toast. In this case content holds the SDK's error text, not a token.
                context?.let {
                    it.runOnUiThread {
                        dismissLoadingDialog()
                        // context is read again inside the posted block, so the toast is skipped
                        // if it became null.
                        context?.let { cxt -> Toast.makeText(cxt, content, Toast.LENGTH_SHORT).show() }
                    }
                }
            }
        }
    }

    /**
     * 拉起一键登录授权页，不支持时进入手机号登录
     */
    private fun loginAuth() {
        //检查验证环境
        if (!JVerificationInterface.checkVerifyEnable(context)) {
            activity?.startActivity(Intent(activity, InputPhoneNumActivity::class.java)
                .putExtra("showWeChat", true))
            return
        }
        // setUIConfig must run before loginAuth so the auth page is built with this config.
        showLoadingDialog()
        setUIConfig()
        val loginSettings = LoginSettings()
        loginSettings.setTimeout(5000)
        // Timeout is 5000 ms. Auto-finish closes the auth page after a result, so the callback
        // below only has to route to the next screen.
        loginSettings.setAutoFinish(true)
        //设置授权界面回调监听
        loginSettings.setAuthPageEventListener(object : AuthPageEventListener {
            // cmd values other than 6 and 7 are ignored, and msg is unused.
            override fun onEvent(cmd: Int, msg: String) {
                //协议复选框的勾选状态
                when (cmd) {
                    // The initial value false matches setPrivacyState(false) in the UI config.
                    6 -> privacyChecked = true
                    7 -> privacyChecked = false
                }
            }
        })

        // The result is handled on the UI thread, since it dismisses the dialog and starts
        // activities. Codes other than the four below only dismiss the loading dialog.
        JVerificationInterface.loginAuth(context, loginSettings) { code, content, _, _ ->
            context?.let {
                it.runOnUiThread {
                    dismissLoadingDialog()
                    if (code == 6000) {//获取成功
                        //用 loginToken 换取手机号
                        getPhoneByToken(content)
                    } else if (code == 2005) {
                        // 2005 and 6001 both fall back to the regular login/register screen.
                        activity?.startActivity(Intent(activity, LoginRegisterActivity::class.java))
                    }else if(code == 6001){
                        activity?.startActivity(Intent(activity, LoginRegisterActivity::class.java))
                    }else if(code == 6004){
                        // 6004 only shows a toast; the loading dialog was already dismissed above.
                        Toast.makeText(context,"正在登录中，稍后再试",Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * 第三方登录
     */
    fun loginWithWeixin(context: Context? = this.context) {
        // A new IWXAPI is created on each call, and the third argument turns on the signature
        // check. The default argument takes the stored context, which is null before getLoginPage.
        val wxApi: IWXAPI = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true)
        // Returns with a toast when WeChat is not installed, so no request is sent.
        if (!wxApi.isWXAppInstalled) {
            context?.let { Toast.makeText(it, "您手机尚未安装微信，请安装后再登录", Toast.LENGTH_SHORT).show() }
            return
        }

        // send oauth request
        val req = SendAuth.Req()
        // snsapi_userinfo asks for the user-info scope.
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        // The boolean sendReq returns is ignored, and nothing in this class handles the auth
        // reply.
        wxApi.sendReq(req)
    }

    /**
     * Exchanges the SDK token and phone for a user session.
     */
    private fun loginWithCredentials(loginToken: String, phone: String) {
        // The single loadingDialog instance is shown again for the session request.
        showLoadingDialog()
        val loginUserCall = ApiClient().loginUser(loginToken, phone)
        loginCall = loginUserCall
        // Retrofit on Android delivers these callbacks on the main thread by default, so the
        // toasts here are not posted.
        loginUserCall?.enqueue(object : Callback<JVerLoginUser> {
            override fun onResponse(call: Call<JVerLoginUser>, response: Response<JVerLoginUser>) {
                dismissLoadingDialog()
                if (response.body() == null) {
                    Toast.makeText(context, R.string.network_anomaly, Toast.LENGTH_LONG).show()
                    return
                }
                val body = response.body()
                body?.let {
                    if (it.success) {//成功
                        // The token and tokenType are saved before completeLogin, so they are
                        // already in prefs when it starts getUserInfo.
                        JPushInterface.setAlias(context, 0, it.userCode.toString())
                        UserPrefs().token = it.jwtToken
                        UserPrefs().tokenType = it.tokenType
                        // userCode becomes the userId, and the phone from the server reply becomes
                        // the account name.
                        completeLogin(it.userCode.toString(), it.phone)
                    } else {
                        // A failed login clears both values, so no token from an earlier attempt
                        // is left behind.
                        UserPrefs().token = ""
                        UserPrefs().tokenType = ""
                        // msg.toString() shows the text null when msg is null.
                        context?.let { cxt -> Toast.makeText(cxt, it.msg.toString(), Toast.LENGTH_SHORT).show() }
                    }
                }
            }

            // Clears the token the same way a rejected login does.
            override fun onFailure(call: Call<JVerLoginUser>, t: Throwable) {
                dismissLoadingDialog()
                UserPrefs().token = ""
                UserPrefs().tokenType = ""
                context?.let { Toast.makeText(it, R.string.network_anomaly, Toast.LENGTH_SHORT).show() }
            }
        })
    }

    /**
     * Public and driven only by its arguments, App.instance.fromUni and, for getUserInfo's toast,
     * the stored context. So it works without the earlier steps of this flow.
     */
    fun completeLogin(userCode: String, phone: String) {
        // The per-user reminder flag is reset on every login for this userCode.
        PrefsHelper.getEditor("sp").putBoolean("etc_not_remind$userCode", false).apply()
        // Stored before getUserInfo starts, while the token saved by loginWithCredentials is
        // already in prefs.
        UserPrefs().userId = userCode
        // Runs asynchronously. The local user info below is saved right away and may later be
        // overwritten by the server profile.
        getUserInfo()
        // The phone fills userName, personalPhone and account alike, because this step has no
        // other name for the user.
        val bean = UserInfoBean().apply {
            this.userCode = userCode
            this.userName = phone
            this.personalPhone = phone
            this.account = phone
        }
        // history_account keeps the last phone that logged in, in the sp prefs.
        PrefsHelper.getEditor("sp").putString("history_account", phone).apply()
        UserPrefs().saveUserInfo(bean)
        UserPrefs().mobile = phone
        // The event code depends on the fromUni flag stored by getLoginPage.
        EventBus.getDefault().post(LoginEvent(if (App.instance.fromUni) 7787 else 7782))
    }

    private fun getUserInfo() {
        // No handle to this call is kept, so its response may arrive after completeLogin has
        // returned and posted its event.
        ApiClient().personalData().enqueue(object : Callback<PersonalData> {
            override fun onResponse(call: Call<PersonalData>, response: Response<PersonalData>) {
                val body = response.body()
                // A non-2xx response does nothing, and a 2xx response with success false shows
                // msg.
                if (response.isSuccessful) {
                    // On success the profile fields overwrite the local ones, including userId,
                    // then it returns early.
                    if (body != null && body.success!!) {
                        val data = body.data
                        val userPrefs = UserPrefs()
                        userPrefs.icon = data.articlePath
                        userPrefs.userId = data.userId!!
                        // username and mobile both take the server mobile, and logout builds its
                        // reminder key from username, so after this that key uses the phone.
                        userPrefs.username = data.mobile
                        userPrefs.realName = data.realName
                        userPrefs.mobile = data.mobile
                        userPrefs.nickName = data.nickName
                        return
                    }
                    if (!body!!.success!!) {
                        Toast.makeText(context, body.msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // Failures are ignored, leaving the user info that completeLogin saved.
            override fun onFailure(call: Call<PersonalData>, t: Throwable) {}
        })
    }

    /**
     * Mirrors the auth page's privacy checkbox, updated through the AuthPageEventListener events 6
     * and 7.
     */
    private var privacyChecked = false

    private fun setUIConfig() {
        // A fresh config with new custom views is built on every call, so views are never shared
        // between auth pages.
        JVerificationInterface.setCustomUIWithConfig(getPortraitConfig())
    }

    /**
     * Builds the custom views and their layout params first, then the SDK config. Only btnOne's
     * params depend on the built config.
     */
    private fun getPortraitConfig(): JVerifyUIConfig {

        // Login button width in dp. Example: if px2dp gives 360 for the screen width, the width is
        // 360 - 95 = 265. When screenWidth is still 0, a fixed 300 is used.
        val btnWidth = if (App.instance.screenWidth == 0) 300 else ScreenUtils.px2dp(context, App.instance.screenWidth * 1f) - 95
        val customViewFourLp = RelativeLayout.LayoutParams(ScreenUtils.dp2px(context, 42f), ScreenUtils.dp2px(context, 42f)).apply {
            addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
        }
        // A 42 dp square WeChat image, centred horizontally, 84 dp above the bottom.
        val imageView = ImageView(context)
        imageView.setImageResource(R.drawable.login_weixin)
        val imageViewLP = RelativeLayout.LayoutParams(ScreenUtils.dp2px(context, 42f), ScreenUtils.dp2px(context, 42f))
        imageViewLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        imageViewLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        imageViewLP.bottomMargin = ScreenUtils.dp2px(context, 84f)
        //创建loading view
        val btn = ImageView(context)
        btn.setImageResource(R.drawable.umcsdk_load_dot_white)
        val layoutParams2 = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        //居中显示
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT)
        btn.layoutParams = layoutParams2
        imageView.layoutParams = imageViewLP
        ImageButton(context).setImageResource(R.drawable.login_weixin)
        // Its size and position are set after build(), copied from the login button.
        val btnOne = TextView(context)
        btnOne.gravity = Gravity.CENTER
        btnOne.text = "其他手机号登录"
        // context!! requires getLoginPage to have run.
        btnOne.setTextColor(context!!.resources.getColor(R.color._1F55F5))
        btnOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        btnOne.setBackgroundResource(R.drawable.bg_f5f7f9_27)
        val btnTwo = TextView(context)
        btnTwo.text = "第三方登录账号登录"
        btnTwo.setTextColor(context!!.resources.getColor(R.color._8C8C99))
        btnTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        val btnThree = TextView(context)
        btnThree.text = "密码登录"
        btnThree.setTextColor(context!!.resources.getColor(R.color._706F76))
        btnThree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // Added only outside environment 002, 90 dp below the top.
        val envText = TextView(context)
        envText.text = "点我切换环境"
        envText.setTextColor(context!!.resources.getColor(R.color._44434F))
        envText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        envText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        val layoutParams1 = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // Sits 137 dp above the bottom. btnThree sits at 200 dp, so the password entry is stacked
        // above this label.
        layoutParams1.bottomMargin = ScreenUtils.dp2px(context, 137f)
        // btnTwo gets a null click callback below, so it is only a label.
        btnTwo.layoutParams = layoutParams1

        val layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = ScreenUtils.dp2px(context, 200f)
        btnThree.layoutParams = layoutParams

        // enableHintToast gives the SDK login button the same agreement toast that the WeChat
        // image shows through privacyChecked. The login button sits at offset 333 with height 48,
        // the numbers that btnOne's margins below are based on.
        val builder = JVerifyUIConfig.Builder()
        // 背景图
            .setAuthBGImgPath("main_bg")
            .setNavText("")
            .setNavTextColor(Color.WHITE) //授权页导航栏 title 文字颜色
            // 授权页导航栏返回图标
            .setNavReturnImgPath("back_login_new")
            .setNeedCloseAnim(true) //关闭界面的动画
            .setNeedStartAnim(true) //拉起授权页的动画
            //logo
            .setLogoImgPath("login_top_new") //设置 logo 图片
            .setLogoWidth(139) //logo 宽度
            .setLogoHeight(22) //logo 高度
            .setLogoOffsetY(130) //logo y 偏移
            .setLogoHidden(false) //是否隐藏 logo 控件
            //号码栏
            .setNumberColor(0xFF44434F.toInt()) //号码字体颜色
            .setNumberSize(25) //号码字体大小
            .setNumFieldOffsetY(239) //号码栏 y 偏移
            .setNumberTextBold(true)
            .setLogBtnText("本机号码一键登录")
            .setLogBtnTextColor(Color.WHITE) //设置登录按钮文字颜色
            //登录按钮
            .setLogBtnImgPath("login_btn_selector_new") //设置登录按钮图片
            .setLogBtnOffsetY(333)
            .setLogBtnOffsetX(56)
            .setLogBtnWidth(btnWidth) //设置登录按钮宽度
            .setLogBtnHeight(48)
            .setLogBtnTextSize(16)
            .enableHintToast(true, Toast.makeText(context, "请同意相关条款", Toast.LENGTH_SHORT))
            .setPrivacyNameAndUrlBeanList(listOf(PrivacyBean("《用户协议》","https://etc.vendor.example/document?id=5",""), PrivacyBean("《隐私政策》","http://platform.vendor.example:8050/privacy","以及")))
            .setPrivacyWithBookTitleMark(true)
            .setPrivacyUnderlineText(false)
            .setPrivacyText("我已阅读并同意星途平台", "")
            .setAppPrivacyColor(0xFF8C8C99.toInt(), 0xFF1F55F5.toInt()) //协议字体颜色
            .setUncheckedImgPath("ic_login_uncheck")
            .setCheckedImgPath("ic_login_check")
            .setPrivacyCheckboxSize(15) //设置复选框大小
            .setSloganTextColor(0xFF666667.toInt()) //Slogan 字体颜色
            .setSloganOffsetY(220) //Slogan y 偏移
            .setSloganHidden(true) //是否隐藏 Slogan 控件
            .setPrivacyState(false)
            .setNavTransparent(true) //导航栏透明
            .setStatusBarHidden(false)
            .setStatusBarTransparent(true) //状态栏透明
            .setVirtualButtonTransparent(true)
            .setPrivacyVirtualButtonTransparent(true)
            .setPrivacyVirtualButtonColor(Color.YELLOW)
            .setVirtualButtonColor(Color.RED)
            .setStatusBarDarkMode(true)
            .setPrivacyOffsetY(32) //隐私条款 y 偏移
            .setPrivacyTextSize(11) //设置隐私条款字体大小
            .setPrivacyCheckboxInCenter(false)
            .setPrivacyOffsetX(50) //隐私条款 x 偏移
            .setPrivacyTextWidth(ScreenUtils.px2dp(context,App.instance.screenWidth*1f)-87)
            .setPrivacyCheckboxHidden(false)
            .setPrivacyNavColor(0xFF4285F4.toInt())
        // 配置自定义按钮
        builder
            .addCustomView(
                btnOne,
                true,
                JVerifyUIClickCallback { _, _ ->
                    activity?.run { startActivity(Intent(this, InputPhoneNumActivity::class.java)) }
                }
            )
            .addCustomView(
                imageView,
                false,
                JVerifyUIClickCallback{_,_->
                    if(privacyChecked){
                        // This image is not the SDK login button, so the checkbox state is checked
                        // here before the WeChat request is sent. After that the auth page is
                        // closed.
                        loginWithWeixin()
                        JVerificationInterface.dismissLoginAuthActivity()
                    }else{
                        Toast.makeText(context,"请同意相关条款",Toast.LENGTH_LONG).show()
                    }
                }
            )
            .addCustomView(
                btnTwo,
                false,
                null
            )
            .addCustomView(
                btnThree,
                true,
                JVerifyUIClickCallback { _, _ ->
                    activity?.run{ startActivity(Intent(this, LoginRegisterActivity::class.java)) }
                }
            )
        val config = builder.build()
        // btnOne takes the login button's size, 265x48 in the example above.
        val offsetX = config.logBtnWidth
        val offsetY = config.logBtnHeight
        val layoutParamsCustomCode = RelativeLayout.LayoutParams(
            ScreenUtils.dp2px(context, offsetX * 1f),
            ScreenUtils.dp2px(context, offsetY * 1f)
        )
        // leftMargin 56 matches setLogBtnOffsetX(56). topMargin 394 places it 13 dp below the
        // login button, since 333 offset + 48 height = 381.
        layoutParamsCustomCode.leftMargin = ScreenUtils.dp2px(context, 56f)
        layoutParamsCustomCode.topMargin = ScreenUtils.dp2px(context, 394f)
        btnOne.layoutParams = layoutParamsCustomCode
        // 非生产环境显示切换环境入口
        if ("002" != EnvConfig.ENV_CODE) {
            val ivBgLayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // -1 is the value of RelativeLayout.TRUE.
            ivBgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1)
            ivBgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1)
            ivBgLayoutParams.topMargin = ScreenUtils.dp2px(context, 90f)
            envText.layoutParams = ivBgLayoutParams
            builder.addCustomView(
                envText,
                true,
                JVerifyUIClickCallback { _, _ -> initAppType() }
            )
        }
        return config
    }

    /**
     * Runs on the UI thread. The dialog is created once, on the stored activity, and reused by
     * every later call.
     */
    private fun showLoadingDialog() {
        // Does nothing before getLoginPage, because context is null until then.
        context?.let {cxt->
            cxt.runOnUiThread {
                if (loadingDialog == null) {
                    // activity!! requires getLoginPage to have set it; the dialog is built on the
                    // activity rather than the application context because a dialog needs an
                    // activity window.
                    loadingDialog = LoadingDialog(activity!!)
                }
                loadingDialog?.show()
                // Set after each show, so taps outside never close the dialog while a request
                // runs.
                loadingDialog?.setCanceledOnTouchOutside(false)
            }
        }

    }

    /**
     * Posted to the UI thread like showLoadingDialog, so a show followed by a dismiss runs in the
     * same order.
     */
    private fun dismissLoadingDialog() {
        context?.let { cxt ->
            cxt.runOnUiThread {
                // Null or already hidden dialogs are skipped, so extra dismiss calls do nothing.
                if (loadingDialog != null) {
                    if (loadingDialog!!.isShowing) {
                        loadingDialog!!.dismiss()
                    }
                }
            }
        }

    }

    /**
     * Terminates the whole process. The new environment is read on the next launch, as the toasts
     * say.
     */
    private object ExitRunnable : Runnable {
        override fun run() {
            // Runs on the handler's thread once the delay ends, and ends the process with status
            // 0.
            System.exit(0)
        }
    }

    /**
     * Each call posts another delayed exit, and the first to run ends the process.
     */
    private fun closeAppInstance() {
        // The 1000 ms delay gives the LONG toast shown just before a moment on screen before the
        // process exits.
        handler.postDelayed(ExitRunnable, 1000)
    }

    private fun initAppType() {
        // "000" is the fallback when mNetwork was never stored.
        networkEnv = PrefsHelper.getDefaultPreferences(App.instance).getString("mNetwork", "000")!!
        if ("000" == networkEnv) {
            // On the first tap the current ENV_CODE is only stored and no dialog appears. The
            // dialog shows on the next tap.
            PrefsHelper.getEditor("sp").putString("mNetwork", EnvConfig.ENV_CODE).apply()
        } else {
            // The dialog is built only once with the networkEnv of that moment. The click handler
            // reads the networkEnv field, which is refreshed on each tap.
            if (selectNetDialog == null) {
                // Built on the activity from getLoginPage; the listener handles all four option
                // ids.
                selectNetDialog = SelectNetWDialog(
                    activity!!,
                    networkEnv,
                    View.OnClickListener { v ->
                        when (v.id) {
                            // Each option is compared with the networkEnv read on this tap.
                            // Example: prefs hold 004 and tv_dev is tapped, so 002 is stored and
                            // the process exits after 1000 ms.
                            R.id.tv_dev -> {
                                // Picking the environment that is already active only shows a
                                // toast. Any other choice stores the new code and exits.
                                if ("002" == networkEnv) {
                                    Toast.makeText(context,"当前即为生产环境",Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(context,"星途即将退出，再次打开将切换生产环境",Toast.LENGTH_LONG).show()
                                    PrefsHelper.getEditor("sp").putString("mNetwork","002").apply()
                                    closeAppInstance();
                                }
                            }
                            R.id.tv_devlop_only -> {
                                if ("004" == networkEnv) {
                                    Toast.makeText(context,"当前即为开发环境",Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(context,"星途即将退出，再次打开将切换开发环境",Toast.LENGTH_LONG).show()
                                    PrefsHelper.getEditor("sp").putString("mNetwork","004").apply()
                                    closeAppInstance();
                                }
                            }
                            R.id.tv_sim_dev -> {
                                if ("001" == networkEnv) {
                                    Toast.makeText(context,"当前即为准生产环境",Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(context,"星途即将退出，再次打开将切换准生产环境",Toast.LENGTH_LONG).show()
                                    PrefsHelper.getEditor("sp").putString("mNetwork","001").apply()
                                    closeAppInstance();
                                }
                            }
                            R.id.tv_test -> {
                                if ("003" == networkEnv) {
                                    Toast.makeText(context,"当前即为测试环境",Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(context,"星途即将退出，再次打开将切换测试环境",Toast.LENGTH_LONG).show()
                                    PrefsHelper.getEditor("sp").putString("mNetwork","003").apply()
                                    closeAppInstance();
                                }
                            }
                            else -> {}
                        }

                    }
                )
            }
            // Shown on every tap once a code is stored, reusing the same dialog.
            selectNetDialog?.show()
        }
    }
}
