/*
 * Keeps one Retrofit for the issuing backend behind a lazy singleton. create builds it on first
 * use, and clear drops it so the next create builds it again from the base URL AppConfig gives at
 * that time.
 */
package app.base;

import android.os.Handler;
import android.os.Looper;

import app.common.AppConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit of the card/OBU issuing backend ({@link AppConfig#getApiBaseUrl()}).
 */
public class HttpManager {

    private static HttpManager instance;
    private Retrofit retrofit;

    public static synchronized HttpManager getInstance() {
        if (instance == null) instance = new HttpManager();
        return instance;
    }

    /** Builds the Retrofit if there is none. */
    public static void init() {
        HttpManager manager = getInstance();
        if (manager.retrofit == null) {
            // Connect and read each time out after 40 seconds.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(40, TimeUnit.SECONDS)
                    .readTimeout(40, TimeUnit.SECONDS).build();
            manager.retrofit = new Retrofit.Builder().baseUrl(AppConfig.getApiBaseUrl()).client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        }
    }

    public <T> T create(Class<T> service) {
        // Builds the Retrofit again if clear dropped it.
        init();
        return retrofit.create(service);
    }

    public <T> T getService(Class<T> service) {
        return create(service);
    }

    /** Drops the Retrofit; the next call builds it again. */
    public void clear() {
        retrofit = null;
    }
}
