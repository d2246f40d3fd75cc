package app.login

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.config2.AppConstants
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
        if (!TextUtils.isEmpty(UserPrefs().username)) {
            PrefsHelper.getEditor("sp").putBoolean("etc_not_remind" + UserPrefs().username, false).apply()
        }
        UserPrefs().token = ""
        UserPrefs().tokenType = ""
        JPushInterface.deleteAlias(activity, 0)
        UserPrefs().clear()
        EventBus.getDefault().post(LoginEvent(7783))
    }

    /** True when the location permissions are granted; otherwise asks for them and returns false. */
    @JvmStatic
    fun checkPermission(activity: Activity): Boolean {
        val missing = AppConstants.LOCATION_PERMISSIONS.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return true
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 1)
        return false
    }
}
