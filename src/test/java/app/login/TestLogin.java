/*
 * Static helpers for tests that need a logged-in user or must wait on asynchronous work. logIn
 * fetches a session from AccountApi and stores it through the app's own preference and login
 * classes. settle, smsCode and waitFor pump the main looper until HTTP calls finish or a condition
 * holds.
 */
package app.login;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.JPushInterface;
import server.AccountApi;

/**
 * Test help for login-gated jobs: a session from the backend stand-in, stored by the app's own login code the way
 * WXEntryActivity stores a WeChat login (push alias, token, token type, then LoginFlow.completeLogin); and waiting for replies.
 */
public class TestLogin {
    /** Logs the user with this phone in (registering it in the stand-in if new); returns its user code. */
    public static String logIn(String phone) {
        // The session map carries userCode, jwtToken and tokenType, all read as strings.
        Map<String, Object> s = AccountApi.newSession(phone);
        JPushInterface.setAlias(RuntimeEnvironment.getApplication(), 0, (String) s.get("userCode"));
        new UserPrefs().setToken((String) s.get("jwtToken"));
        new UserPrefs().setTokenType((String) s.get("tokenType"));
        new LoginFlow().completeLogin((String) s.get("userCode"), phone);
        return (String) s.get("userCode");
    }

    /** Forgets the preferences PrefsHelper keeps from an earlier test's application (each test gets new ones). */
    public static void freshPrefs() {
        app.util.PrefsHelper.instance = null;
    }

    /** Lets the app's requests still in flight finish, so that none answers into the next test. */
    public static void settle() throws Exception {
        // ApiClient keeps its OkHttp client in a private static field, so it is read by reflection
        // with get(null) to reach the dispatcher.
        java.lang.reflect.Field f = app.net.ApiClient.class.getDeclaredField("client");
        f.setAccessible(true);
        okhttp3.Dispatcher d = ((okhttp3.OkHttpClient) f.get(null)).dispatcher();
        // Running and queued calls are counted together, so a call still waiting for a slot also
        // holds the wait.
        waitFor(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        // One last idle delivers the callbacks the finished calls posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** The SMS code the stand-in sent to this phone, once the app has the send reply too. */
    public static String smsCode(String phone) throws Exception {
        waitFor(() -> AccountApi.smsCodes.containsKey(phone));
        // The code can be in AccountApi before the app has handled the reply to its send request.
        // Settling lets that reply land first.
        settle();
        return AccountApi.smsCodes.get(phone);
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive on other threads), for at most 30 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 3000 rounds of 10 ms, about 30 s. Each round runs the main looper's due tasks
        // before the condition is checked again.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Fails the test if the condition still does not hold when the rounds run out.
        assertTrue(done.getAsBoolean());
    }
}
