/*
 * Click listener that closes the AlertDialog it was given.
 */
package com.sc.clgg.activity.etc.opencard

import android.app.AlertDialog
import android.view.View

class DismissClickListener(val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
