/*
 * Receives WeChat SDK callbacks for the app's login and sharing. Share results go to the parent
 * class. An authorization response's code is exchanged at the backend through
 * ApiClient.weChatLogin. A bound account stores the returned token and completes login; an unbound
 * one clears the token and opens the phone-number screen with openId and unionId; a request
 * failure clears the token and shows a toast. The activity finishes on cancel, denial or any login
 * response, and onDestroy cancels a pending request.
 */
package com.sc.clgg.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.sc.clgg.R;
import com.sc.clgg.activity.login.InputPhoneNumActivity;
import com.sc.clgg.bean.WeChatLoginUser;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.login.LoginFlow;
import app.login.UserPrefs;

import app.net.ApiClient;

import io.dcloud.share.mm.AbsWXCallbackActivity;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @类描述： 微信登录接入
 */
public class WXEntryActivity extends AbsWXCallbackActivity {

    /**
     * Created in onCreate and reused by onNewIntent for intents delivered to an existing instance.
     */
    public IWXAPI wxApi;
    /**
     * An auth code equal to this one is ignored, so a response delivered again through onCreate or
     * onNewIntent sends at most one login request per instance.
     */
    public String lastCode;
    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    public Call<WeChatLoginUser> loginCall = null;

    /**
     * 微信的被激活入口
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true);
        wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        // Passes this activity as the handler, so the SDK dispatches the intent's request or
        // response to onReq or onResp.
        wxApi.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
        Log.e("test", "调用了一次onCreate（）方法");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared after cancelling, so a later check does not find it set.
        if (loginCall != null) {
            loginCall.cancel();
            loginCall = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        wxApi.handleIntent(intent, this);
        Log.e("test", "调用了一次onNewIntent（）方法");

    }

    @Override
    public void onReq(BaseReq req) {
        super.onReq(req);
        Log.i("test", "WXEntryActivity onReq:" + req);
    }

    @Override
    public void onResp(BaseResp resp) {

        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            super.onResp(resp);//分享结果交给父类处理
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // Other error codes, and an OK response whose code is null or repeated, leave the
            // activity open.
            switch (resp.errCode) {
                case ErrCode.ERR_OK:
                    String code = ((SendAuth.Resp) resp).code;
                    if (code != null && !code.equals(lastCode)) {
                        lastCode = code;
                        Log.e("test", "onResp:用户同意");
                        //请求最终的登录信息
                        requestLogin(lastCode);
                    }
                    break;
                case ErrCode.ERR_USER_CANCEL:
                    finish();
                    break;
                case ErrCode.ERR_AUTH_DENIED:
                    finish();
                    break;
            }
        }
    }

    //call login by code
    private void requestLogin(String code) {

        loginCall = new ApiClient().weChatLogin(code);
        loginCall.enqueue(new Callback<WeChatLoginUser>() {
            @Override
            public void onFailure(@NotNull Call<WeChatLoginUser> call, @NotNull Throwable t) {
                // A failed request clears the stored token and type, so no earlier session stays
                // in effect.
                new UserPrefs().setToken("");
                new UserPrefs().setTokenType("");
                Toast.makeText(WXEntryActivity.this, R.string.network_anomaly, Toast.LENGTH_SHORT).show();
                WXEntryActivity.this.finish();
            }

            @Override
            public void onResponse(@NotNull Call<WeChatLoginUser> call, @NotNull Response<WeChatLoginUser> response) {
                // On a non-success HTTP status or a null body, nothing is stored and no toast is
                // shown, but the screen still finishes below.
                if (response.isSuccessful()) {
                    WeChatLoginUser user = response.body();
                    if (user != null && user.getSuccess()) {
                        if (user.isBound()) {
                            //已绑定手机号,微信登录成功
                            JPushInterface.setAlias(WXEntryActivity.this, 0, user.getUserCode());
                            new UserPrefs().setToken(user.getJwtToken());
                            new UserPrefs().setTokenType(user.getTokenType());
                            new LoginFlow().completeLogin(user.getUserCode(), user.getPhone());

                        } else {
                            //没有绑定手机号
                            new UserPrefs().setToken("");
                            new UserPrefs().setTokenType("");
                            // The phone screen gets the WeChat identifiers and a flag marking it
                            // as the binding path.
                            Intent intent = new Intent(WXEntryActivity.this, InputPhoneNumActivity.class).putExtra("isFromWeChat", true).putExtra("openId", user.getOpenid()).putExtra("unionId", user.getUnionid());
                            startActivity(intent);
                            Toast.makeText(WXEntryActivity.this, "请绑定手机号", Toast.LENGTH_SHORT).show();
                        }
                    } else if (user != null && !user.getSuccess()) {
                        new UserPrefs().setToken("");
                        new UserPrefs().setTokenType("");
                        String msg = user.getMsg();
                        Toast.makeText(WXEntryActivity.this, msg, Toast.LENGTH_SHORT).show();

                    }
                }
                //结束当前页面
                WXEntryActivity.this.finish();
            }
        });

    }

}
