/*
 * Posts form-encoded report requests to WEB_URL plus a path and turns the JSON reply into
 * ResponseCallback calls. Both public methods only build the form and delegate to post. post calls
 * onStart at once, then exactly one of onSuccess or onError, then onFinish, with the last three
 * posted to the main thread.
 */
package com.sc.clgg.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import app.config2.EnvConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The old report requests (route history, monthly report) of the vehiclemanager screens. */
public class ReportApi {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** One vehicle's route points between two times (yyyyMMddHHmmss). */
    public static void getHistoricalRoute(String carNo, String startTime, String endTime, ResponseCallback callback) {
        post("vehicle/report/track", new FormBody.Builder().add("carNo", carNo).add("startTime", startTime).add("endTime", endTime).build(), callback);
    }

    /** One vehicle's report of a month (month 1-12). */
    public static void getMonthlyReport(String carNo, String month, String year, ResponseCallback callback) {
        post("vehicle/report/monthReport", new FormBody.Builder().add("carNo", carNo).add("month", month).add("year", year).build(), callback);
    }

    private static void post(String path, FormBody body, ResponseCallback callback) {
        // Runs synchronously on the caller's thread, before the request is queued, not through the
        // Handler.
        callback.onStart();
        client.newCall(new Request.Builder().url(EnvConfig.WEB_URL + path).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> {
                    // e.getMessage() may be null, so onError can receive null here.
                    callback.onError(e.getMessage());
                    callback.onFinish();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read on OkHttp's thread since string() does I/O; a missing body becomes "",
                // which fails parsing and ends in the catch.
                String text = response.body() == null ? "" : response.body().string();
                main.post(() -> {
                    try {
                        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                        // The HTTP status is not checked; only the JSON success flag decides.
                        // Example: {"success":true,"data":{"a":1}} gives onSuccess("{\"a\":1}"),
                        // and a reply without data gives onSuccess("null").
                        if (json.has("success") && json.get("success").getAsBoolean()) {
                            callback.onSuccess(String.valueOf(json.get("data")));
                        } else {
                            // {"success":false,"msg":"busy"} gives onError("busy"); without msg
                            // the whole body text is passed.
                            callback.onError(json.has("msg") ? json.get("msg").getAsString() : text);
                        }
                    } catch (RuntimeException e) {
                        callback.onError(text);
                    }
                    callback.onFinish();
                });
            }
        });
    }
}
