/*
 * Stateless helpers. One focuses a view and asks the input method to show the keyboard; the others
 * read device identifiers from Settings.Secure, the network interfaces and Build.
 */
package app.login

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.net.NetworkInterface

/** Soft keyboard and device identity helpers. */
object KeyboardHelper {
    fun showKeyboard(activity: Activity, view: View) {
        // Focus comes first because showSoftInput acts on the focused view; SHOW_IMPLICIT is only
        // a request that the input method may decline.
        view.requestFocus()
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * ANDROID_ID may be null, and then an empty string is returned.
     */
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** Apps cannot read the IMEI since Android 10; the device id stands for it. */
    fun getImei(context: Context): String = getDeviceId(context)

    /** The Wi-Fi hardware address, or "" when the device has none. */
    fun getMacAddress(context: Context): String =
        NetworkInterface.getNetworkInterfaces()?.toList()?.firstOrNull { it.name == "wlan0" }?.hardwareAddress
            ?.joinToString(":") { "%02X".format(it) } ?: ""

    fun getDeviceModel(context: Context): String = Build.MODEL
}
