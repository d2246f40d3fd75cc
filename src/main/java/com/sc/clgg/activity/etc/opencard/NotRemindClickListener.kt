/*
 * Click handler that writes true under "etc_not_remind" followed by the current user id, using
 * PrefsHelper's "sp" editor, then dismisses its dialog.
 */
package com.sc.clgg.activity.etc.opencard

import android.app.Dialog
import android.view.View

import app.util.PrefsHelper
import app.login.UserPrefs

class NotRemindClickListener(val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        PrefsHelper.getEditor("sp")
            .putBoolean("etc_not_remind" + UserPrefs().userId, true).apply()
        dialog.dismiss()
    }
}
