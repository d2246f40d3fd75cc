/*
 * Reports whether the app may post notifications and opens the app's notification settings when it
 * may not. isNotificationEnabled picks a check by API level. From API 26 (O) it reflectively calls
 * the hidden areNotificationsEnabledForPackage on NotificationManager's service object. Below that
 * it reflectively asks AppOpsManager.checkOpNoThrow about OP_POST_NOTIFICATION. Both checks return
 * true when reflection fails, so a failure never sends the user to settings.
 */
package app.login;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationUtils {
    /**
     * Names of hidden AppOpsManager members looked up by reflection in
     * isNotificationEnabledLegacy.
     */
    public static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    public static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";


    /**
     * 通知权限开关状态（判断通知权限是否打开）
     *
     * @param mContext
     * @return true OK
     */
    public static boolean isNotificationEnabledNew(Context mContext) {
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        String pkg = mContext.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // getService yields the object on which the per-package query is called with the
            // package name and the app's uid.
            Method mServer = notificationManager.getClass().getDeclaredMethod("getService");
            mServer.setAccessible(true);
            Object  object = mServer.invoke(notificationManager);
            Method areNotificationsEnabledForPackage = null;
            if (object != null) {
                areNotificationsEnabledForPackage = object.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
                areNotificationsEnabledForPackage.setAccessible(true);
            }
            // If the service object was null, the method is still null and this call throws, which
            // the empty catch turns into true.
            boolean res = (boolean) areNotificationsEnabledForPackage.invoke(object, new Object[]{pkg, uid});
            return res;
        } catch (Exception e) {
        }
        return true;
    }

    public static boolean isNotificationEnabledLegacy(Context mContext) {
        AppOpsManager mAppOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        String pkg = mContext.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer
                    .TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the Integer.class argument is ignored and the op number is
            // read. Only MODE_ALLOWED counts as enabled; every other mode counts as off.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager
                    .MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * 判断通知权限是否打开
     *
     * @param mContext
     * @return true OK
     */
    public static boolean isNotificationEnabled(Context mContext) {
        boolean result = true;
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.O) {
            result = isNotificationEnabledNew(mContext);
        } else {
            result = isNotificationEnabledLegacy(mContext);
        }
        return result;
    }


    /**
     * 打开通知管理页面
     *
     * @param mContext
     */
    public static void openNotificationSettings(Context mContext) {
        // Returns at once when notifications are already on. The intent carries the package under
        // both extra keys, plus the uid.
        if (isNotificationEnabled(mContext)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", mContext.getPackageName());
        intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", mContext.getPackageName());
        mContext.startActivity(intent);
    }
}
