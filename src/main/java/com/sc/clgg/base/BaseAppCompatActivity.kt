/*
 * Gives every activity the shared status-bar setup and one lazily created loading dialog, and
 * dismisses that dialog when the activity is destroyed.
 */
package com.sc.clgg.base

import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.sc.clgg.dialog.LoadingDialog

/**
 * Base of the app's activities: the immersive status bar once the content is set, and one loading dialog.
 */
open class BaseAppCompatActivity : AppCompatActivity() {
    private var loadingDialog: LoadingDialog? = null

    /** Called by subclasses right after setContentView. */
    open fun afterContentSet() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    /** Called by subclasses right before finish. */
    open fun beforeFinish() {
        dismissLoading()
    }

    fun showLoading(cancel: Boolean = true) {
        if (isFinishing) return
        // The dialog is created on first use and reused after that.
        val dialog = loadingDialog ?: LoadingDialog(this).also { loadingDialog = it }
        // Cancelability is applied again on every call, even when the dialog is already showing.
        dialog.setCancelable(cancel)
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissLoading() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy, so the dialog does not outlive the activity's window.
        dismissLoading()
        super.onDestroy()
    }
}
