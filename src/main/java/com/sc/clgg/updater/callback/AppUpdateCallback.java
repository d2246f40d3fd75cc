/*
 * Either method may run on OkHttp's background thread, not on the main thread.
 */
package com.sc.clgg.updater.callback;

/** Result of a version check: the server's answer as text, or the failure. */
public interface AppUpdateCallback {
    void success(String response);

    void onError(Throwable throwable);
}
