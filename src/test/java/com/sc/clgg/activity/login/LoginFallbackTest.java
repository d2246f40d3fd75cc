/*
 * Login tests that run without the ETC helpers. BackendServer starts once in the static
 * initialiser, setUp resets the urls and the stored preferences before each test, and tearDown
 * lets TestLogin settle afterwards. next() takes the pending start request from a screen, checks
 * that it names the expected screen and launches that screen. The three tests cover a login check
 * that opens phone login and signs in by SMS code, a WeChat sign-in that first asks for a phone to
 * bind and later logs in directly, and a password reset by SMS code followed by a password login.
 */
package com.sc.clgg.activity.login;

import static app.login.TestLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sc.clgg.R;
import com.sc.clgg.activity.my.set.NewModifyPasswordActivity;
import com.sc.clgg.wxapi.WXEntryActivity;
import com.sc.clgg.wxapi.WxPayTest;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.config2.EnvConfig;
import app.login.TestLogin;
import app.login.UserPrefs;
import cn.jpush.android.api.JPushInterface;
import server.AccountApi;
import server.BackendServer;

/** One-tap login falling back to phone login, WeChat login, password reset by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginFallbackTest {
    static {
        // Static, so the server runs before the first test of the class.
        BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        TestLogin.settle();
    }

    @Before
    public void setUp() {
        EnvConfig.initUrls();
        TestLogin.freshPrefs();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the work the click posted before the next step reads the screen.
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Starts the screen that the last started intent of [from] names. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes one start request and fails unless it names the expected screen, so stray
        // starts are not skipped as they are in follow().
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void smsCode(Activity a, String phone) throws Exception {
        // Dropping any older code makes the value read below the one from this send.
        AccountApi.smsCodes.remove(phone);
        type(a, R.id.et_input_phone, phone);
        tap(a, R.id.tv_input_send);
        TestLogin.smsCode(phone);
        type(a, R.id.et_input_code, AccountApi.smsCodes.get(phone));
    }

    @Test
    public void oneTapLoginIsUnavailableSoThePhoneLoginOpensAndLogsIn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The failed login check also starts the phone login screen, which the next line takes up.
        assertFalse(new UserPrefs().checkLogin(host));
        InputPhoneNumActivity input = next(host, InputPhoneNumActivity.class);
        smsCode(input, "13800000021");
        tap(input, R.id.tv_input_submit);
        waitFor(input::isFinishing);
        assertEquals(AccountApi.users.get("13800000021").get("userCode"), new UserPrefs().getUserId());
        // Login also sets the push alias to the same user id.
        assertEquals(new UserPrefs().getUserId(), JPushInterface.alias);
        assertTrue(new UserPrefs().checkLogin(host));
    }

    @Test
    public void weChatSignInFromThePhoneLoginBindsAPhoneOnceThenLogsInDirectly() throws Exception {
        // WeChat must be installed for the WeChat button to send its request.
        WxPayTest.installWeChat(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(new UserPrefs().checkLogin(host));
        InputPhoneNumActivity input = next(host, InputPhoneNumActivity.class);
        tap(input, R.id.tv_input_wechat);
        Intent request = shadowOf(input).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The request goes to the WeChat package and asks for the user-info scope.
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));

        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // A successful auth response whose code AccountApi links to "openid-1", handed straight to
        // the WeChat entry screen.
        resp.code = AccountApi.wechatCode("openid-1");
        wx.onResp(resp);
        waitFor(wx::isFinishing);
        // An openid with no phone bound yet leads to the bind request and then to phone login
        // carrying the openid.
        assertEquals("请绑定手机号", ShadowToast.getTextOfLatestToast());
        InputPhoneNumActivity bind = next(wx, InputPhoneNumActivity.class);
        assertEquals("openid-1", bind.getIntent().getStringExtra("openId"));
        smsCode(bind, "13800000022");
        tap(bind, R.id.tv_input_submit);
        waitFor(bind::isFinishing);
        String userCode = (String) AccountApi.users.get("13800000022").get("userCode");
        assertEquals(userCode, new UserPrefs().getUserId());

        // Logging out makes the second sign-in go through WeChat again.
        new UserPrefs().clear();
        WXEntryActivity again = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A fresh code for the same openid; this time the login happens with no binding step.
        resp.code = AccountApi.wechatCode("openid-1");
        again.onResp(resp);
        waitFor(again::isFinishing);
        assertEquals(userCode, new UserPrefs().getUserId());
        // The stored token is one AccountApi issued.
        assertTrue(AccountApi.tokens.containsKey(new UserPrefs().getToken()));
    }

    @Test
    public void passwordIsResetBySmsCodeAndThenLogsIn() throws Exception {
        // Creates the account whose password is reset below.
        AccountApi.user("13800000023");
        NewModifyPasswordActivity reset = Robolectric.buildActivity(NewModifyPasswordActivity.class).setup().get();
        type(reset, R.id.et_account, "13800000023");
        AccountApi.smsCodes.remove("13800000023");
        tap(reset, R.id.tv_get_verification_code);
        TestLogin.smsCode("13800000023");
        type(reset, R.id.et_verification_code, AccountApi.smsCodes.get("13800000023"));
        type(reset, R.id.et_password, "secret123");
        tap(reset, R.id.tv_ok);
        waitFor(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        type(login, R.id.et_phone_login, "13800000023");
        type(login, R.id.et_password_sms_login, "secret123");
        ((android.widget.CheckBox) login.findViewById(R.id.tvLoginBott)).setChecked(true);
        tap(login, R.id.tv_login_btn);
        waitFor(login::isFinishing);
        assertEquals(AccountApi.users.get("13800000023").get("userCode"), new UserPrefs().getUserId());
    }
}
