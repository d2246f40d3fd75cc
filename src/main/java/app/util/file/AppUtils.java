/*
 * Reads the installed app's version code and name from PackageManager, builds a display version
 * string that depends on EnvConfig, starts the system installer for an APK file, and computes a
 * file's MD5 as hex. The methods are static and independent. Lookup and hashing failures are
 * logged and turned into fallback values instead of being thrown.
 */
package app.util.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.config2.EnvConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 获取应用版本号
 */
public class AppUtils {
    public static long getVersionCode(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            // API 28 added getLongVersionCode, which includes the major part; older versions have
            // only the int versionCode. A return of -1 means the package lookup failed.
            if (Build.VERSION.SDK_INT >= 28) {
                return packageInfo.getLongVersionCode();
            } else {
                return packageInfo.versionCode;
            }
        }
        return -1L;
    }

    public static String getVersionNameWithBuild(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // For ENV_CODE "002" only "V" and the name are returned. Any other value adds APP_CODE
            // in parentheses and a trailing space, so name 1.2.0 with APP_CODE 7 gives "V1.2.0 (7)
            // ".
            if ("002".equals(EnvConfig.ENV_CODE)) {
                return "V" + versionName;
            }
            return "V" + versionName + " (" + EnvConfig.APP_CODE + ") ";
        } catch (Exception e) {
            e.printStackTrace();
            return "找不到版本号";
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 安装应用
     */
    public static void installApk(Activity activity,File file){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        Uri data;
        // From API 24 the APK has to be shared as a FileProvider content Uri with granted access.
        // Earlier versions take a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(activity, activity.getPackageName() + ".custom.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        } else {
            data = Uri.fromFile(new File(file.getPath()));
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
    /**
     * 获取文件md5
     */
    public static String getFileMd5(File file){
        FileInputStream in = null;
        try {
            // Streams the file into the digest in 1024-byte chunks and returns null if the file
            // can't be read.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // 读取文件
            byte[] buffer = new byte[1024];
            int len;
            while (true) {
                if (!((len = in.read(buffer)) != -1)) break;
                digest.update(buffer, 0, len);
            }
            // Signum 1 makes the 16-byte digest a positive number, and %032x pads it to 32 hex
            // digits. A digest starting with byte 0x0a therefore prints as "0a..." and not "a...".
            BigInteger bigInteger = new BigInteger(1, digest.digest());
            return String.format("%032x", bigInteger);

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(null != in){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
