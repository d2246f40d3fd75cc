/*
 * Sends one GET per call with OkHttp and hands the body to the caller on the main thread. The
 * client and the main-thread Handler are shared statics, so all calls reuse one connection pool.
 */
package com.sc.clgg.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import app.config2.EnvConfig;
import app.login.UserPrefs;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Old-style requests of the legacy tally screen (SpendingActivity). */
public class HttpRequestHelper {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** The user's spending of a month (month 1-12); a failed request answers nothing. */
    public static void getExpendList(int year, int month, HttpCallBack callBack) {
        // Builds the query userCode, year and month, with values URL-encoded; month 3 is sent as
        // "3", not "03". userCode is read from a new UserPrefs on every call. HttpUrl.get throws
        // on the caller's thread if the joined URL is not a valid http(s) URL.
        HttpUrl url = HttpUrl.get(EnvConfig.WEB_URL + "api/cashBook/expendList").newBuilder()
                .addQueryParameter("userCode", new UserPrefs().getUserId())
                .addQueryParameter("year", String.valueOf(year)).addQueryParameter("month", String.valueOf(month)).build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read here on OkHttp's thread because string() does I/O; a non-2xx body is read
                // too but then dropped.
                String body = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) main.post(() -> callBack.onSuccess(body));
            }
        });
    }
}
