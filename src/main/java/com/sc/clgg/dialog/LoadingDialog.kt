/*
 * Spinner dialog styled by R.style.LoadingDialog. Its layout is set in onCreate, which runs on the
 * first show(), not in the constructor.
 */
package com.sc.clgg.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.sc.clgg.R

/** The app's loading indicator: a small dialog with a spinner. */
class LoadingDialog(context: Context) : Dialog(context, R.style.LoadingDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
    }
}
