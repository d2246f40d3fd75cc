package app.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.config2.AppConstants
import app.config2.EnvConfig
import app.dialog2.WorkOrderDialog
import app.net.ApiClient
import app.util.ActivityTransition
import com.sc.clgg.R
import com.sc.clgg.activity.BuildingActivity
import com.sc.clgg.activity.CheckVehicleActivity
import com.sc.clgg.activity.WebActivity
import com.sc.clgg.activity.etc.EtcActivity
import com.sc.clgg.activity.my.EmergContactActivity
import com.sc.clgg.activity.my.MessageCenterActivity
import com.sc.clgg.activity.my.MyVehicleActivity
import com.sc.clgg.activity.my.NewsActivity
import com.sc.clgg.activity.my.userinfo.AuthStepActivity
import com.sc.clgg.activity.vehicle.RepairActivity
import com.sc.clgg.activity.vehicle.ServiceStationActivity
import com.sc.clgg.activity.vehicle.energy.ConsumptionStatisticalActivity
import com.sc.clgg.activity.vehicle.fault.FaultDiagnosisActivity
import com.sc.clgg.activity.vehicle.locate.LocateActivity
import com.sc.clgg.activity.vehicle.locate.LocationDetailActivity
import com.sc.clgg.activity.vehicle.mileage.MileageActivity
import com.sc.clgg.activity.vehicle.tally.TallyBookActivity
import com.sc.clgg.application.App
import com.sc.clgg.bean.CheckPermissBean
import com.sc.clgg.bean.OrderInfoBean
import com.sc.clgg.bean.OrderInfoModel
import com.sc.clgg.bean.VerifyAuthModel
import org.jetbrains.anko.startActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps per-instance state: the latest context, the work-order listener and the last in-flight
 * call of each request kind, so routing a second link through the same instance replaces the
 * context used by earlier callbacks.
 */
class DeepLinkRouter {

    /**
     * Set only by the "User/WorkOrder" route, so the dialog's submit button forwards its dialog
     * and filled bean to submitOrderInfo.
     */
    var onclick: WorkOrderDialog.OnClickListener? = null
    /**
     * Written at the start of goToActivity and dispatchUri and read later by the network
     * callbacks, which check it for null before every toast or startActivity.
     */
    private var context: Context? = null
    /**
     * Holds only the most recent verification request; each verifyAuthProcess call overwrites it.
     */
    private var verifyCall: Call<VerifyAuthModel>? = null
    /**
     * Sends dirStr, the route key left after stripping "User/auth/" or a fixed key such as
     * "zulinH5", to the server. The reply's url decides where the user goes next.
     */
    private fun verifyAuthProcess(dirStr: String) {
        verifyCall = ApiClient().verifyAuth(dirStr)
        verifyCall?.enqueue(object : Callback<VerifyAuthModel?> {
            override fun onFailure(call: Call<VerifyAuthModel?>, t: Throwable) {
                if (context != null) {
                    Toast.makeText(context, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                }
            }

            // A null body is treated like a network failure. With success and an empty url, a
            // "path is empty" toast is shown. A url containing "uniJump" is opened through
            // PageRouter with the text after "path=". Any other url opens in WebActivity with its
            // title hidden. A failed result shows the server's msg.
            override fun onResponse(
                call: Call<VerifyAuthModel?>,
                response: Response<VerifyAuthModel?>
            ) {
                if (response.body() == null) {
                    if (context != null) {
                        Toast.makeText(context, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val body = response.body()
                if (body != null) {
                    if (body.success) {
                        if (TextUtils.isEmpty(body.url)) {
                            if (context != null) {
                                Toast.makeText(context, "路径为空", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            // Example: the url "x?uniJump&path=pages/a" splits into ["x?uniJump&",
                            // "pages/a"], so PageRouter opens "pages/a".
                            if (body.url.contains("uniJump")) {
                                val split = body.url.split("path=")
                                PageRouter().open(context, split[1])
                            } else {
                                if (context != null) {
                                    context!!.startActivity(
                                        Intent(context, WebActivity::class.java).putExtra(
                                            "hideTitle",
                                            true
                                        ).putExtra("url", body.url)
                                    )
                                }
                            }
                        }
                    } else {
                        if (context != null) {
                            Toast.makeText(context, body.msg.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })
    }

    /**
     * Builds only the query suffix that dispatchUri appends to webUrl. It picks "&" when webUrl
     * already has a query and "?" otherwise. Example: a webUrl of "httpPage?a=1" gives
     * "&userCode=<userId>".
     */
    private fun getUserUrl(appUrl: String, webUrl: String): String {
        val sb = StringBuilder()
        if (webUrl.contains("?")) {
            sb.append("&userCode=").append(UserPrefs().userId)
        } else {
            sb.append("?userCode=").append(UserPrefs().userId)
        }
        // The token is added only when the route starts with "User/AppToken" and WebViewHelper
        // accepts webUrl. It is appended as tokenType, a space, then token, for example
        // "&token=<tokenType> <token>".
        if (appUrl.startsWith("User/AppToken") && WebViewHelper.getInstance().isTrustedUrl(webUrl)) {
            sb.append("&token=").append(UserPrefs().tokenType).append(" ")
                .append(UserPrefs().token)
        }
        return sb.toString()
    }

    /**
     * @param type 1.H5/原生页面  2.项目内固定跳转
     */
    fun goToActivity(
        context: Context?,
        content: String,
        type: Int,
        isNeedToken: Int,
        title: String? = ""
    ) {
        // Stored before any branch so that verifyAuthProcess, which this method may trigger, has a
        // context for its callbacks.
        this.context = context
        // replace removes every occurrence of the scheme marker, not just a leading one, so route
        // matching below works on the bare route such as "User/Order".
        val finalUrl = content.replace("CLGG://", "")
        // Only type 1 is handled here; every other value, including the documented 2, goes to
        // dispatchUri at the end.
        if (type == 1) {

            //http开头，H5页面跳转
            if (finalUrl.contains("http") && finalUrl.contains("=")) {
                // Splits at the first "=" only, so "=" signs inside the web address stay in it.
                // Example: "Shop=httpPage?a=1" gives sub1 "Shop" and sub2 "httpPage?a=1".
                val index = finalUrl.indexOf("=")
                val sub1 = finalUrl.substring(0, index)
                val sub2 = finalUrl.substring(sub1.length + 1, finalUrl.length)

                // When the target equals this fixed login page, a fixed title is shown and false
                // is passed as WebActivity.start's fourth argument. Every other page gets an empty
                // title and true.
                val isMallLoginUrl: Boolean = "http://app.example:8000/#/login" == sub2
                // Routes under "User" need a signed-in user, and their target gets "?userCode="
                // appended directly. Unlike getUserUrl, no check is made for an existing query.
                if (finalUrl.startsWith("User")) {
                    if (UserPrefs().checkLogin(context)) {
                        WebActivity.start(
                            context, if (isMallLoginUrl) "远行运输" else "",
                            "$sub2?userCode=${UserPrefs().userId}", !isMallLoginUrl, type
                        )
                    }
                } else {
                    WebActivity.start(
                        context, if (isMallLoginUrl) "远行运输" else "",
                        sub2,
                        !isMallLoginUrl,
                        type
                    )
                }
                return
            } else if ("netTransport" == finalUrl) {
                // The same fixed page is opened by dispatchUri's "netTransport" route. Here it is
                // caught early because type 1 never reaches that switch.
                WebActivity.start(
                    context,
                    "网络货运",
                    "https://h5.huoefa.com/#/login",
                    false,
                    1
                )
                return
            }

            // Example: "User/auth/zulinH5" becomes "zulinH5" and is verified on the server after
            // the login check. When the user is not signed in, nothing is opened here beyond what
            // checkLogin does itself.
            if (isNeedToken == 1) {
                val mUrl = finalUrl.replace("User/auth/", "")
                if (UserPrefs().checkLogin(context)) {
                    verifyAuthProcess(mUrl)
                }
            } else {
                // Type 1 content that is neither a web link nor token-protected has no
                // destination, so the placeholder BuildingActivity is shown.
                if (context != null) {
                    context.startActivity(Intent(context, BuildingActivity::class.java))
                }
            }
        } else {

            dispatchUri(context, content, isNeedToken, title)
        }
    }


    /**
     * An empty or null title opens WebActivity with the title bar hidden. Otherwise the title is
     * passed to WebActivity.start.
     */
    private fun goTOWebActivity(
        context: Context?,
        title: String?,
        url: String?
    ) {
        // TextUtils.isEmpty treats both null and "" as empty, so both hide the title.
        if (TextUtils.isEmpty(title)) {
            //不显示标题
            if (context != null) {
                context.startActivity(
                    Intent(context, WebActivity::class.java).putExtra("hideTitle", true)
                        .putExtra("url", url)
                )
            }
        } else {
            //显示标题
            WebActivity.start(context, title, url)
        }
    }

    /**
     * Handles fixed route names first; for an unknown name it falls through to generic link
     * handling. title is used only by that generic web-page handling.
     */
    fun dispatchUri(
        context: Context?,
        content: String,
        isNeedToken: Int,
        title: String?
    ) {
        this.context = context
        // Stays true when a named route matched, even if its login or permission check then
        // blocked navigation, so the generic handling below runs only for unknown names.
        var canNext = true
        val finalUrl = content.replace("CLGG://", "")
        when (finalUrl) {
            "SupplyChain" -> {
                if (UserPrefs().checkLogin(context)) {
                    PageRouter().openSupplyChain(context, "pages/home/home")
                }
            }
            "CarParts" -> {
                // The cast requires the caller to pass an Activity for the "CarParts" and
                // "ServiceStation" routes.
                if (AppExitHelper.checkPermission(context as Activity)) {
                    startServiceStation(
                        context,
                        "2",
                        "配件经销商"
                    )
                }
            }
            "ServiceStation" -> {
                if (AppExitHelper.checkPermission(context as Activity)) {
                    startServiceStation(
                        context,
                        "0",
                        "示例服务站"
                    )
                }
            }
            "CompanyInfo" ->                 //企业认证
                if (UserPrefs().checkLogin(context)) {
                    if (context != null) {
                        context.startActivity(
                            Intent(
                                context,
                                AuthStepActivity::class.java
                            ).putExtra("common_field", "ent")
                        )
                    }
                }
            "PersonInfo" ->                 //个人认证
                if (UserPrefs().checkLogin(context)) {
                    if (context != null) {
                        context.startActivity(
                            Intent(
                                context,
                                AuthStepActivity::class.java
                            ).putExtra("common_field", "per")
                        )
                    }
                }
            "OperatingLicenses" -> {
                if (UserPrefs().checkLogin(context)) {
                    PageRouter().openOperatingLicenses(context, "pages/index")
                }
            }
            "ETC" ->                 //ETC
                if (context != null) {
                    context.startActivity(Intent(context, EtcActivity::class.java))
                }
            "Insurance" -> if (UserPrefs().checkLogin(context)) {
                //保险
                verifyAuthProcess("zulinH5")
                // The event is recorded after verification has only been queued, so it counts the
                // tap and not a successful verification.
                BuryUtil().buriedPointSave(116)
            }

            "CarCheck" -> {
                if (UserPrefs().checkLogin(context)) {
                    //车辆检测
                    checkVehiclePermission(UserPrefs().mobile!!)
                }
            }

            "drivingInsurance" ->                 //车险
                if (context != null) {
                    context.startActivity(
                        Intent(context, WebActivity::class.java).putExtra("hideTitle", true)
                            .putExtra("url", EnvConfig.V1_URL + "finance?userCode=" + UserPrefs().userId)
                    )
                }
            "User/Car" -> {
                //我的车辆
                if (UserPrefs().checkLogin(context)) {
                    if (context != null) {
                        context.startActivity<MyVehicleActivity>()
                    }
                }
            }

            "unLock" -> if (UserPrefs().checkLogin(context)) {
                //主动解锁
                if (EnvConfig.CLGG_ENV_CODE == "002") {
                    // The tracking event number depends on EnvConfig.CLGG_ENV_CODE; the unlock
                    // page opens in either case.
                    BuryUtil().buriedPointSave(114)
                } else {
                    BuryUtil().buriedPointSave(144)
                }
                PageRouter().openUnlock(context, "pages/home/home")
            }

            "netTransport" -> {
                //网络货运
                WebActivity.start(
                    context,
                    "网络货运",
                    "https://h5.huoefa.com/#/login",
                    false,
                    1
                )
            }


            "User/Order" -> {
                //我的订单
                if (UserPrefs().checkLogin(context)) {
                    if (context != null) {
                        context.startActivity(
                            Intent(context, WebActivity::class.java).putExtra(
                                "hideTitle",
                                true
                            )
                                .putExtra(
                                    "url",
                                    EnvConfig.V1_URL + "intentionList?Phone=" + UserPrefs().mobile + "&userCode=" + UserPrefs().userId
                                )
                        )
                    }
                }
            }
            "rent" ->                 //我的租赁
                if (UserPrefs().checkLogin(context)) {
                    if (context != null) {
                        context.startActivity(
                            Intent(context, WebActivity::class.java).putExtra("hideTitle", true)
                                .putExtra("url", EnvConfig.V1_URL + "rent?userCode=" + UserPrefs().userId)
                        )
                    }
                }
            "User/Invoices" ->                 //我的发票
                if (UserPrefs().checkLogin(context)) {
                    if (context != null) {
                        context.startActivity(
                            Intent(context, WebActivity::class.java)
                                .putExtra("url", AppConstants.INVOICE_TITLE_LIST_URL)
                                .putExtra("hideTitle", true)
                        )
                    }
                }
            "User/Policies" ->                 //我的保单
                if (UserPrefs().checkLogin(context)) {
                    if (context != null) {
                        context.startActivity(
                            Intent(context, WebActivity::class.java).putExtra("hideTitle", true)
                                .putExtra(
                                    "url",
                                    EnvConfig.V1_URL + "myPolicy?userCode=" + UserPrefs().userId +
                                            "&userName=" + UserPrefs().realName + "&phone=" + UserPrefs().mobile
                                )
                        )
                    }
                }
            "CarGPS" -> {
                //车辆定位
                if (App.instance.array != null) {
                    // With cached vehicles, the detail screen opens on the first vehicle's carno
                    // and vinNo and also gets the whole list. Without a cached list, the locate
                    // screen opens instead.
                    val intent = Intent(context!! as Activity, LocationDetailActivity::class.java)
                    intent.putExtra("carno", App.instance.array?.get(0)?.carno)
                    intent.putExtra("vin", App.instance.array?.get(0)?.vinNo)
                    intent.putParcelableArrayListExtra("array", App.instance.array)
                    context.startActivity(intent)
                } else {
                    ActivityTransition.startActivityFade(
                        context!! as Activity,
                        LocateActivity::class.java
                    )
                }
                // Recorded for both branches of this route.
                BuryUtil().buriedPointSave(58)
            }

            "Automarket" -> PageRouter().open(context, "pages/tabBar/category/category?type=1")
            "Aftermarket" -> PageRouter().open(context, "pages/tabBar/category/category?type=2")
            "TallyBook" ->
                if (UserPrefs().userId.length == 0) {
                    // This route uses an empty userId as its login test instead of checkLogin, and
                    // starts LoginFlow itself.
                    LoginFlow().login(context as Activity)
                } else {
                    ActivityTransition.startActivityFade(
                        context!! as Activity,
                        TallyBookActivity::class.java
                    )
                }
            "Fuel" -> {
                //能耗
                ActivityTransition.startActivityFade(
                    context!! as Activity,
                    ConsumptionStatisticalActivity::class.java
                )
            }
            "Mileage" ->                 //里程
                ActivityTransition.startActivityFade(
                    context!! as Activity, MileageActivity::class.java
                )
            "FaultDiagnosis" -> ActivityTransition.startActivityFade(
                context!! as Activity,
                FaultDiagnosisActivity::class.java
            )
            "Repairs" ->                 //报修
                ActivityTransition.startActivityFade(
                    context!! as Activity, RepairActivity::class.java
                )

            "News" ->                 //新闻资讯
                if (context != null) {
                    context.startActivity<NewsActivity>(
                        "title" to "新闻资讯", "position" to "1"
                    )
                }
            "Notice" ->                 //通知公告
                if (context != null) {
                    context.startActivity<NewsActivity>(
                        "title" to "活动公告", "position" to "11"
                    )
                }
            "User/Message" ->                  //个人消息
                if (UserPrefs().checkLogin(context)) {
                    if (context != null) {
                        context.startActivity<MessageCenterActivity>()
                    }
                }
            "User/WorkOrder" -> if (UserPrefs().checkLogin(context)) {
                //工单
                onclick = object : WorkOrderDialog.OnClickListener {
                    // The dialog passes itself so that submitOrderInfo can dismiss it once the
                    // server answers.
                    override fun onClick(dialog: AlertDialog, bean: OrderInfoBean?) {
                        submitOrderInfo(dialog, bean)
                    }
                }
                // The listener is attached to a newly built dialog; onclick is also kept in the
                // field.
                WorkOrderDialog(context!!).setListener(onclick)
            }

            "User/Contact" -> {
                //紧急联系人
                if (UserPrefs().checkLogin(context)) {
                    if (context != null) {
                        context.startActivity<EmergContactActivity>()
                    }
                }
            }
            else -> {
                // Falls through so the generic handling below can treat the name as a web link, a
                // token route or a "uniJump" path.
                canNext = false
            }
        }
        // Return point for all named routes.
        if (canNext) {
            return
        }

        //http开头，H5页面跳转
        if (finalUrl.contains("http")) {
            // Checks run in a fixed order: web links first, then token verification, then
            // "uniJump" paths, then the placeholder. A web link is never token-verified even when
            // isNeedToken is 1.
            if (finalUrl.contains("=")) {
                val index = finalUrl.indexOf("=")
                val route = finalUrl.substring(0, index)
                // As in goToActivity, the split is at the first "=". "User/Orders=httpPage?a=1"
                // gives route "User/Orders" and webUrl "httpPage?a=1".
                val webUrl = finalUrl.substring(route.length + 1, finalUrl.length)
                // Routes under "User" require a login and get userCode, plus a token for
                // "User/AppToken" routes, through getUserUrl.
                if (finalUrl.startsWith("User")) {
                    if (UserPrefs().checkLogin(context)) {
                        goTOWebActivity(
                            context,
                            title,
                            webUrl + getUserUrl(route, webUrl)
                        )
                    }
                } else {
                    // finalUrl is passed whole as appUrl, so a token is added only when the full
                    // route starts with "AppToken".
                    goTOWebActivity(context, title, getTokenUrl(finalUrl, webUrl))
                }
            } else {
                goTOWebActivity(context, title, finalUrl)
            }
        } else if (isNeedToken == 1) {
            // Same stripping and login-gated verification as in goToActivity, for content such as
            // "User/auth/key".
            val mUrl = finalUrl.replace("User/auth/", "")
            if (UserPrefs().checkLogin(context)) {
                verifyAuthProcess(mUrl)
            }
        } else if (finalUrl.contains("uniJump")) {
            // A "uniJump" route without "path=" is ignored. Otherwise the text after the first
            // "path=" goes to PageRouter, and login is required only for routes under "User".
            if (finalUrl.contains("path=")) {
                val split = finalUrl.split("path=")
                if (finalUrl.startsWith("User")) {
                    if (UserPrefs().checkLogin(context)) {
                        PageRouter().open(context, split[1])
                    }
                } else {
                    PageRouter().open(context, split[1])
                }
            }
        } else {
            // Unknown routes that match no generic pattern land on the placeholder screen.
            if (context != null) {
                context.startActivity(Intent(context, BuildingActivity::class.java))
            }
        }
    }

    /**
     * Holds the most recent work-order submission; each submit replaces it.
     */
    private var orderInfoCall: Call<OrderInfoModel>? = null

    /**
     * Posts the bean from the work-order dialog. On a network failure or a null body, only a toast
     * is shown and the dialog stays open so the user can retry.
     */
    private fun submitOrderInfo(dialog: AlertDialog, bean: OrderInfoBean?) {
        orderInfoCall = ApiClient().submitOrderInfo(bean)
        orderInfoCall?.enqueue(object : Callback<OrderInfoModel?> {
            override fun onFailure(call: Call<OrderInfoModel?>, t: Throwable) {
                if (context != null) {
                    Toast.makeText(context, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(
                call: Call<OrderInfoModel?>,
                response: Response<OrderInfoModel?>
            ) {
                if (response.body() == null) {
                    if (context != null) {
                        Toast.makeText(context, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                val body = response.body()
                if (body != null) {
                    if (body.success) {
                        if (context != null) {
                            Toast.makeText(context, "问题上报成功，请耐心等待相关问题反馈", Toast.LENGTH_SHORT)
                                .show()
                        }
                    } else {
                        if (context != null) {
                            Toast.makeText(context, body.message!!, Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Reached for any non-null body, so the dialog closes after both accepted and
                    // rejected submissions.
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
            }
        })
    }

    /**
     * Adds a token only for routes starting with "AppToken" whose webUrl WebViewHelper accepts.
     * Example: "httpPage" becomes "httpPage?token=<tokenType> <token>". With no stored token, the
     * result ends in "?token=" with nothing after it. Any other route returns webUrl unchanged.
     */
    fun getTokenUrl(appUrl: String, webUrl: String): String {
        if (appUrl.startsWith("AppToken") && WebViewHelper.getInstance().isTrustedUrl(webUrl)) {
            if (UserPrefs().token.isNullOrEmpty()) {
                return "$webUrl?token="
            }
            return webUrl + "?token=" + UserPrefs().tokenType + " " + UserPrefs().token
        }
        return webUrl
    }

    /**
     * stationType picks the list shown by ServiceStationActivity: "2" for the parts-dealer route
     * and "0" for the service-station route, with the title passed through as an extra.
     */
    fun startServiceStation(context: Context, stationType: String, title: String) {
        context.startActivity<ServiceStationActivity>(
            "stationType" to stationType, "title" to title
        )
    }

    /**
     * Holds the most recent permission request; each check replaces it.
     */
    private var permissCall: Call<CheckPermissBean>? = null

    /**
     * 检查车辆权限
     *
     * @param mobile 手机号
     */
    private fun checkVehiclePermission(mobile: String) {
        // A second tap within 1000 of the previous one, as ClickUtils measures it, is dropped
        // before any request is made.
        if (ClickUtils.isFastClick(1000)) {
            return
        }
        permissCall = ApiClient().checkPermiss(mobile)
        permissCall?.enqueue(object : Callback<CheckPermissBean?> {
            override fun onFailure(call: Call<CheckPermissBean?>, t: Throwable) {
                if (context != null) {
                    Toast.makeText(context, R.string.network_anomaly, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(
                call: Call<CheckPermissBean?>,
                response: Response<CheckPermissBean?>
            ) {
                // The check screen opens only when the body is present, success is true and isShow
                // is true. The full bean is passed along as an extra.
                val body = response.body()
                if (body != null) {
                    if (body.success) {
                        if (body.isShow) {
                            if (context != null) {
                                context!!.startActivity(
                                    Intent(
                                        context,
                                        CheckVehicleActivity::class.java
                                    ).putExtra("checkPermissBean", body)
                                )
                            }
                        } else {
                            // A null body, a failed result or isShow false all end in the same
                            // no-permission toast.
                            if (context != null) {
                                Toast.makeText(context, "对不起，您暂无此权限", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        if (context != null) {
                            Toast.makeText(context, "对不起，您暂无此权限", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    if (context != null) {
                        Toast.makeText(context, "对不起，您暂无此权限", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }
}
