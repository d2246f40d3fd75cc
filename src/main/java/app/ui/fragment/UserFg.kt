/*
 * Builds the user-profile tab. On view creation it wires the click handlers, the order-count
 * badges and a two-column vehicle grid. It also sets up a horizontal service menu with a seek bar
 * that follows its scroll, and a two-column staggered recommendation list. Every resume calls
 * updateUserInfo, which branches on whether a username and token are stored: logged out it resets
 * the header to defaults, logged in it starts Retrofit calls for the profile, the points and
 * coupon totals and the vehicles, and both paths fetch the service menu and order counts. Each
 * call is kept in a field so onDestroyView can cancel it, and the callbacks write straight into
 * views. EventBus login events either clear the stored credentials or re-run the refresh, and the
 * camera/storage permission flow under request code 7778 leads to a QR scan.
 */
package app.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.zxing.integration.android.IntentIntegrator
import com.sc.clgg.R
import com.sc.clgg.activity.my.AddVehicleActivity
import com.sc.clgg.activity.my.MyVehicleActivity
import com.sc.clgg.activity.my.ScanActivity
import com.sc.clgg.activity.my.SetActivity
import com.sc.clgg.activity.my.userinfo.PersonalDataActivity
import com.sc.clgg.activity.vehicle.locate.LocationDetailActivity
import com.sc.clgg.activity.vehicle.locate.ShareActivity
import com.sc.clgg.application.App
import com.sc.clgg.bean.LoginEvent
import com.sc.clgg.bean.MyApp
import com.sc.clgg.bean.OrderNumber
import com.sc.clgg.bean.PersonalData
import com.sc.clgg.bean.Recommend
import com.sc.clgg.bean.TicketData
import com.sc.clgg.bean.Vehicle
import app.adapter.MenuAdapter2
import app.adapter.RecommendAdapter
import app.adapter.VehicleAdapter2
import app.base.BaseFragment
import app.callback2.MessageCallback
import app.callback2.TripDataCallback
import app.config2.AppConstants
import app.config2.EnvConfig
import app.login.ACache
import app.login.AskPermissionDialogUtil
import app.login.DeepLinkRouter
import app.login.DisplayUtil
import app.login.PageRouter
import app.login.UserPrefs
import app.net.ApiClient
import kotlinx.android.synthetic.main.fragment_user.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import q.rorbin.badgeview.QBadgeView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserFg : BaseFragment(), EasyPermissions.PermissionCallbacks {

    /**
     * Disk cache opened in onViewCreated and read there once for a saved "myApp" JSON string,
     * which fills the service menu before the network answers.
     */
    private var mCache: ACache? = null
    /**
     * Set to true only when that cached menu string was found and applied in onViewCreated.
     */
    private var mIsSaved: Boolean = false

    /**
     * Vehicle grid adapter, created in onViewCreated. That runs before onResume, so it exists by
     * the time the getVehicles callbacks call setVehicles on it.
     */
    private lateinit var adapter: VehicleAdapter2
    /**
     * Service menu adapter. It is filled first from the cache, if any, and then by queryApps.
     */
    private lateinit var myAppAdapter: MenuAdapter2
    /**
     * Created in initRecommendAdapter and filled from datas by recommendPro.
     */
    private lateinit var recommendsAdapter: RecommendAdapter
    /**
     * Last recommendation request started by recommendPro.
     */
    private var callRecommend: Call<Recommend>? = null

    /**
     * Bound to the deliver and receive order tabs in onViewCreated, updated by sendListCount and
     * receiverListCount, and hidden by updateUserInfo when logged out.
     */
    private lateinit var deliverBadge: QBadgeView
    private lateinit var receiveBadge: QBadgeView
    /**
     * Set by getUserInfo from personalAuthentication: "1" gives true, anything else false.
     */
    private var isCompanyAuth = false
    /**
     * Set by getUserInfo from companyAuthentication: "1" gives true. The company row's click
     * handler uses it to choose between the enterprise list and the enterprise certification page.
     */
    private var isPersonAuth = false

    /**
     * Each pending Retrofit call is stored so onDestroyView can cancel whichever is still in
     * flight. A field holds only the latest call of its kind, because every refresh overwrites it.
     */
    private var personalDataHttp: Call<PersonalData>? = null
    private var vehiclesHttp: Call<Vehicle>? = null
    private var receiveCountHttp: Call<OrderNumber>? = null
    private var deliverCountHttp: Call<OrderNumber>? = null
    private var myAppHttp: Call<MyApp>? = null
    private var ticketHttp: Call<TicketData>? = null

    /**
     * Backing list for the recommendation grid. Click callbacks index into it, so it must stay in
     * the same order as the items given to the adapter. Successful pages are appended; a failed
     * request empties it.
     */
    private val datas = ArrayList<Recommend.Data.HotBean>()
    /**
     * Page parameters sent by recommendPro. Nothing in this class changes them, so every request
     * asks for page 1 with 20 items.
     */
    private var pageNo = 1
    private var pageSize = 20

    /**
     * Copy of the vehicle list last handed to the adapter, so an index reported by the adapter
     * maps to the same car.
     */
    private val vehicles = ArrayList<Vehicle.Bean>()

    // Spacing around each vehicle card: 4dp left, right and bottom
    private var itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Computed for every item on each layout pass. With no top offset and 4dp at the
            // bottom, rows end up 4dp apart, while neighbouring columns are 8dp apart because each
            // card contributes 4dp.
            val space = DisplayUtil.dpToPx(context!!, 4)
            outRect.set(space, 0, space, space)
        }
    }

    /**
     * Fetches the profile and fills the name, avatar, certification label and company row. A
     * non-2xx response, or a body whose success is explicitly false, shows the network toast; a
     * null success flag is treated as success. The profile is also copied into UserPrefs so later
     * requests and pages see the current user.
     */
    private fun getUserInfo() {
        val call = ApiClient().personalData()
        this.personalDataHttp = call
        call?.enqueue(object : Callback<PersonalData> {
            override fun onFailure(call: Call<PersonalData>, t: Throwable?) {
                Toast.makeText(requireActivity(), R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<PersonalData>, response: Response<PersonalData>) {
                if (!response.isSuccessful) {
                    Toast.makeText(requireActivity(), R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                    return
                }
                if (response.body()?.success != null && response.body()?.success == false) {
                    Toast.makeText(requireActivity(), R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                    return
                }
                val data = response.body()?.data
                if (data != null) {
                    val tv_login_or_name: TextView = requireView().findViewById(R.id.tv_login_or_name)
                    // A non-empty nickname wins; otherwise the login name is shown. For example,
                    // nickName "" with userName "abc" displays "abc".
                    tv_login_or_name.text = if (TextUtils.isEmpty(data.nickName)) data.userName else data.nickName

                    // An empty headImg loads the launcher icon instead of an empty URL, error()
                    // covers a URL that fails to load, and CircleCrop makes the avatar round.
                    Glide.with(activity!!)
                        .load(if (TextUtils.isEmpty(data.headImg)) R.drawable.ic_launcher else data.headImg)
                        .error(R.drawable.ic_launcher)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(iv_fg_user_head)

                    // userCode!! throws when the server omits userCode, which stops this callback
                    // before the certification and company rows are set. mobile is stored from
                    // userName, the same value as username.
                    UserPrefs().icon = data.headImg
                    UserPrefs().userId = data.userCode!!
                    UserPrefs().username = data.userName
                    UserPrefs().realName = data.realName
                    UserPrefs().mobile = data.userName
                    UserPrefs().nickName = data.nickName

                    // A personalAuthentication of "1" shows the verified label; any other value,
                    // including null, shows the prompt to verify. Both branches centre the text.
                    if ("1" == data.personalAuthentication) {
                        tv_certification.text = "已实名>"
                        tv_certification.gravity = Gravity.CENTER
                        isCompanyAuth = true
                    } else {
                        tv_certification.text = "个人认证>"
                        tv_certification.gravity = Gravity.CENTER
                        isCompanyAuth = false
                    }

                    // When companyAuthentication is "1", the enterprise name is shown with the tip
                    // "管理". The name gets a default-enterprise prefix when enterpriseDefault is
                    // also "1". Otherwise the row invites the user to add a company, with the tip
                    // "去添加".
                    if ("1" == data.companyAuthentication) {
                        tvCompanyName.text = if ("1" == data.enterpriseDefault) "默认企业：" + data.enterpriseName else data.enterpriseName
                        tvAuthTip.text = "管理"

                        isPersonAuth = true
                    } else {
                        tvCompanyName.text = "添加您的企业，办事更方便哦~"
                        tvAuthTip.text = "去添加"

                        isPersonAuth = false
                    }

                    // Both rows stay hidden until a profile arrives, and updateUserInfo hides them
                    // again on the logged-out path.
                    tv_certification.visibility = View.VISIBLE
                    rl_company_auth.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Loads the vehicle list in both login states and switches between the grid and the
     * add-vehicle prompt. A null body, a null list and an empty list all take the empty branch.
     */
    private fun getVehicles() {
        val call = ApiClient().vehicles()
        this.vehiclesHttp = call
        call?.enqueue(object : Callback<Vehicle> {
            override fun onFailure(call: Call<Vehicle>?, t: Throwable?) {
                Toast.makeText(requireActivity(), R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<Vehicle>?,
                response: Response<Vehicle>?
            ) {
                val newVehicles = response?.body()?.vehicleInfoList

                // Example: with three vehicles, the list is set on the adapter and mirrored into
                // vehicles, the grid scrolls back to the first card, the title becomes 我的车辆(3) and
                // the add prompt is hidden.
                if (newVehicles != null && newVehicles.size != 0) {
                    adapter.setVehicles(newVehicles)

                    // Kept in step with the adapter so the click listener set in onViewCreated
                    // resolves an index to the right car.
                    vehicles.clear()
                    vehicles.addAll(newVehicles)

                    requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_vehicle)
                            .smoothScrollToPosition(0)

                    requireView().findViewById<TextView>(R.id.tv_fg_user_size).text =
                            "我的车辆(" + newVehicles.size + ")"

                    requireView().findViewById<TextView>(R.id.tv_fg_user_add).visibility = View.GONE
                    requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_vehicle).visibility =
                            View.VISIBLE
                } else {
                    // The empty case shows the add prompt, hides the grid and resets the title to
                    // the bare label without a count.
                    requireView().findViewById<TextView>(R.id.tv_fg_user_add).visibility = View.VISIBLE
                    requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_vehicle).visibility =
                            View.GONE
                    requireView().findViewById<TextView>(R.id.tv_fg_user_size).text = "我的车辆"
                }
            }
        })
    }

    /**
     * Opens the coupon route only when UserPrefs().checkLogin returns true.
     */
    private fun goToCoupon() {
        if (UserPrefs().checkLogin(activity)) {
            PageRouter().open(activity, "pagesCoupon/index")
        }
    }

    private fun goToIntegral() {
        if (UserPrefs().checkLogin(activity)) {
            PageRouter().open(activity, "pagesUser/points/mall")
        }
    }

    /**
     * The points and coupon tiles each have three tap targets (label, icon and tip) sharing one
     * handler, so tapping anywhere on a tile behaves the same.
     */
    private fun initClickEvent() {
        requireView().findViewById<TextView>(R.id.tv_integral).setOnClickListener { _ ->
            goToIntegral()
        }
        requireView().findViewById<ImageView>(R.id.img_left).setOnClickListener { _ ->
            goToIntegral()
        }
        requireView().findViewById<TextView>(R.id.tv_integral_tip).setOnClickListener { _ ->
            goToIntegral()
        }

        requireView().findViewById<TextView>(R.id.tv_discount_coupon).setOnClickListener { _ ->
            goToCoupon()
        }
        requireView().findViewById<ImageView>(R.id.img_right).setOnClickListener { _ ->
            goToCoupon()
        }
        requireView().findViewById<TextView>(R.id.tv_discount_coupon_tip).setOnClickListener { _ ->
            goToCoupon()
        }
    }

    /**
     * Passes App's screen width to the adapter and lays the recommendations out in two vertical
     * staggered columns.
     */
    private fun initRecommendAdapter() {
        val itemWidth = App.instance.screenWidth
        recommendsAdapter = RecommendAdapter(context, itemWidth)
        recommendsAdapter.setListener(object : MessageCallback {
            // The message string is parsed as an index into datas. Type "2" opens the product page
            // and type "1" the truck type page, each with the item's goodsId appended as id; other
            // types do nothing. For example, message "4" on an item of type "2" with goodsId 88
            // opens pages/productPage/index?id=88.
            override fun onMessage(message: String) {
                val type = datas[Integer.valueOf(message)].type
                if (type == "2") {
                    val page = "pages/productPage/index?id=" + datas[Integer.valueOf(message)].goodsId
                    PageRouter().open(activity, page)
                } else if (type == "1") {
                    val page = "pages/truckType/index?id=" + datas[Integer.valueOf(message)].goodsId
                    PageRouter().open(activity, page)
                }
            }
        })
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_user_recommend).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_user_recommend).adapter =
            recommendsAdapter
    }

    /**
     * Requests the service menu with 3 and the current userId. A missing body or success false
     * leaves whatever the adapter already shows, such as the cached menu.
     */
    private fun queryApps() {
        this.myAppHttp = ApiClient().myApps(3, UserPrefs().userId)
        this.myAppHttp?.enqueue(object : Callback<MyApp> {
            override fun onFailure(call: Call<MyApp>, t: Throwable) {
                Toast.makeText(requireActivity(), R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<MyApp>, response: Response<MyApp>) {
                val body = response.body() ?: return
                if (!body.success) return
                myAppAdapter.setItems(body.data)
            }
        })
    }

    /**
     * Fetches one page, appends it to datas and hands the whole list to the adapter. An empty or
     * missing page changes nothing, while a failed call clears the list so the grid empties.
     */
    private fun recommendPro() {
        callRecommend = ApiClient().recommends(pageNo, pageSize)
        callRecommend?.enqueue(object : Callback<Recommend>{
            override fun onResponse(call: Call<Recommend>?, response: Response<Recommend>?) {
                val body = response?.body() ?: return
                if (!body.success) return
                val list = body.data?.list
                if (list != null && list.size > 0) {
                    datas.addAll(list)
                    recommendsAdapter.setItems(datas)
                }
            }

            override fun onFailure(call: Call<Recommend>?, t: Throwable?) {
                datas.clear()
                recommendsAdapter.setItems(datas)
            }
        })
    }

    /**
     * Scans at once if the camera and storage permissions are already held. Otherwise it first
     * shows an explanatory dialog and requests them only after the user confirms. Request code
     * 7778 must match the checks in onPermissionsGranted and onPermissionsDenied.
     */
    private fun requsetPermission() {
        if (EasyPermissions.hasPermissions(requireActivity(), *AppConstants.CAMERA_STORAGE_PERMISSIONS)) {
            startScan()
        } else {
            AskPermissionDialogUtil().showTipDia(requireContext(), R.string.permission_camera_storage_content, object: AskPermissionDialogUtil.ConfirmListener {
                override fun onConfirm() {
                    EasyPermissions.requestPermissions(
                        PermissionRequest.Builder(
                            requireActivity(),
                            7778,
                            *AppConstants.CAMERA_STORAGE_PERMISSIONS
                        )
                            .setRationale("即将申请摄像权限、访问存储权限")
                            .setPositiveButtonText("确认")
                            .setNegativeButtonText("取消")
                            .build()
                    )
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // container itself.
        return LayoutInflater.from(activity).inflate(R.layout.fragment_user, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Cancels each stored request that may still be in flight, then unregisters from EventBus,
     * pairing with the register call in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        vehiclesHttp?.cancel()
        receiveCountHttp?.cancel()
        deliverCountHttp?.cancel()
        myAppHttp?.cancel()
        personalDataHttp?.cancel()
        ticketHttp?.cancel()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because the refresh touches views. Type 7783 wipes the stored
     * userId and token but does not redraw the page; the logged-out layout appears on the next
     * updateUserInfo, for example the next onResume. Type 7782 re-runs the refresh, and other
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        when (event.type) {
            7783 -> {
                UserPrefs().userId = ""
                UserPrefs().token = ""
            }
            7782 -> {
                updateUserInfo()
            }
            else -> {
            }
        }
    }

    /**
     * Refreshes on every resume, so returning from login, profile editing or adding a vehicle
     * shows current data.
     */
    override fun onResume() {
        super.onResume()

        updateUserInfo()
    }

    /**
     * The service menu and both order counts are requested before the login check, so they run in
     * both states. The username!! calls require UserPrefs().username to be non-null at this point.
     */
    private fun updateUserInfo() {
        queryApps()
        sendListCount(UserPrefs().username!!)
        receiverListCount(UserPrefs().username!!)

        // The user counts as logged out when either the username or the token is null or empty.
        // That branch resets the header, badges, certification rows and tile labels to defaults
        // but still loads vehicles. The logged-in branch shows the grid up front and lets
        // getVehicles swap in the add prompt if the list is empty.
        if (UserPrefs().username.isNullOrEmpty() || UserPrefs().token.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_login_or_name).text = "点击登录/注册"
            Glide.with(requireActivity())
                .load(R.drawable.ic_launcher)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(iv_fg_user_head)

            deliverBadge.visibility = View.INVISIBLE
            receiveBadge.visibility = View.INVISIBLE
            tv_certification.visibility = View.INVISIBLE
            rl_company_auth.visibility = View.INVISIBLE

            tv_integral.text = "积分"
            tv_discount_coupon.text = "优惠券"

            getVehicles()
        } else {
            tv_fg_user_add.visibility = View.GONE
            rv_vehicle.visibility = View.VISIBLE

            getUserInfo()
            askTicketNum()
            getVehicles()
        }
    }

    /**
     * Every listener, badge and adapter is created here, before the first updateUserInfo in
     * onResume, because that method and its callbacks use the lateinit adapters, badges and views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        mCache = ACache.get(activity)

        requireView().findViewById<TextView>(R.id.tv_login_or_name).setOnClickListener(View.OnClickListener {
            if (UserPrefs().checkLogin(activity)) {
                startActivity<PersonalDataActivity>()
            }
        })

        requireView().findViewById<ImageView>(R.id.tv_fg_user_set).setOnClickListener(View.OnClickListener {
            startActivity(Intent(activity, SetActivity::class.java))
        })

        requireView().findViewById<ImageView>(R.id.iv_fg_user_scan).setOnClickListener {
            requsetPermission()
        }

        // The share page receives a title, a source tag "user", the share text and a URL built
        // from EnvConfig.FRONT_URL plus a fixed path.
        requireView().findViewById<ImageView>(R.id.iv_fg_user_share).setOnClickListener(View.OnClickListener {
            startActivity(
                Intent(activity, ShareActivity::class.java)
                    .putExtra("title", "示例App下载")
                    .putExtra("from", "user")
                    .putExtra("content", getString(R.string.shareCotent))
                    .putExtra("url", EnvConfig.FRONT_URL + "favorite/sharePage")
            )
        })

        requireView().findViewById<TextView>(R.id.tv_fg_user_add).setOnClickListener(View.OnClickListener {
            startActivity(Intent(activity, AddVehicleActivity::class.java))
        })

        requireView().findViewById<ImageView>(R.id.iv_fg_user_cars).setOnClickListener(View.OnClickListener {
            if (UserPrefs().checkLogin(activity)) {
                startActivity<MyVehicleActivity>()
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_fg_user_head).setOnClickListener(View.OnClickListener {
            if (UserPrefs().checkLogin(activity)) {
                startActivity<PersonalDataActivity>()
            }
        })

        // Each order tab opens the order page with a status key. Every tab except to-pay checks
        // login first.
        requireView().findViewById<TextView>(R.id.tv_fg_user_all).setOnClickListener {
            if (UserPrefs().checkLogin(activity))
                PageRouter().open(context, "pages/user/order/order?key=all")
        }
        requireView().findViewById<TextView>(R.id.tv_fg_user_to_pay).setOnClickListener {
            PageRouter().open(context, "pages/user/order/order?key=waitPay")
        }
        requireView().findViewById<TextView>(R.id.tv_fg_user_deliver).setOnClickListener {
            if (UserPrefs().checkLogin(activity))
                PageRouter().open(context, "pages/user/order/order?key=waitSend")
        }
        requireView().findViewById<TextView>(R.id.tv_fg_user_receive).setOnClickListener {
            if (UserPrefs().checkLogin(activity))
                PageRouter().open(context, "pages/user/order/order?key=waitReceive")
        }
        requireView().findViewById<TextView>(R.id.tv_fg_user_finish).setOnClickListener {
            if (UserPrefs().checkLogin(activity))
                PageRouter().open(context, "pages/user/order/order?key=hasFinish")
        }
        requireView().findViewById<TextView>(R.id.tv_refund_after_sale).setOnClickListener {
            if (UserPrefs().checkLogin(activity))
                PageRouter().open(context, "pages/user/order/order?key=hasCancel")
        }

        requireView().findViewById<TextView>(R.id.tv_certification).setOnClickListener {
            if (UserPrefs().checkLogin(activity))
                PageRouter().open(context, "pagesUser/personalCertification/index")
        }
        // Routes by isPersonAuth: true opens the enterprise list, false the enterprise
        // certification page.
        requireView().findViewById<RelativeLayout>(R.id.rl_company_auth).setOnClickListener {
            if (UserPrefs().checkLogin(activity))
                PageRouter().open(
                    context,
                    if (isPersonAuth) "pagesUser/enterpriseList/index" else "pagesUser/enterpriseCertification/index"
                )
        }

        // Each badge is anchored to the top-end corner of its tab with text size 10. It stays
        // hidden until a count above zero arrives.
        deliverBadge = QBadgeView(activity)
        deliverBadge.bindTarget(requireView().findViewById(R.id.tv_fg_user_deliver))
        deliverBadge.setBadgeTextSize(10f, true)
        deliverBadge.setBadgeGravity(Gravity.END or Gravity.TOP)

        receiveBadge = QBadgeView(activity)
        receiveBadge.bindTarget(requireView().findViewById(R.id.tv_fg_user_receive))
        receiveBadge.setBadgeTextSize(10f, true)
        receiveBadge.setBadgeGravity(Gravity.END or Gravity.TOP)

        // Two-column vehicle grid, spaced by itemDecoration.
        val layoutManager: GridLayoutManager = GridLayoutManager(activity, 2)
        adapter = VehicleAdapter2(context)
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_vehicle).layoutManager = layoutManager
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_vehicle).adapter = adapter
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_vehicle).addItemDecoration(itemDecoration)

        adapter.setListener(object : MessageCallback {
            // vehicleIndex is parsed as an index into vehicles, the mirror of the adapter's list.
            // The matching car number and VIN are passed to the location detail page under "carno"
            // and "vin".
            override fun onMessage(vehicleIndex: String) {
                val intent = Intent(activity, LocationDetailActivity::class.java)
                intent.putExtra("carno", vehicles[Integer.valueOf(vehicleIndex)].carNumber)
                intent.putExtra("vin", vehicles[Integer.valueOf(vehicleIndex)].vinNumber)
                startActivity(intent)
            }
        })

        // Horizontal menu list with nested scrolling turned off. The seek bar wired by
        // setRvAppScrollListener serves as its scroll indicator.
        myAppAdapter = MenuAdapter2(requireContext(), 2)
        val managerApp = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_interact_service).layoutManager = managerApp
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_interact_service).adapter = myAppAdapter
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_interact_service).isNestedScrollingEnabled = false
        setRvAppScrollListener()

        myAppAdapter.setListener(object: TripDataCallback {
            override fun onTripData(
                appName: String,
                toModel: Int,
                androidVersion: Int,
                linkType: Int,
                toOpen: Int,
                tip: String?,
                to: String?
            ) {
                // An entry that needs a newer version than App.instance.appVersion only shows an
                // update hint; for example, appVersion 5 with androidVersion 7 shows the hint.
                // Otherwise a toOpen of 2 shows the entry's tip, if any, without opening it, and
                // any other toOpen deep-links through DeepLinkRouter.
                if (App.instance.appVersion < androidVersion) {
                    Toast.makeText(requireActivity(), R.string.updateHint, Toast.LENGTH_SHORT).show()
                } else {
                    if (toOpen != 2) {
                        DeepLinkRouter().goToActivity(activity, appName, toModel, linkType, to)
                    } else {
                        if (tip != null) {
                            Toast.makeText(requireActivity(), tip, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        })

        // A cached menu JSON, when present, is parsed with Gson and shown at once. A later
        // successful queryApps response replaces it.
        val cachedMyApp = this.mCache?.getAsString("myApp")
        if (cachedMyApp != null) {
            mIsSaved = true
            myAppAdapter.setItems(Gson().fromJson(cachedMyApp, MyApp::class.java).data)
        }

        // Recommendations load once per view creation, not on every resume.
        initRecommendAdapter()
        recommendPro()

        initClickEvent()
    }

    /**
     * Fills the points and coupon tile labels with their totals; for example, integralTotal 120
     * gives 积分（120）. Failures and unsuccessful bodies leave the labels unchanged.
     */
    private fun askTicketNum() {
        ticketHttp = ApiClient().ticket()
        ticketHttp?.enqueue(object: Callback<TicketData> {
            override fun onResponse(call: Call<TicketData>, response: Response<TicketData>) {
                val ticketData = response.body() ?: return
                if (!ticketData.success) return
                requireView().findViewById<TextView>(R.id.tv_integral).text = "积分（" + ticketData.data.integralTotal + "）"
                requireView().findViewById<TextView>(R.id.tv_discount_coupon).text = "优惠券（" + ticketData.data.couponNum + "）"
            }

            override fun onFailure(call: Call<TicketData>, t: Throwable) {

            }

        })
    }

    /**
     * Builds the ZXing integrator from the host activity, with ScanActivity as the capture screen
     * and the orientation locked. The scan result therefore returns to that activity's
     * onActivityResult, not to this fragment.
     */
    fun startScan() {
        val scanIntegrator = IntentIntegrator(activity)
        scanIntegrator.setOrientationLocked(true) //这里可以选择横屏竖屏
        scanIntegrator.setCaptureActivity(ScanActivity::class.java)
        scanIntegrator.initiateScan()
    }

    /**
     * Sends the stored username as phone. A count above zero shows it on receiveBadge (3 shows 3),
     * and zero or a negative count hides the badge. A missing body leaves the badge as it was.
     */
    private fun receiverListCount(phone: String?) {
        receiveCountHttp = ApiClient().receiveCount(phone)
        receiveCountHttp?.enqueue(object : Callback<OrderNumber> {
            override fun onFailure(call: Call<OrderNumber>?, t: Throwable?) {
                Toast.makeText(requireActivity(), R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<OrderNumber>?, response: Response<OrderNumber>?) {
                val orderNumber = response?.body() ?: return
                System.out.println("待收货->" + orderNumber.data)

                receiveBadge.visibility = View.VISIBLE
                if (orderNumber.data > 0) {
                    receiveBadge.setBadgeNumber(orderNumber.data)
                } else {
                    receiveBadge.visibility = View.INVISIBLE
                }
            }
        })
    }

    /**
     * Only code 7778, which comes from requsetPermission, starts the scan; other codes are
     * ignored.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when (requestCode) {
            7778 -> startScan()
            else -> {

            }
        }
    }

    /**
     * Same flow as receiverListCount, but for orders awaiting delivery, and it drives
     * deliverBadge.
     */
    private fun sendListCount(phone: String?) {
        deliverCountHttp = ApiClient().deliverCount(phone)
        deliverCountHttp?.enqueue(object : Callback<OrderNumber> {
            override fun onFailure(call: Call<OrderNumber>?, t: Throwable?) {
                Toast.makeText(requireActivity(), R.string.network_anomaly, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<OrderNumber>?, response: Response<OrderNumber>?) {
                val orderNumber = response?.body() ?: return
                System.out.println("待发货->" + orderNumber.data)

                deliverBadge.visibility = View.VISIBLE
                if (orderNumber.data > 0) {
                    deliverBadge.setBadgeNumber(orderNumber.data)
                } else {
                    deliverBadge.visibility = View.INVISIBLE
                }
            }
        })
    }

    /**
     * Keeps serviceSeekBar in step with the horizontal scroll position of the service menu.
     */
    private fun setRvAppScrollListener() {
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_interact_service).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val scrollExtent = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_interact_service).computeHorizontalScrollExtent() // 可见宽度
                val scrollRange = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_interact_service).computeHorizontalScrollRange() // 总
                val scrollOffset = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_interact_service).computeHorizontalScrollOffset() // 已滑动
                // Max is the scrollable width. For example, a range of 1000 px with an extent of
                // 400 px gives a max of 600, and an offset of 250 then sets progress to 250, about
                // 42% of the way along.
                requireView().findViewById<SeekBar>(R.id.serviceSeekBar).max = scrollRange - scrollExtent
                // RecyclerView also reports dx 0 after a layout pass, not only during drags, so
                // progress goes back to the start then. Scrolling in either direction simply
                // copies the current offset.
                if (dx == 0) {
                    requireView().findViewById<SeekBar>(R.id.serviceSeekBar).progress = 0
                } else {
                    if (dx > 0) { // 向右滑动，滑动宽度增加
                        requireView().findViewById<SeekBar>(R.id.serviceSeekBar).progress = scrollOffset
                    } else if (dx < 0) {
                        requireView().findViewById<SeekBar>(R.id.serviceSeekBar).progress = scrollOffset
                    }
                }
            }

        })
    }

    /**
     * Shows the app-settings dialog only when some permission was permanently denied under code
     * 7778. A plain denial does nothing, so tapping scan again asks once more.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            when (requestCode) {
                7778 ->
                    AppSettingsDialog.Builder(this)
                        .setTitle("权限申请")
                        .setRationale("申请相机、存储权限被禁止，无法正常扫码。打开应用设置页面修改权限？")
                        .setPositiveButton("确认")
                        .setNegativeButton("取消")
                        .build()
                        .show()

                else -> {}
            }
        }
    }
}
