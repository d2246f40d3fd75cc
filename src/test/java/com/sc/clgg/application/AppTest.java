/*
 * Checks how the application starts up. Robolectric runs App.onCreate before each test. With no
 * stored consent, no SDK is authorised and no service is started. Storing the "mAggree" flag and
 * calling onCreate again authorises JCollectionAuth and starts AppService.
 */
package com.sc.clgg.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.service.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config2.EnvConfig;
import app.util.PrefsHelper;
import cn.jiguang.api.utils.JCollectionAuth;
import server.BackendServer;

/** App starts through its own onCreate; the SDKs start only once privacy consent is stored. */
@RunWith(RobolectricTestRunner.class)
public class AppTest extends AppTestBase {

    @Test
    public void withoutConsentNoSdkStarts() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(app, App.Companion.getInstance());
        // WEB_URL is the backend's base URL followed by "clgg/".
        assertEquals(BackendServer.get().baseUrl + "clgg/", EnvConfig.WEB_URL);
        assertFalse(JCollectionAuth.auth);
        // With no consent stored, the app started no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withConsentSdksAndServiceStart() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The flag must be stored before onCreate runs again, because the automatic onCreate ran
        // before the flag existed.
        PrefsHelper.getDefaultEditor(app).putBoolean("mAggree", true).apply();
        app.onCreate();
        assertTrue(JCollectionAuth.auth);
        // The service start may be posted rather than immediate, so wait until one is recorded.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
    }
}
