/*
 * Runs the status-bar setup on every setContentView(int) and wires a back arrow and a title for
 * layouts that have them. All the loading and title names here lead to showLoading, dismissLoading
 * and initTitle.
 */
package com.sc.clgg.base

import android.view.View
import android.widget.TextView
import app.bootstrap.FinishOnClickListener
import com.sc.clgg.R

/**
 * Base of the screens with a title bar (ids toolbar_title, iv_back in their layout). The subclasses call the one
 * loading helper and the one title helper under several names; each name below is one of them.
 */
open class BaseImmersionActivity : BaseAppCompatActivity() {

    /**
     * Only the layout-id overload is hooked; setting content from a View does not run
     * afterContentSet.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        afterContentSet()
    }

    /**
     * Left open so a subclass can change what hiding the loader does; the other aliases cannot be
     * overridden.
     */
    open fun hideLoading() = dismissLoading()
    fun showLoadingDialog(cancel: Boolean = true) = showLoading(cancel)
    fun dismissLoadingDialog() = dismissLoading()
    fun showProgress() = showLoading()
    fun dismissProgress() = dismissLoading()
    fun showProgressDialog() = showLoading()
    fun dismissProgressDialog() = dismissLoading()

    /** The back arrow finishes the screen. */
    fun initHeader() {
        // A layout without iv_back is skipped without error.
        findViewById<View>(R.id.iv_back)?.setOnClickListener(FinishOnClickListener(this))
    }

    fun initTitle(title: String?) {
        initHeader()
        // A null title clears the text, and a layout without toolbar_title is skipped.
        findViewById<TextView>(R.id.toolbar_title)?.text = title
    }

    fun setTitleText(title: String?) = initTitle(title)
    fun setTopTitle(title: String?) = initTitle(title)
    fun setHeaderTitle(title: String?) = initTitle(title)
}
