/*
 * Drives LoginRegisterActivity under Robolectric against the server started by
 * BackendServer.start(), whose tables in AccountApi hold SMS codes, users and tokens. setUp resets
 * the URLs and stored prefs, then builds a fresh activity for each test. requestCode switches the
 * screen to SMS mode, types the phone number, taps send and reads back the code the server
 * recorded. login types a secret, ticks the tvLoginBott checkbox and taps the login button. Each
 * test then checks the toast, UserPrefs and the server tables.
 */
package com.sc.clgg.activity.login;

import static app.login.TestLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.sc.clgg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.config2.EnvConfig;
import app.login.TestLogin;
import app.login.UserPrefs;
import server.AccountApi;
import server.BackendServer;

/** Log in or register on LoginRegisterActivity by SMS code or password against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterActivityTest {
    static {
        // The static block runs once when the class loads, before any setUp, so every test in the
        // class talks to the same running server.
        BackendServer.start();
    }

    private LoginRegisterActivity activity;

    @After
    public void tearDown() throws Exception {
        // Runs after every test, whether it passed or failed, before the next setUp.
        TestLogin.settle();
    }

    @Before
    public void setUp() {
        EnvConfig.initUrls();
        TestLogin.freshPrefs();
        // URLs and prefs are reset first because setup() runs the activity's creation at once, and
        // it must start from the reset state.
        activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs what the click posted to it, so toasts and view changes from
        // the click can be asserted straight away.
        ShadowLooper.idleMainLooper();
    }

    private String requestCode(String phone) throws Exception {
        tap(R.id.tv_password_sms_login);
        type(R.id.et_phone_login, phone);
        // The old entry is dropped so that the get below returns only a code produced by this tap,
        // never one left by an earlier test for the same number.
        AccountApi.smsCodes.remove(phone);
        tap(R.id.tv_get_sms);
        TestLogin.smsCode(phone);
        return AccountApi.smsCodes.get(phone);
    }

    private void login(String secret) {
        type(R.id.et_password_sms_login, secret);
        ((CheckBox) activity.findViewById(R.id.tvLoginBott)).setChecked(true);
        tap(R.id.tv_login_btn);
    }

    @Test
    public void newUserRegistersWithTheSmsCodeAndIsLoggedIn() throws Exception {
        login(requestCode("13800000011"));
        waitFor(() -> activity.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(AccountApi.users.get("13800000011").get("userCode"), new UserPrefs().getUserId());
        assertTrue(AccountApi.tokens.containsKey(new UserPrefs().getToken()));
    }

    @Test
    public void emptyPhoneAndWrongCodeAreRefused() throws Exception {
        tap(R.id.tv_password_sms_login);
        tap(R.id.tv_get_sms);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        String code = requestCode("13800000012");
        // Picks a code that is sure to differ from the real one: if the server sent "000000" it
        // types "111111", otherwise "000000".
        login(code.equals("000000") ? "111111" : "000000");
        // The reply comes back asynchronously, so the test polls for the error toast instead of
        // asserting at once.
        waitFor(() -> "服务器出问题了，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("", new UserPrefs().getToken());
        assertFalse(AccountApi.users.containsKey("13800000012"));
    }
}
