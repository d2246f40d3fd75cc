/*
 * Static entry points for the SDK: init sets the debug flag in EpConfig, and login or testLogin
 * post a JSON body through a Retrofit EpApiService. On success they store the response in EpConfig
 * and the credentials in static fields. startOrderListAc then opens the order screen, but only
 * once a login has left EpConfig with a non-null token, and it first persists the credentials
 * through rememberUserCode2SP, which picks the fields to save by the debug flag from init.
 */
package com.wt.sl.sdkep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.wt.sl.sdkep.activity.order.EpHandleOrdersActivity;
import com.wt.sl.sdkep.core.EpCallBack;
import com.wt.sl.sdkep.net.EpApiService;
import com.wt.sl.sdkep.net.EpRetrofitMgr;
import com.wt.sl.sdkep.net.res.LoginRes;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * ETC's Obu Activation SDK
 */
public class EpSDK {

    /**
     * Set only after the server accepts the code in login, and read later by rememberUserCode2SP.
     */
    public static String userCodeStr;
    /**
     * Set only by a successful testLogin; these are saved instead of userCodeStr when debug mode
     * is on.
     */
    public static String phoneStr, passWordStr;

    public static void init(boolean debugMode) {
        EpConfig.getIns().setDebugMode(debugMode);
    }

    public static void login(String userCode, AllIF.LoginCallBack cb) {
        EpApiService apiService;
        try {
            // If the service cannot be built, the method returns without calling cb, so the caller
            // receives neither result.
            apiService = EpRetrofitMgr.getInstance().getDefaultRetrofit().create(EpApiService.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A null or empty code is rejected locally with code -1 before any request is sent.
        if (TextUtils.isEmpty(userCode)) {
            if (cb == null) return;
            cb.onLoginFail(-1, "userCode不能为空");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // The user code travels under the "token" key, giving a body such as {"token":"abc"}.
        map.put("token", userCode);
        String json = new Gson().toJson(map);
        apiService.loginByUserCode(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                .enqueue(new EpCallBack<LoginRes>(null) {

            @Override
            public void onFailure(int code, String msg) {
                if (cb == null) return;
                cb.onLoginFail(code, msg);
            }

            @Override
            public void onSuccess(LoginRes loginRes) {
                // Stored before the callback runs, so a caller that opens the order list from
                // onLoginOk already has the code available to save.
                EpSDK.userCodeStr = userCode;
                // startOrderListAc later refuses to proceed while EpConfig.getToken() is null.
                EpConfig.getIns().setAccountInfo(loginRes);
                if (cb == null) return;
                cb.onLoginOk();
            }
        });
    }

    @Deprecated
    public static void testLogin(String phone, String passWord, AllIF.LoginCallBack cb) {
        EpApiService apiService;
        try {
            apiService = EpRetrofitMgr.getInstance().getDefaultRetrofit().create(EpApiService.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("passWord", passWord);
        String json = new Gson().toJson(map);
        apiService.passwordLogin(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                .enqueue(new EpCallBack<LoginRes>(null) {

            @Override
            public void onFailure(int code, String msg) {
                if (cb == null) return;
                cb.onLoginFail(code, msg);
            }

            @Override
            public void onSuccess(LoginRes loginRes) {
                EpSDK.phoneStr = phone;
                EpSDK.passWordStr = passWord;
                EpConfig.getIns().setAccountInfo(loginRes);
                if (cb == null) return;
                cb.onLoginOk();
            }
        });
    }

    /**
     * Writes to the private "epsdk" preferences file. In debug mode it saves phone and passWord
     * and returns, so userCode is saved only when debug mode is off. Each putString uses its own
     * editor with an asynchronous apply.
     */
    public static void rememberUserCode2SP(Activity act) {
        SharedPreferences loginPPP = act.getSharedPreferences("epsdk", Context.MODE_PRIVATE);

        if (EpConfig.getIns().isDebugMode()) {
            loginPPP.edit().putString("phone", phoneStr).apply();
            loginPPP.edit().putString("passWord", passWordStr).apply();
            return;
        }

        loginPPP.edit().putString("userCode", userCodeStr).apply();
    }

    /**
     * 进入主页面
     */
    public static void startOrderListAc(Activity activityCtx, AllIF.GeneralFailCallBack generalFailCallBack) {
        // Posting to the UI thread lets callers use this from any thread, including network
        // callbacks.
        activityCtx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null token means no login has succeeded yet, so only the failure callback runs
                // and no activity is started.
                if (EpConfig.getIns().getToken() == null) {
                    if (generalFailCallBack != null) generalFailCallBack.onFail("必须先登录SDK");
                    return;
                }
                // Credentials are persisted before EpHandleOrdersActivity is launched.
                EpSDK.rememberUserCode2SP(activityCtx);
                activityCtx.startActivity(new Intent(activityCtx, EpHandleOrdersActivity.class));
            }
        });
    }

    public interface AllIF {
        interface LoginCallBack {
            void onLoginOk();

            void onLoginFail(int code, String msg);
        }

        interface GeneralFailCallBack {
            void onFail(String msg);
        }
    }
}
