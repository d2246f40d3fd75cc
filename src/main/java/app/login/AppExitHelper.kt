package app.login

import android.app.Activity
import android.text.TextUtils
import app.config2.AppConstants
import app.util.PrefsHelper
import cn.jpush.android.api.JPushInterface
import com.sc.clgg.bean.LoginEvent
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.EasyPermissions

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

    /** Whether the camera and storage may be used now; if not, asks for them and answers false (the user taps again). */
    @JvmStatic
    fun canTakePhoto(activity: Activity): Boolean {
        if (EasyPermissions.hasPermissions(activity, *AppConstants.CAMERA_STORAGE_PERMISSIONS)) return true
        EasyPermissions.requestPermissions(activity, "拍照需要相机和存储权限", 7778, *AppConstants.CAMERA_STORAGE_PERMISSIONS)
        return false
    }
}
