/*
 * Stateless top-level functions that forward to BarHeightUtil, Logger and the dialer.
 */
package app.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.util.Logger

fun statusBarHeight(context: Context): Int = BarHeightUtil.getStatusBarHeight(context)

/** Debug log of a message and a value. */
fun log(msg: String, value: Any?) {
    // The value is appended with no separator, and null prints as null.
    Logger.debug(msg + value)
}

/** Opens the dialer with the number filled in. */
fun makeDIAL(activity: Activity, phone: String) {
    // ACTION_DIAL only opens the dialer, so no call permission is needed.
    activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
}
