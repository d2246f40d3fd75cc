/*
 * Click handler that dismisses the dialog it was built with, whatever view was tapped.
 */
package com.sc.clgg.activity.etc.opencard

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
