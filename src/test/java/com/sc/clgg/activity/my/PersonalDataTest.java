/*
 * Covers the profile screens: nickname, avatar, a new bound phone, and personal and enterprise
 * certification, all against the server started by BackendServer.start(). Each test logs a phone
 * number in through TestLogin, builds the first screen and follows started intents with next(),
 * which builds the target activity from the intent itself. The server's user map from
 * AccountApi.user is read and changed directly to seed data and to check what was saved. The
 * helpers tap, type, text and next are static so that other test classes can import them.
 */
package com.sc.clgg.activity.my;

import static app.login.TestLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sc.clgg.R;
import com.sc.clgg.activity.my.userinfo.AuthFinishActivity;
import com.sc.clgg.activity.my.userinfo.AuthStepActivity;
import com.sc.clgg.activity.my.userinfo.NewModifyAccountActivity;
import com.sc.clgg.activity.my.userinfo.NickNameActivity;
import com.sc.clgg.activity.my.userinfo.PersonalDataActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.config2.EnvConfig;
import app.login.TestLogin;
import app.login.TestPhotos;
import server.AccountApi;
import server.BackendServer;

/** Profile and avatar, change of the bound phone, certification. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {
    static {
        // Starts the server once when the class loads, before any test runs.
        BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail.
        TestLogin.settle();
    }

    @Before
    public void setUp() {
        EnvConfig.initUrls();
        TestLogin.freshPrefs();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, so toasts and started intents are
        // there when the caller looks.
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the latest started intent off Robolectric's queue and checks its target class. It then
     * builds that activity with the same intent, so the extras arrive as the app sent them.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void profileShowsAndNicknameAndAvatarAreSaved() throws Exception {
        TestLogin.logIn("13800000031");
        Map<String, Object> user = AccountApi.user("13800000031");
        // The nickname is set in the server's user map before the profile is built, so the
        // profile's first fetch returns it.
        user.put("nickName", "老王");
        ActivityController<PersonalDataActivity> c = Robolectric.buildActivity(PersonalDataActivity.class).setup();
        PersonalDataActivity profile = c.get();
        waitFor(() -> "老王".equals(text(profile, R.id.tv_nickname)));
        assertEquals("13800000031", text(profile, R.id.tv_phone));

        tap(profile, R.id.ll_person_nickname);
        NickNameActivity nick = next(profile, NickNameActivity.class);
        type(nick, R.id.et_nick_name, "跑长途的老王");
        tap(nick, R.id.tv_nick_save);
        assertTrue(nick.isFinishing());
        // Once the nickname page has finished, the profile is paused and resumed. The test then
        // waits for the server to hold the new name and for the label to show it.
        c.pause().resume();
        waitFor(() -> "跑长途的老王".equals(user.get("nickName")));
        assertEquals("跑长途的老王", text(profile, R.id.tv_nickname));

        TestPhotos.pick(profile, R.id.ll_person_head, TestPhotos.photo("head", "avatar"));
        // The avatar upload counts as saved once the stored headImg path ends in ".jpg".
        waitFor(() -> String.valueOf(user.get("headImg")).endsWith(".jpg"));
    }

    @Test
    public void boundPhoneIsChangedWithTheNewNumbersCode() throws Exception {
        TestLogin.logIn("13800000032");
        PersonalDataActivity profile = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        waitFor(() -> "13800000032".equals(text(profile, R.id.tv_phone)));
        tap(profile, R.id.ll_person_phone);
        NewModifyAccountActivity change = next(profile, NewModifyAccountActivity.class);
        // Ten digits are refused on the device with a toast, before any code is requested.
        type(change, R.id.etNewPhone, "1380000003");
        tap(change, R.id.tvSend);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(change, R.id.etNewPhone, "13800000033");
        tap(change, R.id.tvSend);
        // After TestLogin.smsCode returns, the code for the new number is read from the server's
        // table and typed in.
        TestLogin.smsCode("13800000033");
        type(change, R.id.etVCode, AccountApi.smsCodes.get("13800000033"));
        tap(change, R.id.tvCommitLogout);
        waitFor(change::isFinishing);
        assertEquals("账号修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountApi.users.containsKey("13800000033"));
        // The new number also shows in the profile data held on PersonalDataActivity's companion.
        assertEquals("13800000033", PersonalDataActivity.Companion.getPersonalData().getUserName());
    }

    /**
     * Builds AuthFinishActivity from the intent the certification flow started and reads its tip
     * text.
     */
    private static String finishTip(Intent finish) {
        return text(Robolectric.buildActivity(AuthFinishActivity.class, finish).setup().get(), R.id.tv_auth_finish_tip);
    }

    @Test
    public void personalCertificationReadsTheIdCardAndIsSubmitted() throws Exception {
        TestLogin.logIn("13800000034");
        AuthStepActivity auth = Robolectric.buildActivity(AuthStepActivity.class,
                new Intent().putExtra("common_field", "per")).setup().get();
        // The picked photo carries key=value lines; the test expects the name and ID number fields
        // to be filled from them.
        TestPhotos.pick(auth, R.id.iv_auth_id_card_front, TestPhotos.photo("id", "姓名=张三\n公民身份号码=510104199001011234\n住址=成都市锦江区"));
        waitFor(() -> "张三".equals(text(auth, R.id.et_auth_card_name)));
        assertEquals("510104199001011234", text(auth, R.id.et_auth_card_num));
        type(auth, R.id.et_auth_card_name, "张三");
        // Next must be enabled once the card fields hold values.
        assertTrue(auth.findViewById(R.id.tv_auth_next).isEnabled());
        tap(auth, R.id.tv_auth_next);
        TestPhotos.pick(auth, R.id.iv_auth_drive_card_original, TestPhotos.photo("drive1", "x"));
        TestPhotos.pick(auth, R.id.iv_auth_drive_card_copy, TestPhotos.photo("drive2", "x"));
        // The second next, after both licence photos, submits the data and finishes the screen.
        tap(auth, R.id.tv_auth_next);
        waitFor(auth::isFinishing);
        Intent finish = shadowOf(auth).getNextStartedActivity();
        assertEquals(AuthFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("个人认证资料已提交，请等待审核", finishTip(finish));
        // The server marks the personal request as "1" and stores the recognised real name.
        assertEquals("1", AccountApi.user("13800000034").get("personalAuthentication"));
        assertEquals("张三", AccountApi.user("13800000034").get("realName"));
    }

    @Test
    public void enterpriseCertificationReadsTheLicenceAndIsSubmittedWithTheSmsCode() throws Exception {
        TestLogin.logIn("13800000035");
        AuthStepActivity auth = Robolectric.buildActivity(AuthStepActivity.class).setup().get();
        TestPhotos.pick(auth, R.id.iv_auth_id_card_front, TestPhotos.photo("id", "姓名=李四\n公民身份号码=510104199001015678\n住址=成都市"));
        waitFor(() -> "李四".equals(text(auth, R.id.et_auth_card_name)));
        type(auth, R.id.et_auth_card_name, "李四");
        tap(auth, R.id.tv_auth_next);
        TestPhotos.pick(auth, R.id.iv_auth_id_license_original, TestPhotos.photo("lic", "单位名称=蜀通物流有限公司\n社会信用代码=91510100MA61234567\n地址=成都市武侯区\n法人=李四"));
        waitFor(() -> "蜀通物流有限公司".equals(text(auth, R.id.et_auth_card_company)));
        assertEquals("91510100MA61234567", text(auth, R.id.et_auth_card_ucode));
        type(auth, R.id.et_auth_card_phone, "13800000035");
        tap(auth, R.id.tv_auth_card_code);
        TestLogin.smsCode("13800000035");
        // A code sure to be wrong is chosen, as in the login test: "111111" if the real code is
        // "000000", otherwise "000000".
        type(auth, R.id.et_auth_card_code, "000000".equals(AccountApi.smsCodes.get("13800000035")) ? "111111" : "000000");
        tap(auth, R.id.tv_auth_next);
        TestLogin.settle();
        // After the wrong code settles, companyAuthentication is still "0" and the screen stays
        // open for a retry.
        assertEquals("0", AccountApi.user("13800000035").get("companyAuthentication"));
        // The retry types the real code from the server's table, and this submission is accepted.
        type(auth, R.id.et_auth_card_code, AccountApi.smsCodes.get("13800000035"));
        tap(auth, R.id.tv_auth_next);
        waitFor(auth::isFinishing);
        assertEquals("蜀通物流有限公司", AccountApi.user("13800000035").get("enterpriseName"));
        assertEquals("1", AccountApi.user("13800000035").get("companyAuthentication"));
        assertEquals("企业认证资料已提交，请等待审核", finishTip(shadowOf(auth).getNextStartedActivity()));
    }
}
