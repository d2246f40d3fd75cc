/*
 * Hosts a WebView that loads the URL passed in the hosting activity's intent and decides where
 * each link goes: dial, mail and map links go to system intents, trusted URLs stay in this view,
 * and all other links open outside the app. A script bridge named "Android" lets the page read the
 * stored user and token data, log out, close the screen and switch back-key handling on or off.
 * Two fields are shared. backEnabled is written by the bridge and read by handleBack. historyUrl
 * is written when a page starts loading and read by the error-view retry. initWebView runs from
 * onViewCreated, so the synthetic webView reference exists when it runs.
 */
package app.ui.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import app.base.BaseFragment
import app.dialog2.error.ErrorViewHelper
import app.login.LoginFlow
import app.login.UserPrefs
import app.login.WebViewHelper
import app.util.Logger
import app.util.PrefsHelper
import app.util.file.AppUtils

import cn.jpush.android.api.JPushInterface

import com.sc.clgg.R
import com.sc.clgg.activity.CommWebActivity
import com.sc.clgg.activity.MainActivity

import kotlinx.android.synthetic.main.fragment_web.*

class WebFragment : BaseFragment() {
    // Holds the settings object taken in initWebView; it is null before that runs.
    private var webSettings: WebSettings? = null
    // Starts true, so back navigation works until the page calls backUnable; only the bridge
    // methods change it.
    private var backEnabled: Boolean = true

    private var handler = Handler()
    // Overwritten on every onPageStarted, so the error-view retry reloads the latest page that
    // began loading, not the first URL.
    private var historyUrl: String? = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any callbacks or messages still queued on this handler so none run after the view
        // is destroyed.
        handler.removeCallbacksAndMessages(null)
    }


    override fun onResume() {
        super.onResume()
        // resumeTimers is process-wide and restarts JavaScript timers for every WebView, while
        // onResume resumes only this one.
        webView.resumeTimers()
        webView.onResume()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebView()
        // Reload the last started page when the error view is clicked
        setErrorViewClickListener(webView, object : ErrorViewHelper.ClickListener {
            override fun onClick() {
                historyUrl?.let {
                    webView.loadUrl(it)
                }
            }
        })
    }


    private fun initWebView() {
        webSettings = webView.settings
        webSettings?.javaScriptEnabled = true
        webSettings?.useWideViewPort = true//设置此属性，可任意比例缩放。大视图模式
        webSettings?.loadWithOverviewMode = true
        webSettings?.setSupportZoom(true)
        webSettings?.builtInZoomControls = true
        webSettings?.displayZoomControls = false//隐藏网页缩放按钮
        webSettings?.cacheMode = WebSettings.LOAD_DEFAULT// 设置缓存模式
        webSettings?.allowFileAccess = true// 设置可以访问文件
        webSettings?.javaScriptCanOpenWindowsAutomatically = true// 设置 JavaScript 可以打开窗口
        webSettings?.loadsImagesAutomatically = true// 设置自动加载图片
        webSettings?.defaultTextEncodingName = "utf-8"
        webSettings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings?.blockNetworkImage = false
        webSettings?.setSupportMultipleWindows(true)
        webSettings?.domStorageEnabled = true//第三方cookie 、localstorage

        // Each page loaded in this WebView, including trusted pages opened through view.loadUrl,
        // can call these methods as window.Android.
        webView?.addJavascriptInterface(JsInterface(), "Android")

        // Reads the extra "common_field"; if the extra is missing, nothing loads.
        val url: String? = activity?.intent?.getStringExtra("common_field")
        url?.let {
            webView.loadUrl(it)
        }
        webView.webViewClient = object : WebViewClient() {
            /**
             * 网页开始加载
             */
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Logger.error("onPageStarted  $url")
                historyUrl = url
                // The dialog opens on each page start; in this file it is closed only in
                // onReceivedError.
                loadingDialog.show()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                Logger.error("onReceivedError()")

                // This overload also fires for failed subresources, so any failing image or script
                // closes the dialog.
                loadingDialog.dismiss()
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Cancelling aborts the load on any certificate error instead of proceeding.
                handler.cancel()
            }

            // Always returns true, so the WebView never navigates on its own. For example,
            // "tel:123" opens the dialer through ACTION_DIAL, "mailto:" goes through ACTION_VIEW,
            // and a trusted https URL is loaded again here.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith(
                        "tel:"
                    )
                ) {
                    val intent = Intent(if (url.startsWith("tel:")) Intent.ACTION_DIAL else Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                } else if (WebViewHelper.getInstance().isTrustedUrl(url)) {
                    view.loadUrl(url)
                } else {
                    // Other sites open outside the app, so no page of theirs gets the bridge.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
                return true
            }
        }
        // The client only calls super, so no progress is shown.
        webView.webChromeClient = WebChromeProgressClient()
    }

    fun handleBack() {
        // While the page has disabled back, the press is ignored completely.
        if (!backEnabled) return
        if (webView.canGoBack()) {
            webView?.goBack()
        } else {
            activity?.finish()
        }
    }

    fun canGoBack(): Boolean {
        // Returns false when the synthetic view is null, i.e. before the view exists or after it
        // is destroyed.
        return if (webView != null) webView.canGoBack() else false
    }

    fun goBack() {
        // Unlike handleBack, this ignores backEnabled and never finishes the activity.
        webView?.goBack()
    }

    // Inner, so bridge calls can reach backEnabled and the fragment's activity. WebView runs these
    // methods on its own background thread, not the UI thread.
    internal inner class JsInterface {

        //뒤로가기키 제어
        @JavascriptInterface
        fun backAble() {
            backEnabled = true
        }

        @JavascriptInterface
        fun backUnable() {
            backEnabled = false
        }

        @JavascriptInterface
        fun electronicSign(intention: Boolean) {
            // Maps true to 1 and false to 2 in "isIntention", opens MainActivity, then closes the
            // current screen.
            startActivity(
                Intent(context, MainActivity::class.java).putExtra(
                    "isIntention",
                    if (intention) 1 else 2
                )
            )
            activity?.finish()
        }

        @JavascriptInterface
        fun gotoLogin() {
            // Requires the host to be a CommWebActivity; any other host makes the cast throw.
            LoginFlow().login(activity as CommWebActivity)
        }

        /**
         * get userInfo
         */
        @JavascriptInterface
        fun getInfo(): String {
            // Joined in the order id, name, mobile, for example "7,Ann,555"; each UserPrefs() call
            // creates a new instance.
            val info = UserPrefs().userId + "," + UserPrefs().realName + "," + UserPrefs().mobile
            Logger.error(info)
            return info
        }

        @JavascriptInterface
        fun getInfoNewVersion(): String {
            // Each value is wrapped in quotes, and an empty one becomes "". For example, id u1
            // with no mobile gives {"userCode":"u1", "mobile":""}.
            val userCode = if (TextUtils.isEmpty(UserPrefs().userId)) "\"\"" else "\"${UserPrefs().userId}\""
            val mobile = if (TextUtils.isEmpty(UserPrefs().mobile)) "\"\"" else "\"${UserPrefs().mobile}\""
            return "{\"userCode\":$userCode, \"mobile\":$mobile}"
        }

        @JavascriptInterface
        fun getStatusBarHeight(): Int {
            val resources = context?.resources
            // getIdentifier returns 0 when the dimen is not found, so the height stays 0.
            val resourceId: Int = resources!!.getIdentifier("status_bar_height", "dimen", "android")
            var height = 0
            if (resourceId > 0) {
                height = context?.resources!!.getDimensionPixelSize(resourceId)
            }
            return height
        }

        @JavascriptInterface
        fun getToken(): String {
            // Type "Bearer" with token "abc" gives "Bearer abc"; an empty token gives "" even when
            // a type is stored.
            return if (UserPrefs().token.isNullOrEmpty()) ""
            else "${UserPrefs().tokenType} ${UserPrefs().token}"
        }

        @JavascriptInterface
        fun getCurrentVersionCode(): Int {
            // Casts the host to CommWebActivity and narrows the version code with toInt.
            return AppUtils.getVersionCode(activity as CommWebActivity).toInt()
        }

        @JavascriptInterface
        fun clearToken() {
            // The key includes the current user id. After writing it, the method blanks the token
            // fields, deletes the push alias with sequence 0, and calls clear().
            PrefsHelper.getEditor("sp").putBoolean("etc_not_remind${UserPrefs().userId}", false).apply()
            UserPrefs().token = ""
            UserPrefs().tokenType = ""
            JPushInterface.deleteAlias(activity as CommWebActivity, 0)
            UserPrefs().clear()
        }

        @JavascriptInterface
        fun goBack() {
            // Closes the whole screen, whereas the fragment's goBack steps back in WebView
            // history.
            activity?.finish()
        }

    }

    class WebChromeProgressClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }

}
