/*
 * Subclasses give onSuccess and onFailure, and may override onReLoginOk; the callback is handed to
 * Retrofit. onResponse splits replies by HTTP result and by the body's code, while the Throwable
 * overload reports network errors as code 999. A 401 body code opens a dialog that logs in again
 * with what the "epsdk" preferences hold. After a successful login it calls onReLoginOk so the
 * subclass can send the request again. All dialogs, loading indicators and toasts go through ctx.
 */
package com.wt.sl.sdkep.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.core.MVPActivity;
import com.wt.sl.sdkep.EpConfig;
import com.wt.sl.sdkep.EpSDK;
import com.wt.sl.sdkep.net.res.EpBaseRes;

import app.ui.dialog.MessageDialog;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that unwraps EpBaseRes. Body code 200 goes to onSuccess with the data, 401
 * opens the re-login dialog, and any other code goes to onFailure(int, String).
 */
public abstract class EpCallBack<T> implements Callback<EpBaseRes<T>> {

    /**
     * ctx is the activity used for dialogs, loading and toasts.
     */
    public MVPActivity ctx;

    /**
     * The activity must be an MVPActivity; any other Activity throws ClassCastException here.
     */
    public EpCallBack(Activity ctx) {
        this.ctx = (MVPActivity) ctx;
    }

    /**
     * 需要重新登录的弹窗
     */
    private void showNeedReloginDialog() {
        // Each 401 builds a new dialog, so several expired requests show several dialogs.
        MessageDialog dlg = new MessageDialog(ctx);
        dlg.setTitle("提示");
        dlg.setContent("登录过期需要重新登录");
        // The dialog cannot be cancelled, cannot be closed by touch and has no cancel button, so
        // the re-login button is the only way out.
        dlg.setCancelable(false);
        dlg.setTouchable(false);
        dlg.setShowCancel(false);
        dlg.setIconRes(0);
        dlg.setSureText("重新登录");
        dlg.setSureListener(v -> {
            // The dialog is dismissed before the loading indicator shows.
            dlg.dismiss();
            if (ctx != null) {
                ctx.showLoading("登录中");
            }
            // The three keys are read at tap time, so the latest saved values are used.
            SharedPreferences sp = ctx.getSharedPreferences("epsdk", Context.MODE_PRIVATE);
            String userCode = sp.getString("userCode", null);
            String phone = sp.getString("phone", null);
            String password = sp.getString("passWord", null);
            // Debug mode logs in with the saved phone and password; otherwise only the saved
            // userCode is used. A key missing from the "epsdk" preferences is passed on as null.
            if (EpConfig.getIns().isDebugMode()) {
                EpSDK.testLogin(phone, password, new EpSDK.AllIF.LoginCallBack() {
                    @Override
                    public void onLoginFail(int errCode, String msg) {
                        if (ctx != null) {
                            ctx.dismissLoading();
                            ctx.showToast("登录失败:" + msg);
                        }
                    }

                    @Override
                    public void onLoginOk() {
                        if (ctx != null) {
                            ctx.dismissLoading();
                            ctx.showToast("登录成功");
                        }
                        // onReLoginOk runs only after a successful re-login. A failed login only
                        // shows a toast.
                        EpCallBack.this.onReLoginOk();
                    }
                });
            } else {
                // The outcome is handled the same way as on the debug path.
                EpSDK.login(userCode, new EpSDK.AllIF.LoginCallBack() {
                    @Override
                    public void onLoginFail(int errCode, String msg) {
                        if (ctx != null) {
                            ctx.dismissLoading();
                            ctx.showToast("登录失败:" + msg);
                        }
                    }

                    @Override
                    public void onLoginOk() {
                        if (ctx != null) {
                            ctx.dismissLoading();
                            ctx.showToast("登录成功");
                        }
                        EpCallBack.this.onReLoginOk();
                    }
                });
            }
        });
        dlg.create();
        dlg.show();
    }

    @Override
    public void onFailure(@NonNull Call<EpBaseRes<T>> call, @NonNull Throwable t) {
        // Both timeout types give the same message, and every transport failure reports code 999.
        // For other errors t.getMessage() can be null.
        if (t instanceof TimeoutException) {
            // Code 999 lets subclasses tell network failures apart from HTTP statuses and body
            // codes.
            onFailure(999, "请求超时，请重试");
        } else if (t instanceof SocketTimeoutException) {//这个是request超时异常
            onFailure(999, "请求超时，请重试");
        } else {
            onFailure(999, t.getMessage());
        }
    }

    @Override
    public void onResponse(@NonNull Call<EpBaseRes<T>> call, Response<EpBaseRes<T>> response) {
        // isSuccessful covers HTTP 200 to 299.
        if (response.isSuccessful()) {
            EpBaseRes<T> res = response.body();
            if (res != null) {
                // A 401 here is the code inside the body of a successful HTTP reply. It calls
                // neither onSuccess nor onFailure.
                if (res.getCode() == 200) {
                    // data is passed on as it is, so a code 200 body without data gives
                    // onSuccess(null).
                    onSuccess(res.getData());
                } else if (res.getCode() == 401) {//如果返回401 token过期，需要走重新登录逻辑，账号信息保存在sp里
                    showNeedReloginDialog();
                } else {
                    // Other body codes pass on with the server's message: body code 500 gives
                    // onFailure(500, msg).
                    onFailure(res.getCode(), res.getMsg());
                }
            } else {
                // An empty body on a 2xx reply is reported with the HTTP status and reason phrase,
                // for example 204.
                onFailure(response.code(), response.message());
            }
        } else {
            // A status outside 2xx, such as 404, gives onFailure(404, reason phrase).
            onFailure(response.code(), response.message());
        }
    }

    public abstract void onSuccess(T data);

    /**
     * errCode is an HTTP status, a body code or 999, as chosen above.
     */
    public abstract void onFailure(int errCode, String errMsg);

    /**
     * Override this to repeat the request after re-login; by default it does nothing.
     */
    public void onReLoginOk() {

    }
}
