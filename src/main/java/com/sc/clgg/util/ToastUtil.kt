/*
 * Kotlin counterpart of CommonUtils.showToast, taking a nullable message and callable from Java as
 * a static method.
 */
package com.sc.clgg.util

import android.widget.Toast
import com.sc.clgg.application.App

object ToastUtil {
    /** A short toast on the application context. */
    @JvmStatic
    fun show(msg: String?) = Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show()
}
