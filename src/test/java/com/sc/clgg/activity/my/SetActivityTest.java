/*
 * Checks the settings screen: logout, cancelling the account with an SMS code, feedback, the
 * customer phone, about, privacy and the version check. settings() logs a phone in, waits until
 * UserPrefs holds it and only then builds SetActivity, so the screen starts logged in. The tests
 * follow started intents with the helpers from PersonalDataTest and check toasts, UserPrefs, the
 * JPush alias and the AccountApi tables.
 */
package com.sc.clgg.activity.my;

import static app.login.TestLogin.waitFor;
import static com.sc.clgg.activity.my.PersonalDataTest.next;
import static com.sc.clgg.activity.my.PersonalDataTest.tap;
import static com.sc.clgg.activity.my.PersonalDataTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sc.clgg.R;
import com.sc.clgg.activity.MainActivity;
import com.sc.clgg.activity.WebActivity;
import com.sc.clgg.activity.login.LogoutAccountOneActivity;
import com.sc.clgg.activity.my.set.AboutUsActivity;
import com.sc.clgg.activity.my.set.FeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.config2.EnvConfig;
import app.login.TestLogin;
import app.login.UserPrefs;
import cn.jpush.android.api.JPushInterface;
import server.AccountApi;
import server.AppApi;
import server.BackendServer;

/** Log out, cancel the account, settings: feedback, customer phone, about, privacy, version check. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
    static {
        // Starts the server once when the class loads.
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

    private static SetActivity settings(String phone) throws Exception {
        TestLogin.logIn(phone);
        // The login is written to the prefs asynchronously, so this waits for the username before
        // the activity reads it.
        waitFor(() -> phone.equals(new UserPrefs().getUsername()));
        return Robolectric.buildActivity(SetActivity.class).setup().get();
    }

    @Test
    public void logOutClearsTheSessionAndReturnsToTheMainScreen() throws Exception {
        SetActivity set = settings("13800000051");
        // After login the push alias equals the stored user id; logout must set it back to null.
        assertEquals(new UserPrefs().getUserId(), JPushInterface.alias);
        tap(set, R.id.exitTxt);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", new UserPrefs().getUserId());
        assertEquals("", new UserPrefs().getToken());
        assertNull(JPushInterface.alias);
        // Logout starts MainActivity and finishes the settings screen.
        assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertTrue(set.isFinishing());
    }

    @Test
    public void accountIsCancelledWithTheSmsCode() throws Exception {
        SetActivity set = settings("13800000052");
        tap(set, R.id.tv_logout);
        LogoutAccountOneActivity cancel = next(set, LogoutAccountOneActivity.class);
        tap(cancel, R.id.tv_logout_commit);
        // Committing with no code is refused on the device with a toast.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        tap(cancel, R.id.tv_logout_send);
        TestLogin.smsCode("13800000052");
        type(cancel, R.id.et_logout_code, AccountApi.smsCodes.get("13800000052"));
        tap(cancel, R.id.tv_logout_commit);
        waitFor(cancel::isFinishing);
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        // A successful cancel removes the user from the server and clears the local user id.
        assertFalse(AccountApi.users.containsKey("13800000052"));
        assertEquals("", new UserPrefs().getUserId());
    }

    @Test
    public void feedbackPhoneAboutAndPrivacyOpenFromTheSettings() throws Exception {
        SetActivity set = settings("13800000053");
        tap(set, R.id.tv_feedback);
        FeedbackActivity feedback = next(set, FeedbackActivity.class);
        tap(feedback, R.id.tv_feedback_submit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_feedback, "希望增加油耗提醒");
        tap(feedback, R.id.tv_feedback_submit);
        waitFor(feedback::isFinishing);
        // Feedback is stored per userCode as a list of entries; the first entry's content must be
        // the text typed.
        assertEquals("希望增加油耗提醒", AccountApi.feedback.get(AccountApi.user("13800000053").get("userCode")).get(0).get("content"));

        tap(set, R.id.tv_custom_service);
        Intent dial = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        tap(set, R.id.tv_about);
        // next is called only to check that AboutUsActivity was started; the built screen is not
        // used.
        next(set, AboutUsActivity.class);
        tap(set, R.id.tv_privacy);
        assertEquals(WebActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        tap(set, R.id.relayout_check_apk_update);
        // The update check answers asynchronously, so the test polls for the up-to-date toast.
        waitFor(() -> "已经是最新版本了!!!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
