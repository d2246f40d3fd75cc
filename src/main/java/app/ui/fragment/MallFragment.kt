package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import app.base.BaseFragment
import com.sc.clgg.R

/**
 * Web page of a main tab (mall, finance); argument "title" names it. MainActivity asks it to step back through its
 * page history.
 */
class MallFragment : BaseFragment() {
    private var webView: WebView? = null

    override fun getLayoutId(): Int = R.layout.fragment_mall

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_mall_title).text = arguments?.getString("title")
        webView = view.findViewById(R.id.wv_mall)
        webView!!.settings.javaScriptEnabled = true
    }

    /** True once the page's web view exists. */
    fun isWebReady(): Boolean = webView != null

    fun canGoBack(): Boolean = webView?.canGoBack() == true

    fun goBack() {
        webView?.goBack()
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
