/*
 * Drives the backend-environment entry of LoginFlow inside a Robolectric activity, then checks the
 * stored choice and what the application rebuilds from it. The first call of the handler leaves
 * "003" under the "mNetwork" preference. The second call opens the chooser dialog, where the
 * development item stores "004" and shows a toast. Running App.onCreate again then reads that
 * preference, and EnvConfig's static codes follow it.
 */
package com.sc.clgg.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.sc.clgg.R;
import com.sc.clgg.application.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import app.config2.EnvConfig;
import app.login.LoginFlow;
import app.login.TestLogin;
import app.util.PrefsHelper;

/**
 * In a test build the login flow's environment entry stores the chosen backend environment, and the next start
 * builds the URLs for it. The entry sits on the one-tap auth page, which the JVerification stand-in never opens, so
 * the test calls its click handler (LoginFlow.initAppType) directly.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectNetWDialogTest {
    /**
     * EnvConfig's fields are static and outlive this test. Putting the code back to "003" and
     * rebuilding the URLs keeps later tests in the same JVM from starting with "004".
     */
    @After
    public void tearDown() {
        EnvConfig.ENV_CODE = "003";
        EnvConfig.initUrls();
    }

    @Test
    public void chosenEnvironmentIsStoredAndUsedOnTheNextStart() throws Exception {
        TestLogin.freshPrefs();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginFlow link = new LoginFlow();
        // The login page is set up on the host first. setAccessible then lets the reflective call
        // reach initAppType whatever its access level.
        link.getLoginPage(host, false);
        Method envEntry = LoginFlow.class.getDeclaredMethod("initAppType");
        envEntry.setAccessible(true);
        envEntry.invoke(link);
        // The default "000" would only show if nothing were stored, so this proves one call
        // already wrote the current code "003".
        assertEquals("003", PrefsHelper.getDefaultPreferences(host).getString("mNetwork", "000"));

        envEntry.invoke(link);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("测试环境（当前）", ((TextView) dialog.findViewById(R.id.tv_test)).getText().toString());
        dialog.findViewById(R.id.tv_devlop_only).performClick();
        // The handler's toast and preference write may be posted to the main looper. Idling it
        // makes both visible before the asserts.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("切换开发环境"));
        assertEquals("004", PrefsHelper.getDefaultPreferences(host).getString("mNetwork", "000"));

        ((App) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("004", EnvConfig.ENV_CODE);
        assertEquals("D", EnvConfig.APP_CODE);
    }
}
