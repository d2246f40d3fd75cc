/*
 * Shows an update dialog, then downloads the APK with AppUpdater's shared client, tagged with the
 * activity, and installs it through AppUtils. The file is written on OkHttp's thread; the dialog,
 * toast and install run on the main thread through a Handler. A LoadingDialog that cannot be
 * cancelled stays up until the download ends, either way.
 */
package com.sc.clgg.updater.install;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.sc.clgg.R;
import com.sc.clgg.dialog.LoadingDialog;
import com.sc.clgg.updater.AppUpdater;
import com.sc.clgg.updater.bean.AppInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.util.file.AppUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** Offers a newer version, downloads its APK into a folder and hands it to the system installer. */
public class ApkInstaller {

    /** A forced update ("1"/"true") cannot be put off. */
    public static void install(Activity activity, AppInfo appInfo, String path) {
        AppInfo.VersionInfo info = appInfo.getVersionInfo();
        // isForce must be exactly "1" or "true"; null, "0" or "TRUE" make the update optional,
        // with a cancelable dialog.
        boolean force = "1".equals(info.isForce) || "true".equals(info.isForce);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title, info.versionName))
                .setMessage(info.versionDescription)
                .setCancelable(!force)
                .setPositiveButton(R.string.update_now, (d, w) -> download(activity, info, path));
        // The later button has no listener, so it only dismisses the dialog.
        if (!force) builder.setNegativeButton(R.string.update_later, null);
        builder.show();
    }

    private static void download(Activity activity, AppInfo.VersionInfo info, String path) {
        LoadingDialog loading = new LoadingDialog(activity);
        loading.setCancelable(false);
        loading.show();
        Handler main = new Handler(Looper.getMainLooper());
        // Example: versionName X saves to path/clgg_X.apk, and REPLACE_EXISTING overwrites an
        // earlier file of the same name.
        File file = new File(path, "clgg_" + info.versionName + ".apk");
        // The activity tag lets AppUpdater's unregister(activity) cancel this download as well.
        Request request = new Request.Builder().url(info.versionUrl).tag(activity).build();
        AppUpdater.getInstance().client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                main.post(() -> {
                    loading.dismiss();
                    Toast.makeText(activity, R.string.update_failed, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Both the response and its stream are closed however the block ends.
                try (Response r = response; InputStream in = r.body().byteStream()) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    // Creates the target folder if it is missing; the result is not checked, so a
                    // failure surfaces as an IOException from the copy.
                    file.getParentFile().mkdirs();
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    // Reuses onFailure so that a bad status or write error gets the same dismiss
                    // and toast; the return keeps the install from running.
                    onFailure(call, e);
                    return;
                }
                main.post(() -> {
                    loading.dismiss();
                    AppUtils.installApk(activity, file);
                });
            }
        });
    }
}
