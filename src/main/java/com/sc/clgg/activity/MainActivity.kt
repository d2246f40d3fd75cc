/*
 * Hosts the app's main screen: a five-page, non-swiping pager of mall, finance, home, expert and
 * user fragments driven by a bottom tab row, plus a side drawer of account shortcuts. Tab clicks,
 * the home fragment's callback, EventBus events and the back key all go through showTab. For
 * indexes 0 and 1 it routes elsewhere; for the others it moves the pager and records the index
 * that onKeyDown later reads. onCreate builds the pager before registering on EventBus, then
 * starts an update check, a popup-advert request, WeChat registration and any splash-screen jump
 * carried by the launching intent. The advert reply writes url, link and type, which showGuidePop
 * reads when the posted runnable runs.
 */
package com.sc.clgg.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.sc.clgg.PushMessageReceiver
import com.sc.clgg.R
import com.sc.clgg.activity.my.MessageCenterActivity
import com.sc.clgg.activity.my.MyVehicleActivity
import com.sc.clgg.activity.my.SetActivity
import com.sc.clgg.activity.my.userinfo.PersonalDataActivity
import com.sc.clgg.activity.nocar.IdentityActivity
import com.sc.clgg.application.App
import com.sc.clgg.base.BaseAppCompatActivity
import com.sc.clgg.bean.AdverTData
import com.sc.clgg.bean.CarNetEvent
import com.sc.clgg.bean.LoginEvent
import com.sc.clgg.bean.MyAppInfo
import com.sc.clgg.bean.PersonEvent
import com.sc.clgg.bean.SwitchEvent
import com.sc.clgg.bean.UniMpEvent
import com.sc.clgg.bean.VerifyAuthModel
import com.sc.clgg.updater.bean.AppInfo
import com.sc.clgg.widget.NotSlideViewPager
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import app.ui.fragment.HomeFragment
import app.ui.fragment.MallFragment
import app.ui.fragment.UserFg
import app.ui.fragment.CarExpertFragment
import app.adapter.MainPagerAdapter
import app.config2.EnvConfig
import app.net.ApiClient
import app.login.AdvertUtil
import app.login.PushHelper
import app.login.BuryUtil
import app.login.AppExitHelper
import app.login.PageRouter
import app.login.UserPrefs
import app.login.DeepLinkRouter
import app.login.LoginFlow
import app.util.ScreenUtils.dp2px
import app.login.statusBarHeight
import app.util.file.AppUtils
import com.sc.clgg.updater.AppUpdater
import com.sc.clgg.updater.callback.AppUpdateCallback
import com.sc.clgg.updater.install.ApkInstaller

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.startActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : BaseAppCompatActivity() {
    private var http: Call<MyAppInfo>? = null
    /**
     * Bottom tab views in the same order as the pager's fragments, so a tab's position in this
     * list equals its pager index for checked().
     */
    private lateinit var textViews: List<View>

    /** 主Tab下标 */
    var currenMainTabIndex = 0

    //商城
    private lateinit var mallFragment: MallFragment
    /**
     * A second MallFragment instance, told apart from the mall page only by the title argument set
     * in onCreate; onKeyDown asks it about web back-navigation when the recorded index is 1.
     */
    private lateinit var financeFragment: MallFragment // 金融
    // 首页Fragment，通过回调请求 MainActivity 切换 Tab。
    private lateinit var mHomeFg: HomeFragment
    /**
     * Image address of the first advert, loaded into the popup by showGuidePop; stays empty until
     * a successful advert response.
     */
    private var url: String = ""
    /**
     * Target path that AdvertUtil.getSkipPath derives from the advert type and response; the
     * popup's click handler routes to it.
     */
    private var link: String = ""
    /**
     * Jump kind of the first advert; ShowPopupRunnable reads this field when it runs, not when it
     * is posted.
     */
    private var type: Int = 0
    private var verifyHttp: Call<VerifyAuthModel>? = null
    /**
     * Full-screen advert popup, kept as a field so the click and close handlers can dismiss it.
     */
    var mGuidePop: PopupWindow? = null
    /**
     * Bound to the main looper so update-check results can post Toasts and the installer onto the
     * UI thread, whatever thread the updater calls back on.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * The response is handled by AdvertCallback; the call is kept in call7 so onDestroy can cancel
     * it.
     */
    private fun requestAdvert() {
        call7 = ApiClient().getAdvert("弹窗广告")
        call7?.enqueue(AdvertCallback());
    }


    /**
     * Tags 0, 1 and 3 each map to a fixed code, and any other tag records nothing.
     */
    private fun statisticsPoint(tag: Int) {
        when (tag) {
            0 -> {
                BuryUtil().buriedPointSave(69)
            }
            1 -> {
                BuryUtil().buriedPointSave(116)
            }
            3->{
                BuryUtil().buriedPointSave(53)
            }
        }
    }

    /** 开机屏点击：跳转到目标页面 */
    private fun handleSplashClick() {
        // Reads the jump request that the launching intent carries: its kind, target path and an
        // optional poster image.
        val type = intent.getIntExtra("type", 0)
        val path = intent.getStringExtra("path")
        val img = intent.getStringExtra("imgUrl")
        // A missing type defaults to 0, so an intent without these extras returns here.
        if (type == 0 || path == null) return
        when (type) {
            3, 4 -> PageRouter().open(this, path)
            // Kind 5 without an image strips the "mp-link/" prefix and opens the rest as an in-app
            // page, e.g. "mp-link/pages/a" opens "pages/a"; any other path loads in WebActivity
            // with its title hidden. With an image, PosterActivity gets both values.
            5 -> if (TextUtils.isEmpty(img)) {
                if (path.startsWith("mp-link/")) PageRouter().open(this, path.substringAfter("mp-link/"))
                else startActivity(Intent(this, WebActivity::class.java).putExtra("hideTitle", true).putExtra("url", path))
            } else startActivity(Intent(this, PosterActivity::class.java).putExtra("imgUrl", img).putExtra("path", path))
            // Kinds outside 3 to 6 match no branch and do nothing.
            6 -> DeepLinkRouter().dispatchUri(this, path, 0, "")
        }
    }

    /**
     * Registers the app with the WeChat SDK; the true argument asks the SDK to check the app
     * signature.
     */
    private fun regToWx() {
        val api = WXAPIFactory.createWXAPI(this, "wx_app_id_placeholder", true)
        // 初始化微信api
        api.registerApp("wx_app_id_placeholder")
    }

    /**
     * Asks the server whether the user may open the named service and routes to the URL it
     * returns; a loading indicator covers the request and is dismissed on both outcomes.
     */
    private fun verifyAuthProcess(title: String) {
        showLoading(false)
        verifyHttp = ApiClient().verifyAuth(title)
        verifyHttp?.enqueue(object : Callback<VerifyAuthModel> {
            override fun onFailure(call: Call<VerifyAuthModel>, t: Throwable) {
                dismissLoading()
            }

            override fun onResponse(call: Call<VerifyAuthModel>, response: Response<VerifyAuthModel>) {
                dismissLoading()
                // A null body ends silently, as does a successful reply with an empty url.
                if (response.body() == null) return
                val model = response.body()
                model?.let {
                    if (it.success) {
                        if (!TextUtils.isEmpty(it.url)) {
                            // 是否跳转到小程序
                            if (it.url.contains("uniJump")) {
                                // The text after the first "path=" and before any second one
                                // becomes the page route, e.g. "x?uniJump=1&path=pages/a" opens
                                // "pages/a".
                                val split = it.url.split("path=")
                                PageRouter().open(this@MainActivity, split[1])
                            }else{
                                startActivity(
                                    Intent(
                                        this@MainActivity,
                                        WebActivity::class.java
                                    ).putExtra("hideTitle", true).putExtra("url", it.url)
                                )
                            }
                        }
                    } else {
                        // A refused check shows the server's message instead of navigating.
                        Toast.makeText(this@MainActivity, it.msg.toString(), Toast.LENGTH_LONG).show()
                        return
                    }
                }
            }
        })
    }

    /**
     * Wires the side drawer: the menu button, the user avatar and the shortcut rows, most of which
     * first require a login.
     */
    private fun setDrawerLayout() {
        findViewById<TextView>(R.id.tv_certification).setOnClickListener { //实名认证
            startActivity<IdentityActivity>()
        }
        // From API 19 the top padding adds the status bar height so the button sits below the bar;
        // only the left padding is converted from dp, and the other values are raw pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  //必须19级以上的sdk版本
            iv_open.setPadding(
                dp2px(this@MainActivity, 15.0f),
                15 + statusBarHeight(this@MainActivity),
                15,
                0
            )
        } else {
            iv_open.setPadding(dp2px(this@MainActivity, 15.0f), 15, 15, 0)
        }
        // The drawer is locked closed below, so this button is the only way to open it; the lock
        // blocks swipe gestures but not openDrawer.
        iv_open.setOnClickListener {
            drawerLayout.openDrawer(Gravity.START)
        }
        //设置手势滑动关闭功能
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // Avatar from stored preferences; the same circle drawable shows while loading and when
        // the load fails.
        Glide.with(this@MainActivity).load(UserPrefs().icon)
            .apply(
                RequestOptions().error(R.drawable.bg_00a0e9_circle)
                    .placeholder(R.drawable.bg_00a0e9_circle)
            )
            .into(iv_head)
        // When checkLogin returns false the target activity is not started; the same gate applies
        // to the rows below, but not to exit.
        ll_mymessage.setOnClickListener {
            if (UserPrefs().checkLogin(this@MainActivity))
                startActivity<MessageCenterActivity>()
        }
        ll_mycar.setOnClickListener { //我的车辆
            if (UserPrefs().checkLogin(this@MainActivity))
                startActivity<MyVehicleActivity>()
        }
       ll_personal_data.setOnClickListener { //个人资料
           if (UserPrefs().checkLogin(this@MainActivity))
               startActivity<PersonalDataActivity>()
        }
        tv_set.setOnClickListener { //设置
            if (UserPrefs().checkLogin(this@MainActivity))
                startActivity<SetActivity>()
        }
        tv_exit.setOnClickListener { //退出应用
            AppExitHelper.exitApp(this@MainActivity)
        }
    }

    /**
     * Update-check endpoint; versionUpdate appends the installed version name after verNumber=.
     */
    val APP_VERSION_URL = EnvConfig.WEB_URL + "sys/version/getInfo?systemFlag=0&verNumber="

    // 版本-更新
    private fun versionUpdate() {
        // E.g. version name 2.1.0 and user id 88 give ...verNumber=2.1.0&userCode=88; without a
        // stored user id the userCode parameter is left off.
        var url = APP_VERSION_URL + AppUtils.getVersionName(this)
        if (!TextUtils.isEmpty(UserPrefs().userId)) {
            url = "$url&userCode=${UserPrefs().userId}"
        }
        // The activity is passed as a registrant here and unregistered again in onDestroy.
        AppUpdater.getInstance().updateManager.checkVersion(url,
            object : AppUpdateCallback {
                override fun success(result: String?) {
                    // An unparseable reply and an unsuccessful one each end with a short Toast and
                    // no install.
                    val appInfo = AppInfo.fromJson(result)
                    if (appInfo == null) {
                        mHandler.post {
                            Toast.makeText(
                                this@MainActivity,
                                "服务器返回版本信息有误",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        return
                    }

                    if (!appInfo.isSuccess) {
                        mHandler.post {
                            Toast.makeText(
                                this@MainActivity,
                                "版本检查请求不成功，请至应用市场更新",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        return
                    }
                    try {
                        val info = appInfo.versionInfo
                        // The server code is text; a value of 42 against an installed 41 starts
                        // the installer, while an equal or lower one does nothing. Any exception
                        // in this block, including one from a non-numeric code, is caught and
                        // ignored.
                        val apkVersionCode = info.versionCode.toInt()
                        val currversionCode = AppUtils.getVersionCode(this@MainActivity)
                        if (apkVersionCode > currversionCode) {
                            // The APK goes into a Download folder under the app's external files
                            // directory.
                            val path: String =
                                getExternalFilesDir(null).toString() + "/Download"
                            mHandler.post {
                                ApkInstaller.install(this@MainActivity, appInfo, path)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }

                // Network errors from the check are ignored.
                override fun onError(error: Throwable?) {}
            },
            this@MainActivity)
    }

    // 广告请求
    private var call7: Call<AdverTData>? = null

    /**
     * Sticky, so a PersonEvent posted before registration is still delivered and opens the user
     * tab (index 4).
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun PersonEvent(personEvent: PersonEvent) {
        showTab(4)
    }

    /**
     * Steps the mall page's web view back one entry, only while index 0 is recorded and the page
     * is ready and has history.
     */
    fun back(){
        if (currenMainTabIndex == 0) {
            if (mallFragment.isWebReady() && mallFragment.canGoBack()) {
                mallFragment.goBack()
            }
        }
    }

    /**
     * Index 0 opens the home route through PageRouter and 1 runs the login-gated finance check;
     * neither moves the pager nor changes currenMainTabIndex. Any other index selects that pager
     * page without animation, records it and highlights the matching tab.
     */
    fun showTab(type: Int) {
        if(type == 0){
            PageRouter().open(this, "pages/home/home")
            statisticsPoint(type)
        }else if(type == 1){ // 金融
            if (!UserPrefs().checkLogin(this@MainActivity)) return
            verifyAuthProcess("zulinH5")
            statisticsPoint(type)
        }else{
            val viewPager = findViewById<ViewPager>(R.id.viewpager)
            viewPager?.setCurrentItem(type, false)
            currenMainTabIndex = type
            // 更新底部Tab的选中状态
            checked(type, textViews)
            statisticsPoint(type)
        }
    }

    /**
     * Sticky like PersonEvent; a CarNetEvent goes to the home route through showTab(0).
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onCarNetEvent(messageEvent: CarNetEvent) {
        showTab(0);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // A limit of 5 keeps all five fragments alive while switching, since the limit counts
        // pages on each side of the current one.
        val viewPager = findViewById<NotSlideViewPager?>(R.id.viewpager)
        viewPager?.apply {
            offscreenPageLimit = 5
        }

        mallFragment = MallFragment()
        financeFragment = MallFragment()
        // The title argument is what tells the mall and finance instances of MallFragment apart.
        val b = Bundle()
        b.putString("title", "商城")
        mallFragment.arguments = b

        val b2 = Bundle()
        b2.putString("title", "金融")
        financeFragment.arguments = b2

        // 首页Fragment：实例化并注册Tab切换回调
        mHomeFg = HomeFragment()
        // HomeFragment asks for tab changes through this callback, which uses the same showTab as
        // the bottom row.
        mHomeFg.setOnTabChangeListener(object : HomeFragment.OnTabChangeListener {
            override fun onTabChanged(index: Int) {
                showTab(index)
            }
        })

        viewPager?.apply {
            // List order defines the pager indexes: 0 mall, 1 finance, 2 home, 3 expert, 4 user,
            // matching textViews and the showTab numbers. Only the current fragment is resumed.
            adapter = MainPagerAdapter(
                supportFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                listOf(mallFragment, financeFragment, mHomeFg, CarExpertFragment(), UserFg())
            )
        }
        textViews = listOf(tv_mall,tv_finance,tv_home,tv_expert,tv_trans)
        tv_trans.setOnClickListener {
            showTab(4)
        }
        tv_mall.setOnClickListener {
            showTab(0)
        }
        tv_home.setOnClickListener {
            showTab(2)
        }
        tv_expert.setOnClickListener { // 专家
            showTab(3)
        }
        tv_finance.setOnClickListener {
            showTab(1)
        }
        ImmersionBar.with(this@MainActivity).init()
        setDrawerLayout()
        // 默认选中首页
        showTab(2)
        // Registers once the tabs exist, so a sticky event delivered now can switch them.
        EventBus.getDefault().register(this)
        // These start only after the pager exists; the update check and advert request are
        // asynchronous, and the splash jump may open another screen over this one.
        versionUpdate()
        requestAdvert()
        regToWx()
        handleSplashClick() //开机屏点击跳转
    }

    /**
     * Unregisters from EventBus and the updater and cancels http and the advert call, so their
     * callbacks do not reach a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        AppUpdater.getInstance().updateManager.unregister(this@MainActivity)
        http?.cancel()
        call7?.cancel()
    }

    /**
     * Handles only the back key and always consumes it. On indexes 0 and 1 the web page goes back
     * if it can, otherwise an exit confirmation appears; on home (2) it asks to exit; on any other
     * tab it returns to home.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            when(currenMainTabIndex){
                0 -> {
                    if (mallFragment.isWebReady()) {
                        if (mallFragment.canGoBack()) {
                            mallFragment.goBack()
                        }
                        else
                            AppExitHelper.confirmExit(this)
                    }else
                        AppExitHelper.confirmExit(this)
                }
                1 -> {
                    if (financeFragment.isWebReady()) {
                        if (financeFragment.canGoBack()) {
                            financeFragment.goBack()
                        }
                        else
                            AppExitHelper.confirmExit(this)
                    }else
                        AppExitHelper.confirmExit(this)
                }
                2->{
                    AppExitHelper.confirmExit(this)
                }
                else->showTab(2)
            }
            return true
        }
        // Other keys return false without calling super.
        return false
    }

    /**
     * Not sticky, so a SwitchEvent posted before registration is not delivered; the event's index
     * goes straight to showTab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun switchEvent(switchEvent: SwitchEvent) {
        showTab(switchEvent.index)
    }

    override fun onResume() {
        super.onResume()
        // Entering the screen clears the stored push count and the launcher badge, but only when a
        // count is pending.
        if (PushMessageReceiver.badgeCount != 0) {
            PushMessageReceiver.badgeCount = 0
            PushHelper.clearBadge(0, App.instance.applicationContext)
        }
    }

    /**
     * uni-APP小程序登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun uniMPProcess(event: UniMpEvent) {
        // eventTp 1 asks for login, 2 dispatches the event's path when it is non-empty, and other
        // values are ignored.
        if (event.eventTp== 1){
            LoginFlow().goToLogin(this, true)
        }else if (event.eventTp== 2){
            if (!TextUtils.isEmpty(event.path)) {
                DeepLinkRouter().dispatchUri(this, event.path, 0, "")
            }
        }
    }

    /**
     * 项目工程中其它页面发起的登录请求由此处理
     * @param loginEvent
     */
    @Throws(Exception::class)
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateLogin(loginEvent: LoginEvent) {
        // Only this type value sends the user back to login; other LoginEvents are ignored.
        if (loginEvent.type == 7787) {
            PageRouter().backToLogin(this)
        }
    }

    /**
     * Builds and shows the full-screen advert popup centred over the pager, reports an impression,
     * and dims the activity until the popup is dismissed.
     */
    private fun showGuidePop(adverTData: AdverTData, type: Int) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.layout_ad, null)
        val imgClose = contentView.findViewById<ImageView>(R.id.iv_ad_close)
        mGuidePop = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mGuidePop?.contentView = contentView
        mGuidePop?.setBackgroundDrawable(BitmapDrawable());
        Glide.with(this)
                .load(url)
                .into(contentView.findViewById(R.id.iv_ad_show) as ImageView)
        mGuidePop?.showAtLocation(findViewById<NotSlideViewPager?>(R.id.viewpager), Gravity.CENTER, 0, 0)
        // 上报埋点
        AdvertUtil().briedPoint(adverTData, 0, 2)

        // Dimming is applied to the activity window itself; the dismiss listener below restores
        // alpha 1.0 and clears the flag, so both dismissal paths undo it.
        val wlp = window.attributes
        wlp.alpha = 0.4f
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes = wlp

        // Not focusable, so key events such as back still reach the activity.
        mGuidePop?.isFocusable = false

        mGuidePop?.setOnDismissListener {
            val lp = window.attributes
            lp.alpha = 1.0f
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.attributes = lp
        }

        // A click reports the advert click, routes by the same kinds as handleSplashClick using
        // link and the advert's imageUrl, then dismisses the popup.
        contentView.findViewById<ImageView>(R.id.iv_ad_show).setOnClickListener {
            // 上报埋点
            AdvertUtil().briedPoint(adverTData, 0, 1)
            when (type) {
                3, 4 -> {
                    PageRouter().open(this, link)
                }
                5 -> {
                    // Only the first advert's poster image is consulted.
                    val imageUrl = adverTData.data?.get(0)?.typeH5link?.imageUrl
                    if (TextUtils.isEmpty(imageUrl)) {
                        if (link.startsWith("mp-link/")) PageRouter().open(this, link.substringAfter("mp-link/"))
                        else startActivity(Intent(this, WebActivity::class.java).putExtra("hideTitle", true).putExtra("url", link))
                    } else startActivity(Intent(this, PosterActivity::class.java).putExtra("imgUrl", imageUrl).putExtra("path", link))
                }
                6 -> DeepLinkRouter().dispatchUri(this, link, 0, "")
            }
            mGuidePop?.dismiss()
        }
        imgClose.setOnClickListener {
            mGuidePop?.dismiss()
        }
    }

    /**
     * Selects only the TextView whose list position equals position and unselects the other
     * TextViews; entries that are not TextViews are skipped.
     */
    private fun checked(position: Int, textViews: List<View>) {
        for (textView in textViews) {
            if (textView is TextView) {
                textView.setSelected(textViews.indexOf(textView) == position)
            }
        }
    }

    /**
     * On a successful reply with at least one item, stores the first item's image and type,
     * derives link, then posts the popup to the drawer layout's queue.
     */
    internal inner class AdvertCallback : Callback<AdverTData> {

        override fun onResponse(call: Call<AdverTData>, response: Response<AdverTData>) {
            val body = response.body()
            if (body?.success == true && null != body.data) {
                if (body.data?.size != 0) {
                    body.data?.let {
                        url = it[0].imageUrl ?: ""
                        type = it[0].type!!
                    }
                    link = AdvertUtil().getSkipPath(type, body, 0)
                    // Posting defers showGuidePop to the main thread through the view's queue,
                    // after this callback returns.
                    drawerLayout.post(ShowPopupRunnable(body))
                }

            }
        }

        /**
         * A failed request shows no popup.
         */
        override fun onFailure(call: Call<AdverTData>, t: Throwable) {

        }

        /**
         * Keeps the response for the popup; type is read from the activity field when run()
         * executes.
         */
        internal inner class ShowPopupRunnable(private val adverTData: AdverTData) : Runnable {
            override fun run() {
                showGuidePop(adverTData, type)
            }
        }
    }
}
