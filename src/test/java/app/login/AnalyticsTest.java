/*
 * Checks two reporting paths. A login tap on LoginRegisterActivity must send a bury report to
 * AppApi. App.onCreate, once privacy consent is stored, must start Bugly so its handler becomes
 * the default for uncaught exceptions. The second test changes process-wide state and restores the
 * previous handler however it ends.
 */
package app.login;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.sc.clgg.AppTestBase;
import com.sc.clgg.R;
import com.sc.clgg.activity.login.LoginRegisterActivity;
import com.sc.clgg.application.App;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.PrefsHelper;
import server.AppApi;

/** Screens report their buried points to the backend; Bugly starts once privacy consent is given. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends AppTestBase {
    @Test
    public void loginTapIsReported() {
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_phone_login)).setText("13800000048");
        ((TextView) login.findViewById(R.id.et_password_sms_login)).setText("secret48");
        ((CheckBox) login.findViewById(R.id.tvLoginBott)).setChecked(true);
        login.findViewById(R.id.tv_login_btn).performClick();
        // Reports arrive in the background, so the test waits for the first one instead of
        // asserting at once.
        await(() -> !AppApi.buryReports.isEmpty());
        assertEquals(0, JsonParser.parseString(AppApi.buryReports.get(0)).getAsJsonObject().get("appId").getAsInt());
    }

    @Test
    public void buglyCatchesCrashesAfterConsent() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            App app = (App) RuntimeEnvironment.getApplication();
            // The consent flag is written first, then onCreate runs again on the already created
            // application so it sees the flag.
            PrefsHelper.getDefaultEditor(app).putBoolean("mAggree", true).apply();
            app.onCreate();
            // Both checks matter: the app id shows Bugly was initialised, and the handler's
            // package shows it took over crash handling.
            await(() -> "YOUR_BUGLY_APP_ID".equals(CrashReport.getAppID())
                    && Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.tencent.bugly"));
        } finally {
            // Bugly's handler ends the process after reporting a crash: keep it away from the other tests in this JVM
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
