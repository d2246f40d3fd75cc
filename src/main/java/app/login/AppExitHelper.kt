/*
 * Gathers app-wide actions: ending the session, leaving the app, runtime permission checks and a
 * Bluetooth query. The two permission helpers share checkOrAsk. It returns true at once when
 * everything is granted; otherwise it starts an EasyPermissions request and returns false, so the
 * caller has to retry the action from the permission result.
 */
package app.login

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Process
import androidx.appcompat.app.AlertDialog
import app.config2.AppConstants
import com.sc.clgg.R
import pub.devrel.easypermissions.EasyPermissions
import android.text.TextUtils
import app.util.PrefsHelper
import cn.jpush.android.api.JPushInterface
import com.sc.clgg.bean.LoginEvent
import org.greenrobot.eventbus.EventBus

object AppExitHelper {
    /** Debug log of a message and an optional value. */
    @JvmStatic
    fun log(msg: Any?, value: Any? = null) = app.login.log(msg.toString(), value)

    /** Ends the stored session: the user's reminder flag, token, push alias and the stored user; posts LoginEvent(7783). */
    @JvmStatic
    fun logout(activity: Activity) {
        // The reminder key is built from username, so it is reset while the username is still
        // stored, before clear runs.
        if (!TextUtils.isEmpty(UserPrefs().username)) {
            PrefsHelper.getEditor("sp").putBoolean("etc_not_remind" + UserPrefs().username, false).apply()
        }
        UserPrefs().token = ""
        UserPrefs().tokenType = ""
        JPushInterface.deleteAlias(activity, 0)
        UserPrefs().clear()
        // Posted last, so subscribers see a session that is already cleared.
        EventBus.getDefault().post(LoginEvent(7783))
    }

    /** Asks before leaving the app. */
    @JvmStatic
    fun confirmExit(activity: Activity) {
        AlertDialog.Builder(activity).setMessage(R.string.exit_confirm)
            .setPositiveButton(R.string.agreement_confirm) { _, _ -> exitApp(activity) }
            .setNegativeButton(R.string.update_later, null).show()
    }

    /** Closes every screen of the app and ends its process. */
    @JvmStatic
    fun exitApp(activity: Activity) {
        // finishAffinity finishes this activity and the ones below it in the task with the same
        // affinity; killProcess then ends the process right away.
        activity.finishAffinity()
        Process.killProcess(Process.myPid())
    }

    /** True when camera and storage may be used; otherwise asks for them. */
    @JvmStatic
    fun canTakePhoto(activity: Activity): Boolean = checkOrAsk(activity, AppConstants.CAMERA_STORAGE_PERMISSIONS)

    /** True when the location may be read; otherwise asks for it. */
    @JvmStatic
    fun checkPermission(activity: Activity): Boolean = checkOrAsk(activity, AppConstants.LOCATION_PERMISSIONS)

    private fun checkOrAsk(activity: Activity, permissions: Array<String>): Boolean {
        if (EasyPermissions.hasPermissions(activity, *permissions)) return true
        // 7790 is the request code that comes back with the permission result.
        EasyPermissions.requestPermissions(activity, activity.getString(R.string.permission_rationale), 7790, *permissions)
        return false
    }

    /**
     * False both when the device has no adapter (getDefaultAdapter returns null) and when the
     * adapter is off.
     */
    @JvmStatic
    fun isBluetoothEnabled(context: Context): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
}
