/*
 * Receives the updater's version-check reply, parses it into AppInfo and, on success, stores its
 * colour hex on the App instance.
 */
package com.sc.clgg.activity

import com.sc.clgg.updater.callback.AppUpdateCallback
import com.sc.clgg.application.App
import com.sc.clgg.updater.bean.AppInfo

class VersionCheckCallback : AppUpdateCallback {
    override fun success(response: String) {
        var appInfo: AppInfo? = AppInfo.fromJson(response)
        // A failed parse or an unsuccessful result leaves the previous colour unchanged.
        if (null != appInfo && appInfo.isSuccess()) {
            App.instance.colorHex = appInfo.versionInfo.colorHex
        }
    }

    override fun onError(throwable: Throwable) {

    }

}
