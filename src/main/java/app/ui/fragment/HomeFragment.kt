/*
 * Builds the app's home screen: a theme-tinted top strip of apps, a grid of the user's menu apps,
 * a rolling notice bar, an advert banner, and a two-page pager with station services on page 0 and
 * paged news on page 1. Each section is loaded through an ApiClient Retrofit call, and every
 * successful response is saved as JSON in ACache. onViewCreated restores those saved responses
 * first, so content appears before the network replies. Links are routed through DeepLinkRouter,
 * PageRouter or the host's OnTabChangeListener. Pull-to-refresh, the error view and onResume
 * re-run the queries, and onDestroy cancels the stored calls and unregisters from EventBus.
 */
package app.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sc.clgg.R
import com.sc.clgg.activity.MenuEditActivity
import com.sc.clgg.activity.WebActivity
import com.sc.clgg.activity.my.MessageCenterActivity
import com.sc.clgg.activity.vehicle.ServiceStationActivity
import com.sc.clgg.application.App
import com.sc.clgg.bean.AdverTData
import com.sc.clgg.bean.LoginEvent
import com.sc.clgg.bean.Message
import com.sc.clgg.bean.MyApp
import com.sc.clgg.bean.Notice
import com.sc.clgg.bean.StationService
import com.sc.clgg.bean.UserApp
import com.sc.clgg.bean.UserMenu
import com.sc.clgg.widget.AutoHeightViewPager
import com.sc.clgg.widget.CustomLinearLayout
import com.sc.clgg.widget.CustomRecyclerView
import com.sc.clgg.widget.MyScrollView
import com.sc.clgg.widget.TabTextView
import com.sc.clgg.widget.UpRollView
import com.youth.banner.Banner
import app.adapter.BannerImageAdapter
import app.adapter.MenuAdapter
import app.adapter.MenuAppAdapter
import app.adapter.ServiceAdapter
import app.adapter.ViewPagerAdapter
import app.base.BaseFragment
import app.login.ACache
import app.login.AdvertUtil
import app.login.BuryUtil
import app.login.DeepLinkRouter
import app.login.UserPrefs
import app.net.ApiClient
import app.util.ScreenUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.text.TextUtils
import app.login.PageRouter
import com.sc.clgg.activity.PosterActivity
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.listener.OnPageChangeListener
import app.adapter.MenuAdapter2
import app.adapter.MessageAdapter3

class HomeFragment() : BaseFragment() {
    /**
     * Index of the home pager page in use, 0 for services and 1 for news; the load-more listener
     * branches on it, and only page 1 pages further.
     */
    var currenMainTabIndex = 0
    /**
     * Scroll offset of the in-content tab strip; 0 means not measured yet, so it is read from
     * linlayouFlag.top the first time it is needed after layout.
     */
    var distance: Int = 0
    /**
     * Scroll position past which the shadow tab strip is shown: the flag's top plus the in-content
     * tab strip's height.
     */
    var topHeight: Int = 0
    /**
     * The two in-content page tabs, service then news; the list index is the pager page index that
     * highlightTabs compares against.
     */
    private lateinit var tabTextViews: List<TabTextView>
    lateinit var horizonScrView: View
    lateinit var linearlayoutStationServ: CustomLinearLayout
    lateinit var rvCar: CustomRecyclerView
    private lateinit var rvNews: CustomRecyclerView
    /**
     * Banner page in view, written by HomeBannerCallback's page listener and read by onResume when
     * it records the exposure point again.
     */
    var position = 0
    /**
     * Theme color saved by changeBackg; setTextBackg uses a fixed default blue while it is null.
     */
    private var bgColorStr: String? = null
    private var newsCall: Call<Message?>? = null
    private lateinit var listener: OnItemClickListener
    /**
     * Station category tabs built by setOneStopAppsNew; selectTab treats each tab's list index as
     * its tab index.
     */
    var textViews = java.util.ArrayList<TextView>()
    val userMenuAdapter = MenuAppAdapter()
    private lateinit var mStationServicesAdapter: ServiceAdapter
    var mStationService: StationService? = null
    private var mOnTabChangeListener: OnTabChangeListener? = null
    private var noticeCall: Call<Notice?>? = null
    private var userMenuCall: Call<UserMenu?>? = null
    private var stationServiceCall: Call<StationService?>? = null
    /**
     * The call objects are kept only so onDestroy can cancel them; each query overwrites its
     * field, so only the latest call of each kind is cancelled.
     */
    private var myAppCall: Call<MyApp?>? = null

    /**
     * Lets the host switch the main tab by index; every tab-switching link in this fragment does
     * nothing while no listener is set.
     */
    interface OnTabChangeListener {
        fun onTabChanged(index: Int)
    }

    /**
     * Handles results from the menu editor and from another screen that returns only a tab index;
     * other request codes and cancelled results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 7780 is the request code this fragment passes when it starts MenuEditActivity.
        if (requestCode == 7780 && resultCode == Activity.RESULT_OK) {
            // When this flag is set, the edited menu comes back as a JSON array of UserApp in the
            // extras and replaces the grid contents.
            if (data!!.getBooleanExtra("common_field", false)) {
                val json = data.extras!!["common_field_2"].toString()
                val apps: ArrayList<UserApp> =
                    Gson().fromJson<ArrayList<UserApp>>(json, object : TypeToken<ArrayList<UserApp>>() {}.type)
                val size = apps.size
                // trim to 15 entries, keeping the last one
                if (size > 15) {
                    // Worked example: 18 apps gives count 2, so the loop runs for i = 0, 1, 2 and
                    // removes the second-to-last item 3 times, leaving 15 with the original last
                    // item still last.
                    val count = size - 15 - 1
                    for (i in 0..count) {
                        apps.removeAt(apps.size -2)
                    }
                }
                homeMenuAdapter.setApps(apps)
                // Both scrolls bring the grid back to its first item after its contents are
                // replaced.
                requireView().findViewById<RecyclerView>(R.id.rv_home_app).smoothScrollToPosition(0)
                requireView().findViewById<RecyclerView>(R.id.rv_home_app).scrollToPosition(0)
            }
            // A separate boolean flag asks the host to switch to the main tab given in "type",
            // defaulting to 0.
            if (data.getBooleanExtra("common_field_2", false)) {
                if (mOnTabChangeListener != null) {
                    mOnTabChangeListener!!.onTabChanged(
                        data.getIntExtra(
                            "type",
                            0
                        )
                    )
                }
            }
        } else if (requestCode == 7784 && resultCode == Activity.RESULT_OK) {
            if (mOnTabChangeListener != null) {
                mOnTabChangeListener!!.onTabChanged(data!!.getIntExtra("type", 0))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflated without attaching to the container; all view wiring happens in onViewCreated.
        return LayoutInflater.from(activity).inflate(R.layout.fragment_home_new, container, false)
    }

    /**
     * Runs after the view is gone, so in-flight callbacks that reach requireView before this point
     * are not covered by the cancellations below.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the guarded register call in onViewCreated.
        EventBus.getDefault().unregister(this)
        if (noticeCall != null) {
            noticeCall!!.cancel()
        }
        if (userMenuCall != null) {
            userMenuCall!!.cancel()
        }
        if (stationServiceCall != null) {
            stationServiceCall!!.cancel()
        }
        if (myAppCall != null) {
            myAppCall!!.cancel()
        }
        if (adverCall != null) {
            adverCall!!.cancel()
        }
        // The news call may be null before the first load, hence the safe call.
        newsCall?.cancel()
    }

    var mCache: ACache? = null
    private var mIsMenuEdit = false
    private var mIsReLoad = false

    /**
     * Being sticky, a LoginEvent posted before registration is still delivered on register; it
     * only sets isRefresh, so the reload happens on the next onResume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onLoginEvent(loginEvent: LoginEvent) {
        isRefresh = true
    }

    /**
     * Stops banner auto-looping while the fragment is not in front; onResume restarts it only when
     * banner data was cached earlier.
     */
    override fun onPause() {
        super.onPause()
        mBanner.stop()
    }

    /**
     * Reloads on every resume: the user menu and notices always, and the one-stop and top apps
     * only when isRefresh is set.
     */
    override fun onResume() {
        super.onResume()
        if (mIsMenuEdit) {
            mIsMenuEdit = false
        }
        // isRefresh starts as true, so the first resume loads both sections; after that they
        // reload only after a login event.
        if (isRefresh) {
            isRefresh = false
            queryOneStopApps()
            queryTopApps()
        }
        queryUserAppsNew()
        queryNotice()
        // The banner JSON is cached by HomeBannerCallback, so its presence means the banner was
        // filled before; the exposure for the page in view is recorded again with kind 2, and
        // looping restarts.
        val adverTData = mCache?.getAsString("homeBanner")
        if (adverTData != null) {
            val mData = Gson().fromJson(adverTData, AdverTData::class.java)
            if (mData != null) {
                // data!! assumes the cached advert JSON always has a data list, which
                // HomeBannerCallback only caches when it is non-empty.
                if (mData.data!!.size > 0) {
                    AdvertUtil().briedPoint(mData, position, 2)
                }
                mBanner.start()
            }
        }
    }

    /**
     * Horizontal strip of top apps, filled from queryTopApps or the "myAppTop" cache.
     */
    lateinit var homeTopAdapter: MenuAdapter2
    /**
     * Five-column grid of the user's menu apps, filled from the trimmed apps list.
     */
    lateinit var homeMenuAdapter: MenuAdapter
    /**
     * News list adapter, created in setOriginalInfo; loadNewsMessages clears it or appends to it.
     */
    lateinit var newsAdapter: MessageAdapter3
    /**
     * The order matters: the banner, adapters and detached pager pages must exist before
     * setOriginalInfo and the cache restore use them.
     */
    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        mCache = ACache.get(activity)
        // Guarded because the view can be created again while this instance, whose registration
        // lasts until onDestroy, stays registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Assigned first because onPause, onResume and HomeBannerCallback all use the lateinit
        // banner.
        mBanner = requireView().findViewById(R.id.banner)
        //顶部操作区域
        homeTopAdapter = MenuAdapter2(context, 1)
        //app列表
        homeMenuAdapter = MenuAdapter(context)
        // The theme is applied only when a non-empty color is set, because Color.parseColor throws
        // on text it cannot parse.
        val themeStr = App.instance.colorHex
        if (themeStr != null && themeStr.isNotEmpty()) {
            changeBackg(themeStr)
        }
        setFreshListener()
        requireView().findViewById<RecyclerView>(R.id.rv_home_app).layoutManager = GridLayoutManager(context, 5)
        requireView().findViewById<RecyclerView>(R.id.rv_home_app).adapter = homeMenuAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_home_top).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_home_top).adapter = homeTopAdapter
        // Menu grid clicks: a null link is the edit entry, and it opens MenuEditActivity for a
        // result handled in onActivityResult.
        homeMenuAdapter.setListener { link, statusGps, minVersion, isAuth, type, cause, title ->
            if (link == null) {
                mIsMenuEdit = true
                startActivityForResult(
                    Intent(activity, MenuEditActivity::class.java),
                    7780
                )
            } else if (link == "CLGG://CarNetworking") {
                if (mOnTabChangeListener != null) {
                    mOnTabChangeListener!!.onTabChanged(3)
                }
            } else if (link == "CLGG://Insurance") {
                if (mOnTabChangeListener != null) {
                    mOnTabChangeListener!!.onTabChanged(1)
                }
                BuryUtil().buriedPointSave(54)
            } else {
                // Other links open only when the installed app version is at least the item's
                // minVersion; otherwise an update hint is shown.
                val version: Int = App.instance.appVersion
                if (version < minVersion) {
                    Toast.makeText(
                        requireActivity(), R.string.updateHint, Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Items of type 2 never open; they only show their cause text, when one is
                    // given.
                    if (type == 2) {
                        if (cause != null) Toast.makeText(
                            requireActivity(), cause, Toast.LENGTH_LONG
                        ).show()
                    } else {
                        DeepLinkRouter().goToActivity(activity, link, statusGps, isAuth, title)
                    }
                }
            }

        }
        // Top strip clicks follow the same version and type 2 rules as the grid, but with no edit
        // entry and no built-in tab links.
        homeTopAdapter.setListener { link, statusGps, minVersion, isAuth, type, cause, title ->
            val version: Int = App.instance.appVersion
            if (version < minVersion) {
                Toast.makeText(
                    requireActivity(), R.string.updateHint, Toast.LENGTH_SHORT
                ).show()
            } else {
                if (type == 2) {
                    if (cause != null) Toast.makeText(
                        requireActivity(), cause, Toast.LENGTH_LONG
                    ).show()
                } else {
                    DeepLinkRouter().goToActivity(activity, link, statusGps, isAuth, title)
                }

            }

        }
        // Inflated without a parent; it becomes page 0 of vpHome in setOriginalInfo.
        horizonScrView = View.inflate(context, R.layout.view_home_one_stop_horscrview, null)

        linearlayoutStationServ = horizonScrView.findViewById(R.id.linearlayoutStationServ)
        rvCar = horizonScrView.findViewById(R.id.rv_car)
        rvCar.layoutManager = LinearLayoutManager(
            context, RecyclerView.HORIZONTAL, false
        )
        // Detached view whose list becomes page 1 of vpHome.
        val view2 = View.inflate(context, R.layout.view_home_new_recycleview, null)
        rvNews = view2.findViewById<View>(R.id.rv_news) as CustomRecyclerView
        mStationServicesAdapter = ServiceAdapter(
            context, App.instance.screenWidth
        )
        rvCar.adapter = mStationServicesAdapter
        // Station service clicks mirror the grid, except that the minimum version arrives as
        // integer and links go through dispatchUri with ss.
        mStationServicesAdapter.setListener { s, integer, ss ->
            if (s == null) {
                startActivityForResult(
                    Intent(activity, MenuEditActivity::class.java), 7780

                )
            } else if (s == "CLGG://Insurance") {
                if (mOnTabChangeListener != null) {
                    mOnTabChangeListener!!.onTabChanged(1)
                }
                BuryUtil().buriedPointSave(54)
            } else if (s == "CLGG://CarNetworking") {
                if (mOnTabChangeListener != null) {
                    mOnTabChangeListener!!.onTabChanged(3)
                }
            } else {
                val version: Int = App.instance.appVersion
                // integer!! throws if the adapter passes a null version for an ordinary link.
                if (version < integer!!) {
                    Toast.makeText(
                        requireActivity(), R.string.updateHint, Toast.LENGTH_SHORT
                    ).show()
                } else {
                    DeepLinkRouter().dispatchUri(activity, s, 0, ss)
                }

            }

        }
        // Must follow the setup above, because it puts horizonScrView and rvNews into the pager
        // and starts the first news load with newsAdapter.
        setOriginalInfo()
        // Reads the clicked item from userMenuAdapter and applies the same version check as the
        // grid before routing its appLink.
        val listener = OnItemClickListener { adapter, view, position ->
            val version: Int = App.instance.appVersion
            if (version < userMenuAdapter.getItem(position).androidApplyVersion!!) {
                Toast.makeText(
                    requireActivity(), R.string.updateHint, Toast.LENGTH_SHORT
                ).show()
            } else {
                DeepLinkRouter().goToActivity(
                    activity, userMenuAdapter.getItem(position).appLink!!,
                    userMenuAdapter.getItem(position).isStatusGps,
                    userMenuAdapter.getItem(position).isAuth,
                    userMenuAdapter.getItem(position).title
                )
            }
        }
        this.listener = listener
        userMenuAdapter.setOnItemClickListener(listener)
        // Customer service button: it opens WebActivity with its title hidden, and for a logged-in
        // user the real name and mobile are appended as customerName.
        requireView().findViewById<ImageView>(R.id.tv_fg_home_user)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    var url = "http://203.0.113.20:38091/hiappChat/TestEntry/customer?tenantId=YOUR_TENANT_ID"
                    if (UserPrefs().checkLogin(activity)) {
                        url =
                            "http://203.0.113.20:38091/hiappChat/TestEntry/customer?tenantId=YOUR_TENANT_ID&customerName=" + UserPrefs().realName + UserPrefs().mobile

                    }
                    startActivity(
                        Intent(
                            activity, WebActivity::class.java
                        ).putExtra("hideTitle", true)
                            .putExtra("url", url)
                    )
                }
            })
        // The notice bar opens the message center only when checkLogin returns true.
        requireView().findViewById<RelativeLayout>(R.id.ll_fg_home_notice)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (UserPrefs().checkLogin(activity)) {
                        startActivity<MessageCenterActivity>()
                    }
                }
            })


        // Cached responses are restored so sections show at once; mIsReLoad marks that some
        // content exists, so a failed user menu request keeps it visible instead of showing the
        // error view.
        val topApps = mCache?.getAsString("myAppTop")
        if (topApps != null) {
            mIsReLoad = true
            val appEntities = Gson().fromJson(topApps, MyApp::class.java)
            homeTopAdapter.setItems(appEntities.data)
            requireView().findViewById<RecyclerView>(R.id.rv_home_top).smoothScrollToPosition(0)
        }
        // The cache holds the full server list, because queryUserAppsNew saves it before trimming,
        // so it is trimmed again here.
        val apps = mCache?.getAsString("apps")
        if (apps != null) {
            mIsReLoad = true
            val mApps: List<UserApp> =
                Gson().fromJson<List<UserApp>>(apps, object : TypeToken<List<UserApp>>() {}.type)
            // this.apps is the same backing list that queryUserAppsNew refills, so it is cleared
            // before it is filled.
            this.apps.clear()
            this.apps.addAll(mApps)
            val size = mApps.size

            // trim to 15 entries, keeping the last one
            if (size > 15) {
                val count = size - 15 - 1
                for (i in 0..count) {
                    this.apps.removeAt(this.apps.size -2)
                }
            }
            homeMenuAdapter.setApps(this.apps)
        }

        val stationService = mCache?.getAsString("stationService")
        if (stationService != null) {
            // This inner val shadows the cached JSON string of the same name.
            val stationService =
                Gson().fromJson(stationService, StationService::class.java)
            // The container is cleared first so rebuilt station tabs are not added after the old
            // ones.
            linearlayoutStationServ.removeAllViews()
            setOneStopAppsNew(stationService?.data)
            mStationService = stationService
        }
        // Retry from the error view: re-runs every query, and restarts the news from page 1 with
        // mIsSaved set so the list is replaced rather than appended.
        requireView().findViewById<View>(R.id.error)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    queryNotice()
                    queryUserAppsNew()
                    queryOneStopApps()
                    queryTopApps()
                    getLayoutImagesNew()
                    pageNo = 1
                    mIsSaved = true
                    loadNewsMessages(stationType, pageNo, pageSize)
                }
            })

        // Top apps and the banner load right away; the user menu and notices wait for onResume.
        queryTopApps()
        getLayoutImagesNew()
    }

    /**
     * Marks only the tab at index as selected and restyles every tab through setTextBackg.
     */
    private fun selectTab(index: Int) {
        for (textView in textViews) {
            textView.isSelected = (textViews.indexOf(textView) == index)
            setTextBackg(textView, textView.isSelected)
        }
    }

    private var adverCall: Call<AdverTData?>? = null
    /**
     * Asks for the adverts of a fixed placement name; HomeBannerCallback fills the banner, and
     * adverCall keeps only the latest call for cancelling.
     */
    private fun getLayoutImagesNew() {
        adverCall = ApiClient().getAdvert("车轮滚滚首页")
        adverCall?.enqueue(HomeBannerCallback(this))
    }

    /**
     * Loads the notices into the rolling UpRollView and shows the notice bar only when there is at
     * least one notice.
     */
    private fun queryNotice() {
        noticeCall = ApiClient().getNotice()
        noticeCall?.enqueue(object : Callback<Notice?> {
            override fun onFailure(call: Call<Notice?>?, t: Throwable?) {
                // view?. is used because the callback can arrive after the view is destroyed.
                view?.findViewById<RelativeLayout>(R.id.ll_fg_home_notice)?.visibility = View.GONE
            }

            override fun onResponse(call: Call<Notice?>?, response: Response<Notice?>?) {
                // Stops the spinner of a SwipeRefreshLayout, if the layout has one.
                val refreshLayout =
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                if (refreshLayout != null) {
                    refreshLayout.isRefreshing = false
                }
                // A null body hides the bar; the success check below then skips everything else.
                if (response?.body() == null) {
                    requireView().findViewById<RelativeLayout>(R.id.ll_fg_home_notice).visibility = View.GONE
                }
                if (response != null) {
                    val notice = response.body()
                    if (notice != null && notice.success) {
                        if (notice.data == null || notice.data!!.size == 0) {
                            requireView().findViewById<RelativeLayout>(R.id.ll_fg_home_notice).visibility =
                                View.GONE
                            return
                        }
                        // The unread count text changes only for a positive count; otherwise it
                        // keeps its previous text.
                        if (notice.isReadNumber != null && notice.isReadNumber!! > 0) {
                            requireView().findViewById<TextView>(R.id.unReadNum).text = "您有" + notice.isReadNumber + "条未读消息"
                        }

                        // two notices per rolling item
                        val views: MutableList<View> =
                            ArrayList()
                        // num is the last index of ceil(size / 2) two-line items; for 5 notices,
                        // 5/2 = 2, plus 1 for the odd one, minus 1 gives 2, so three items, the
                        // last holding only the fifth notice.
                        val num = (notice.data!!.size / 2 + if (notice.data!!.size % 2 != 0) 1 else 0) - 1
                        for (i in 0..num) {
                            val textView = TextView(context)
                            textView.textSize = 12f
                            textView.setLineSpacing(2f, 1.2f)
                            var text = notice.data!![i * 2].top
                            // The second line is added only while an odd count still has a next
                            // notice.
                            if (i * 2 + 1 < notice.data!!.size) {
                                text = text + "\n" + notice.data!![i * 2 + 1].top
                            }
                            textView.text = text
                            views.add(textView)
                        }
                        // Any item click opens the message center, gated by login.
                        requireView().findViewById<UpRollView>(R.id.rv_notice).setViews(views)
                        requireView().findViewById<UpRollView>(R.id.rv_notice)
                            .setOnItemClickListener(object : UpRollView.OnItemClickListener {
                                override fun onItemClick(position: Int, view: View) {
                                    if (UserPrefs().checkLogin(activity)) {
                                        startActivity<MessageCenterActivity>()
                                    }

                                }
                            })
                        requireView().findViewById<RelativeLayout>(R.id.ll_fg_home_notice).visibility =
                            View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Replaces the station category tabs and their first page of services, and caches the response
     * under "stationService".
     */
    private fun queryOneStopApps() {
        stationServiceCall = ApiClient().getStationServices()
        stationServiceCall?.enqueue(object : Callback<StationService?> {
            override fun onResponse(
                call: Call<StationService?>?,
                response: Response<StationService?>?
            ) {
                if (response != null) {
                    val stationService = response.body()
                    if (stationService != null && stationService.success) {
                        linearlayoutStationServ.removeAllViews()
                        // setOneStopAppsNew returns early on an empty list, leaving the cleared
                        // container empty.
                        setOneStopAppsNew(stationService.data)
                        mCache?.put("stationService", Gson().toJson(stationService).toString())
                        mStationService = stationService
                    }
                }
            }

            // Failures are ignored, so the existing tabs and cache stay.
            override fun onFailure(call: Call<StationService?>?, t: Throwable?) {
            }
        })
    }

    /**
     * Loads the top strip; the argument 1 is passed through to getMyApps as it stands.
     */
    private fun queryTopApps() {
        myAppCall = ApiClient().getMyApps(1)
        myAppCall?.enqueue(object : Callback<MyApp?> {
            override fun onResponse(call: Call<MyApp?>, response: Response<MyApp?>) {
                val appEntities = response.body()
                if (appEntities != null && appEntities.success) {
                    homeTopAdapter.setItems(appEntities.data)
                    // The strip scrolls back to its start after each reload.
                    requireView().findViewById<RecyclerView>(R.id.rv_home_top)!!.smoothScrollToPosition(0)
                    mCache?.put("myAppTop", Gson().toJson(appEntities).toString())
                }
            }

            // On failure the strip keeps its current or cached items.
            override fun onFailure(call: Call<MyApp?>, t: Throwable) {}
        })
    }

    /**
     * Backing list of the menu grid, shared by the cache restore, onActivityResult's trim logic
     * and queryUserAppsNew.
     */
    private val apps = ArrayList<UserApp>()
    /**
     * Refreshes the menu grid from the server and caches the untrimmed list under "apps".
     */
    private fun queryUserAppsNew() {
        userMenuCall = ApiClient().getUserMenu()
        userMenuCall?.enqueue(object : Callback<UserMenu?> {
            override fun onFailure(call: Call<UserMenu?>?, t: Throwable?) {
                // Returns before requireView, which would throw once the view is gone.
                if (view == null) return
                // Only when nothing was restored from the cache is the content swapped for the
                // error view.
                if (!mIsReLoad) {
                    requireView().findViewById<LinearLayout>(R.id.content).visibility = View.GONE
                    requireView().findViewById<View>(R.id.error).visibility = View.VISIBLE
                }
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, hence the version
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity!!.window
                        .decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }

            }

            override fun onResponse(call: Call<UserMenu?>?, response: Response<UserMenu?>?) {
                if (response != null) {
                    val userMenu = response.body()
                    if (userMenu != null && userMenu.success) {
                        this@HomeFragment.apps.clear()
                        // Cached before trimming, so the cache keeps every app and each reader
                        // trims it again.
                        mCache?.put("apps", Gson().toJson(userMenu.apps).toString())
                        this@HomeFragment.apps.addAll(userMenu.apps)
                        val size = this@HomeFragment.apps.size
                        // trim to 15 entries, keeping the last one
                        if (size > 15) {
                            val count = size - 15 - 1
                            for (i in 0..count) {
                                this@HomeFragment.apps.removeAt(this@HomeFragment.apps.size -2)
                            }
                        }
                        homeMenuAdapter.setApps(this@HomeFragment.apps)
                        requireView().findViewById<RecyclerView>(R.id.rv_home_app).smoothScrollToPosition(0)
                        requireView().findViewById<RecyclerView>(R.id.rv_home_app).scrollToPosition(0)
                    }
                }
            }
        })
    }

    /**
     * Pull-to-refresh re-runs every query and restarts the news at page 1; load-more pages only
     * the news tab.
     */
    private fun setFreshListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.homeRefreshLayout)
            .setOnRefreshListener { refreshlayout ->
                queryNotice()
                queryUserAppsNew()
                queryOneStopApps()
                queryTopApps()
                getLayoutImagesNew()

                pageNo = 1
                mIsSaved = true
                loadNewsMessages(stationType, pageNo, pageSize)
                // The refresh indicator is finished at once instead of after the replies;
                // loadNewsMessages also calls finishRefresh(true) when its first page arrives.
                requireView().findViewById<SmartRefreshLayout>(R.id.homeRefreshLayout)
                    .finishRefresh()
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.homeRefreshLayout)
            .setOnLoadMoreListener { refreshlayout ->
                if (currenMainTabIndex == 0) {
                    refreshlayout.finishLoadMoreWithNoMoreData()
                } else if (currenMainTabIndex == 1) {
                    // The page number is raised before the request, and a failed load lowers it
                    // again in loadNewsMessages.
                    ++pageNo
                    mIsSaved = false
                    loadNewsMessages(stationType, pageNo, pageSize)
                }
            }
    }

    /**
     * Sets up the two-page pager, its tabs and the shadow tab strip, and starts the first news
     * load; tabTextViews is set here, so switchToTab needs this method to have run.
     */
    private fun setOriginalInfo() {
        tabTextViews = listOf(requireView().findViewById(R.id.serviceTabTV), requireView().findViewById(R.id.newTabTV))

        requireView().findViewById<TabTextView>(R.id.serviceTabTV).setChecked(true)
        rvNews.layoutManager = LinearLayoutManager(context)
        newsAdapter = MessageAdapter3()
        newsAdapter.setPageName("新闻资讯")
        rvNews.adapter = newsAdapter
        // First news page, using pageNo 1 and mIsSaved true, so the list is cleared before the
        // rows are appended.
        loadNewsMessages(stationType, pageNo, pageSize)
        requireView().findViewById<AutoHeightViewPager>(R.id.vpHome).addPageView(horizonScrView, 0)
        requireView().findViewById<AutoHeightViewPager>(R.id.vpHome).addPageView(rvNews, 1)
        // A limit of 2 keeps both pages attached while they are switched.
        requireView().findViewById<AutoHeightViewPager>(R.id.vpHome).setOffscreenPageLimit(2)
        requireView().findViewById<ViewPager>(R.id.vpHome).adapter = ViewPagerAdapter(listOf(
                horizonScrView, rvNews))
        // The pager height fits page 0 at the start.
        requireView().findViewById<AutoHeightViewPager>(R.id.vpHome).updateHeightForPosition(0)
        requireView().findViewById<AutoHeightViewPager>(R.id.vpHome).addOnPageChangeListener(object :
                                                                                       ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            // On each page change the pager height fits that page, the tabs are highlighted, and
            // the scroll view is positioned for the page.
            override fun onPageSelected(position: Int) {
                requireView().findViewById<AutoHeightViewPager>(R.id.vpHome).updateHeightForPosition(position)
                requireView().findViewById<AutoHeightViewPager>(R.id.vpHome).setCurrentItem(position)
                // With two tabs, the modulo keeps the index at 0 or 1.
                currenMainTabIndex = position % tabTextViews.size
                highlightTabs(position, tabTextViews)
                if (currenMainTabIndex == 0) {
                    requireView().findViewById<MyScrollView>(R.id.homeNetScroView).scrollTo(0, 0)
                    requireView().findViewById<LinearLayout>(R.id.linelayout_tab_shadow).visibility =
                        View.GONE
                } else if (currenMainTabIndex == 1) {
                    // distance is measured once, on the first change after layout, if the scroll
                    // listener has not already done so.
                    if (distance == 0) {
                        distance = requireView().findViewById<LinearLayout>(R.id.linlayouFlag).top

                        topHeight = requireView().findViewById<LinearLayout>(R.id.linlayouFlag).top + requireView().findViewById<LinearLayout>(R.id.linelayout_tab_home).height
                    }
                    // Posted so the scroll happens after the pager height update has been laid
                    // out.
                    requireView().findViewById<MyScrollView>(R.id.homeNetScroView).post(object : Runnable {
                        override fun run() {
                            requireView().findViewById<MyScrollView>(R.id.homeNetScroView).scrollTo(0, distance)
                        }
                    })
                    requireView().findViewById<LinearLayout>(R.id.linelayout_tab_shadow).visibility =
                        View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Shows the shadow tab strip once the content scrolls past the in-content tabs.
        requireView().findViewById<MyScrollView>(R.id.homeNetScroView).setScrollChangeListener(object : MyScrollView.OnScrollChangeListener {
            override fun onScrollChanged(
                x: Int,
                y: Int,
                curX: Int,
                curY: Int,
            ) {
                // Logs every scroll position under the tag "test".
                Log.d("test", "当前x：" + x + "当前y:" + y)
                if (distance == 0) {
                    distance = requireView().findViewById<LinearLayout>(R.id.linlayouFlag).top

                    topHeight = requireView().findViewById<LinearLayout>(R.id.linlayouFlag).top + requireView().findViewById<LinearLayout>(R.id.linelayout_tab_home).height
                }
                // For example, with the flag at top 600 px and a tab strip 120 px high, topHeight
                // is 720, so the shadow appears from y = 720.
                if (y >= topHeight) {
                    requireView().findViewById<LinearLayout>(R.id.linelayout_tab_shadow).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.linelayout_tab_shadow).visibility =
                        View.GONE
                }
            }
        })

        // The in-content tabs and the shadow tabs below set the same index and switch the same
        // way.
        requireView().findViewById<TabTextView>(R.id.serviceTabTV).setOnClickListener(object  :View.OnClickListener {
            override fun onClick(v: View) {
                currenMainTabIndex = 0
                switchToTab(currenMainTabIndex)
            }
        })
        requireView().findViewById<TabTextView>(R.id.newTabTV).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                currenMainTabIndex = 1
                switchToTab(currenMainTabIndex)
            }

        })

        // The services page is shown at start.
        switchToTab(0)
        requireView().findViewById<TabTextView>(R.id.serviceTabTVShadow).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View) {
                currenMainTabIndex = 0
                switchToTab(currenMainTabIndex)
            }
        })
        requireView().findViewById<TabTextView>(R.id.newTabTvShadow).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                currenMainTabIndex = 1
                switchToTab(currenMainTabIndex)
            }

        })
    }

    /**
     * Jumps to the page without animation; the pager's page listener then fits its height and
     * scroll, and the tabs are highlighted directly as well.
     */
    fun switchToTab(index: Int) {
        view?.findViewById<AutoHeightViewPager>(R.id.vpHome)?.setCurrentItem(index, false)
        highlightTabs(index, tabTextViews)
    }

    /**
     * Checks only the tab whose list position equals index.
     */
    private fun highlightTabs(index: Int, list: List<TabTextView>) {
        for (tab in list) {
            tab.setChecked(list.indexOf(tab) == index)
        }
    }

    /**
     * Saves the color for setTextBackg, then tints the top area and the tab lines.
     */
    fun changeBackg(colorStr: String) {
        bgColorStr = colorStr
        setThemeColor(colorStr)
    }

    /**
     * Tints one mutated copy of the tab line drawable and sets that same instance on all four
     * tabs; null falls back to the default blue.
     */
    private fun setTabLineColor(themeColorStr: String?) {
        val themeColor = Color.parseColor(themeColorStr ?: "#4285F6")

        var mBlueLineDrawable =
            requireContext().resources.getDrawable(R.drawable.shape_tag_line)
        // mutate gives this drawable its own state, so the tint does not change other users of the
        // same resource.
        mBlueLineDrawable = DrawableCompat.wrap(mBlueLineDrawable).mutate()
        DrawableCompat.setTint(mBlueLineDrawable, themeColor)
        requireView().findViewById<TabTextView>(R.id.serviceTabTVShadow).setLineColor(mBlueLineDrawable)
        requireView().findViewById<TabTextView>(R.id.newTabTvShadow).setLineColor(mBlueLineDrawable)
        requireView().findViewById<TabTextView>(R.id.serviceTabTV).setLineColor(mBlueLineDrawable)
        requireView().findViewById<TabTextView>(R.id.newTabTV).setLineColor(mBlueLineDrawable)
    }

    /**
     * Opens ServiceStationActivity with the station type and title as string extras.
     */
    fun jumpServiceStation(stationType: String, title: String) {
        startActivity<ServiceStationActivity>(
            Pair<String, String>("stationType", stationType),
            Pair<String, String>("title", title)
        )
    }

    /**
     * colorStr must be a color string Color.parseColor accepts; the top strip's background is
     * tinted and the same drawable object is set on the top container too.
     */
    fun setThemeColor(colorStr: String?) {
        val themeColor = Color.parseColor(colorStr)
        var mTopBackgDrawable = requireView().findViewById<RecyclerView>(R.id.rv_home_top).background
        mTopBackgDrawable = DrawableCompat.wrap(mTopBackgDrawable).mutate()
        DrawableCompat.setTint(mTopBackgDrawable, themeColor)
        requireView().findViewById<RecyclerView>(R.id.rv_home_top).background = mTopBackgDrawable
        requireView().findViewById<RelativeLayout>(R.id.relayout_top).background = mTopBackgDrawable
        requireView().findViewById<TextView>(R.id.tv_news_notif).setTextColor(themeColor)
        setTabLineColor(colorStr)
    }

    /**
     * A selected tab gets the tinted background and white text; an unselected tab gets the
     * untinted background and theme-colored text.
     */
    fun setTextBackg(textView: TextView, selected: Boolean) {
        val themeColor = Color.parseColor(bgColorStr ?: "#4285F6")
        val mWhiteBackgDrawable =
            requireContext().resources.getDrawable(R.drawable.bg_f1f6fe_14)

        var mBlueBackgDrawable =
            requireContext().resources.getDrawable(R.drawable.bg_f1f6fe_14)
        mBlueBackgDrawable = DrawableCompat.wrap(mBlueBackgDrawable).mutate()
        DrawableCompat.setTint(mBlueBackgDrawable, themeColor)
        textView.background = if (selected) mBlueBackgDrawable else mWhiteBackgDrawable
        textView.setTextColor(if (selected) requireContext().resources.getColor(R.color.white) else themeColor)
    }

    /**
     * Set by a login event and cleared by onResume once the one-stop and top apps have been
     * queried.
     */
    var isRefresh = true

    /**
     * News paging: pageNo is the last requested page, and mIsSaved true means the next successful
     * reply replaces the list instead of appending to it.
     */
    private var pageNo = 1
    private var mIsSaved = true
    private val pageSize = 10
    /**
     * Station type passed to every news request.
     */
    private var stationType: String? = "1"

    /**
     * Requests one page of news; its parameters shadow the fields of the same names.
     */
    private fun loadNewsMessages(stationType: String?, pageNo: Int, pageSize: Int) {
        newsCall = ApiClient().getMessages(
            stationType, pageNo.toString(),
            pageSize.toString()
        )
        newsCall?.enqueue(object : Callback<Message?> {
            override fun onFailure(call: Call<Message?>?, t: Throwable?) {
                // The condition reads the requested page parameter, but the decrement changes the
                // field: a failed page 3 sets the field back to 2, while a failed page 1 leaves it
                // at 1.
                if (pageNo > 1) this@HomeFragment.pageNo--
                newsAdapter.refreshLastItem(0)
            }

            override fun onResponse(call: Call<Message?>?, response: Response<Message?>?) {
                if (response != null) {
                    val messageData = response.body()
                    if (messageData != null) {
                        if (messageData.success) {
                            // A first page or refresh clears the list, then its rows are appended
                            // below; the flag is cleared so later pages append.
                            if (mIsSaved) {
                                mIsSaved = false
                                newsAdapter.clear()
                                requireView().findViewById<SmartRefreshLayout>(R.id.homeRefreshLayout)
                                    .finishRefresh(
                                        true
                                    )
                            } else if (messageData.data == null || messageData.data?.rows == null || messageData.data?.rows?.size!! <= 0) {
                                view?.findViewById<SmartRefreshLayout>(R.id.homeRefreshLayout)
                                    ?.finishLoadMoreWithNoMoreData()
                            } else {
                                view?.findViewById<SmartRefreshLayout>(R.id.homeRefreshLayout)
                                    ?.finishLoadMore()
                            }
                            if (messageData.data?.rows != null && messageData.data?.rows?.size!! > 0) {
                                newsAdapter.appendMessages(messageData.data?.rows)
                            }
                        } else {
                            // A reply without success shows the server's msg and changes nothing.
                            Toast.makeText(requireActivity(), messageData.msg.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })
    }

    /**
     * Rebuilds the station category tabs and shows the services of the first category; null or
     * empty input leaves everything as it was.
     */
    private fun setOneStopAppsNew(appEntities: ArrayList<StationService.AppModel>?) {
        if (appEntities == null || appEntities.isEmpty()) {
            return
        }
        // A new list replaces the old, so selectTab sees only the current tabs.
        textViews = java.util.ArrayList()
        for (i in appEntities.indices) {
            val tv = createStationTab(appEntities[i].serviceName, i, appEntities[i])
            textViews.add(tv)
            linearlayoutStationServ.addView(tv)
        }
        selectTab(0)
        mStationServicesAdapter.setAppEntities(appEntities[0].appEntities)
    }

    /**
     * Creates one fixed-size category tab whose click selects it and shows that model's services.
     */
    private fun createStationTab(
        serviceName: String?,
        index: Int,
        model: StationService.AppModel,
    ): TextView {
        val mSelectedDrawable = resources.getDrawable(R.drawable.selector_station)
        val tv = TextView(activity)
        tv.text = if (serviceName != null) serviceName else ""
        tv.setTextColor(resources.getColor(R.color.text_color_station_selecter))
        tv.background = mSelectedDrawable
        tv.gravity = Gravity.CENTER
        // The view ids run from 1, so tab i gets id i + 1.
        tv.id = index + 1
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Each tab is 70 x 28 dp with a 10 dp left margin, converted to pixels for the activity.
        lp.setMargins(ScreenUtils.dp2px(activity, 10f), 0, 0, 0)
        lp.width = ScreenUtils.dp2px(activity, 70f)
        lp.height = ScreenUtils.dp2px(activity, 28f)
        tv.layoutParams = lp
        tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectTab(index)
                mStationServicesAdapter.setAppEntities(model.appEntities)
            }

        })
        return tv
    }

    /**
     * The host registers here; until then, the tab-index results and tab-switching links do
     * nothing.
     */
    fun setOnTabChangeListener(listener: OnTabChangeListener) {
        mOnTabChangeListener = listener
    }

    /**
     * Set in onViewCreated; HomeBannerCallback fills it through the fragment reference.
     */
    lateinit var mBanner: Banner<String, BannerImageAdapter>

}

/** Fills the home banner with the advert images and routes banner clicks. */
internal class HomeBannerCallback(private val fragment: HomeFragment) : Callback<AdverTData> {

    /**
     * Only a successful body with a non-empty advert list fills the banner; a success with an
     * empty list hides the banner, and anything else leaves it unchanged.
     */
    override fun onResponse(call: Call<AdverTData>, response: Response<AdverTData>) {
        val data = response.body()
        if (data != null && data.success) {
            val list = ArrayList<String>()
            if (data.data != null && data.data?.size != 0) {
                for (i in 0..data.data!!.size - 1) {
                    // A null image becomes an empty string, so banner positions stay aligned with
                    // data.data for the click lookups.
                    list.add(data.data!![i].imageUrl ?: "")
                }
                fragment.mBanner.setAdapter(BannerImageAdapter(list))
                    .setIndicator(CircleIndicator(fragment.activity))
                    .isAutoLoop(true)
                    .start()
                // Records an exposure of kind 2 for the page saved in fragment.position, then
                // caches the response so onResume can record it again.
                AdvertUtil().briedPoint(data, fragment.position, 2)
                fragment.mCache?.put("homeBanner", Gson().toJson(data).toString())
                // Each page change saves the new position and records its exposure.
                fragment.mBanner.addOnPageChangeListener(object : OnPageChangeListener {
                    override fun onPageSelected(position: Int) {
                        fragment.position = position
                        AdvertUtil().briedPoint(data, fragment.position, 2)
                    }

                    override fun onPageScrollStateChanged(state: Int) {}

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                })
                // A click records kind 1, then gets the target from AdvertUtil using the advert's
                // type; an empty link ends the click there.
                fragment.mBanner.setOnBannerListener(OnBannerListener<String> { _, position ->
                    AdvertUtil().briedPoint(data, position, 1)
                    val link = AdvertUtil().getSkipPath(data.data!![position].type!!, data, position)
                    if (TextUtils.isEmpty(link)) {
                        return@OnBannerListener
                    }
                    // Types 3 and 4 open through PageRouter, 6 through DeepLinkRouter, and other
                    // types do nothing.
                    when (data.data!![position].type) {
                        3, 4 -> PageRouter().open(fragment.activity, link)
                        // A non-empty poster image goes to PosterActivity with the link as its
                        // path. Otherwise a link such as "mp-link/pages/a" opens "pages/a" through
                        // PageRouter, and any other link opens in WebActivity.
                        5 -> {
                            val imageUrl = data.data!![position].typeH5link?.imageUrl
                            if (TextUtils.isEmpty(imageUrl)) {
                                if (link.startsWith("mp-link/")) {
                                    val path = link.substringAfter("mp-link/")
                                    PageRouter().open(fragment.requireActivity(), path)
                                } else {
                                    fragment.startActivity(
                                        Intent(fragment.requireActivity(), WebActivity::class.java)
                                            .putExtra("hideTitle", true)
                                            .putExtra("url", link)
                                    )
                                }
                            } else {
                                fragment.startActivity(
                                    Intent(fragment.requireActivity(), PosterActivity::class.java)
                                        .putExtra("imgUrl", imageUrl)
                                        .putExtra("path", link)
                                )
                            }
                        }
                        6 -> DeepLinkRouter().dispatchUri(fragment.activity, link, 0, "")
                    }
                })
                return
            }
            // Reached only when the success body has a null or empty advert list.
            fragment.mBanner.visibility = View.GONE
        }
    }

    /**
     * Failures leave the banner in its current state.
     */
    override fun onFailure(call: Call<AdverTData>, t: Throwable) {
    }
}
