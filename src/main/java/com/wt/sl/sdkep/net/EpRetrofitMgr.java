/*
 * Holds one lazily created manager that owns the Retrofit instances used to build service
 * interfaces. The constructor builds a default Retrofit on the base URL from EpConfig. It adds a
 * Gson converter, main-thread callback delivery, a logging interceptor and 40-second connect and
 * read timeouts. create then turns an interface such as EpApiService into a working client on that
 * default. Further Retrofits can be registered by name in OTHERS, and the builder for the key
 * "second" uses a 50-second read timeout.
 */
package com.wt.sl.sdkep.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wt.sl.sdkep.EpConfig;

import okhttp3.logging.HttpLoggingInterceptor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EpRetrofitMgr {

    /**
     * Volatile so that the double-checked test in getInstance never sees a reference to a
     * half-built manager from another thread.
     */
    public static volatile EpRetrofitMgr instance;

    /** Callbacks run on the main thread, as Retrofit does on a device (also where it does not detect Android). */
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

    public EpRetrofitMgr() {
        addDefaultRetrofit();
    }

    /**
     * Field initializers run before the constructor body, so this null is set first and then
     * replaced by addDefaultRetrofit.
     */
    public Retrofit DEFAULT = null;
    public Map<String, Retrofit> OTHERS = new ConcurrentHashMap<>(2);


    /**
     * Builds only while DEFAULT is null, so a repeated call keeps the existing instance.
     */
    private void addDefaultRetrofit() {
        if (getDefaultRetrofit() == null) {
            Retrofit.Builder ourBuilder = new Retrofit.Builder().baseUrl(EpConfig.getIns().getOurUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(MAIN_THREAD::post);
            OkHttpClient.Builder def = new OkHttpClient.Builder();
            setLogger(def);
            def.connectTimeout(40, TimeUnit.SECONDS)
                    .readTimeout(40, TimeUnit.SECONDS);
            ourBuilder.client(def.build());
            DEFAULT = ourBuilder.build();
        }

    }

    private void addSecondRetrofit() {
        Retrofit.Builder ourBuilder = new Retrofit.Builder().baseUrl(EpConfig.getIns().getOurUrl())
                .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(MAIN_THREAD::post);
        OkHttpClient.Builder def = new OkHttpClient.Builder();
        setLogger(def);
        def.connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS);
        ourBuilder.client(def.build());
        addOtherRetrofit("second", ourBuilder.build());
    }

    public static EpRetrofitMgr getInstance() {
        if (instance == null) {
            synchronized (EpRetrofitMgr.class) {
                {
                    if (instance == null) {
                        instance = new EpRetrofitMgr();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 设置日志拦截器
     *
     * @param def OkHttp 客户端构建器
     */
    public static void setLogger(OkHttpClient.Builder def) {
        // Each log line is URL-decoded before printing, so "a%2Cb+c" prints as "a,b c"; a stray
        // "%" makes decode throw IllegalArgumentException, and the raw line is printed instead.
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(message -> {
            try {
                Log.i("http", URLDecoder.decode(message, "utf-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
                Log.i("http", message);
            }
        });
        // In debug mode BODY logs request and response lines, headers and bodies; otherwise NONE
        // suppresses output, though the interceptor stays installed.
        if (EpConfig.getIns().isDebugMode()) {
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        def.addInterceptor(logInterceptor)
                .build();

    }


    /**
     * Returns the Retrofit previously stored under type, or null when the key was new.
     */
    public Retrofit addOtherRetrofit(String type, Retrofit retrofit) {
        if (OTHERS.containsKey(type)) {
            Retrofit old = OTHERS.remove(type);
            OTHERS.put(type, retrofit);
            return old;
        } else {
            OTHERS.put(type, retrofit);
            return null;
        }
    }

    public <T> T create(Class<T> netService) {
        if (getDefaultRetrofit() == null) {
            addDefaultRetrofit();
        }
        return getDefaultRetrofit().create(netService);
    }


    public Retrofit getDefaultRetrofit() {
        return DEFAULT;
    }

    /**
     * Null until something has registered a Retrofit under the key "second".
     */
    public Retrofit getSecondRetrofit() {
        return OTHERS.get("second");
    }

}
