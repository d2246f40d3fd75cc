/*
 * A process-wide singleton owns one OkHttpClient, shared with the APK download, and an inner
 * UpdateManager that uses it. checkVersion queues a GET tagged with the caller. unregister walks
 * the dispatcher's queued and running calls and cancels those with that tag, and a cancelled check
 * never reaches the callback.
 */
package com.sc.clgg.updater;

import androidx.annotation.NonNull;

import com.sc.clgg.updater.callback.AppUpdateCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Version checks and APK downloads; requests carry their caller as tag so that it can cancel them. */
public class AppUpdater {
    private static final AppUpdater INSTANCE = new AppUpdater();
    private final UpdateManager updateManager = new UpdateManager();
    public final OkHttpClient client = new OkHttpClient();

    public static AppUpdater getInstance() {
        return INSTANCE;
    }

    public UpdateManager getUpdateManager() {
        return updateManager;
    }

    public class UpdateManager {
        /** GETs the version URL; the callback runs on OkHttp's thread. */
        public void checkVersion(String url, AppUpdateCallback callback, Object tag) {
            client.newCall(new Request.Builder().url(url).tag(tag).build()).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // Skipped for cancelled calls, so unregister from a closing screen stays
                    // silent.
                    if (!call.isCanceled()) callback.onError(e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // try-with-resources closes the response even if the callback throws; a
                    // non-2xx status such as 404 becomes onError with "HTTP 404".
                    try (Response r = response) {
                        if (r.isSuccessful()) callback.success(r.body().string());
                        else callback.onError(new IOException("HTTP " + r.code()));
                    }
                }
            });
        }

        /** Cancels the requests started with this tag. */
        public void unregister(Object tag) {
            // Tags are compared by identity, so pass the very object that was given to
            // checkVersion or the download request.
            for (Call call : client.dispatcher().queuedCalls()) if (call.request().tag() == tag) call.cancel();
            for (Call call : client.dispatcher().runningCalls()) if (call.request().tag() == tag) call.cancel();
        }
    }
}
