/*
 * Only onSuccess must be overridden; the other hooks do nothing by default. onStart runs on
 * whichever thread calls ReportApi.
 */
package com.sc.clgg.net;

/**
 * Callback of the old report requests ({@link ReportApi}), called on the main thread: onStart, then onSuccess with the
 * answer's data (as JSON) or onError with a message, then onFinish.
 */
public abstract class ResponseCallback {
    public void onStart() {
    }

    public abstract void onSuccess(String data);

    public void onError(String error) {
    }

    public void onFinish() {
    }
}
