/*
 * Checks two sides of push handling. OpenClickActivity reads its "page" extra, starts the matching
 * screen or mini-program page, and finishes right away; a "url" and "parm" pair is joined with
 * "?". The badge count kept by PushMessageReceiver rises with each received-notification broadcast
 * and is cleared, along with the JPush badge, once MainActivity is created.
 */
package com.sc.clgg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.activity.my.MessageCenterActivity;
import com.sc.clgg.activity.my.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;
import com.sc.clgg.PushMessageReceiver;
import io.dcloud.feature.sdk.DCUniMPSDK;
import org.robolectric.RuntimeEnvironment;

/** Push: OpenClickActivity opens what its "page" extra names, then finishes; the badge counts pushes until the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class OpenClickActivityTest extends AppTestBase {
    /**
     * Each push screen must already be finishing after setup; the intent it started is returned
     * for checks.
     */
    private static Intent open(Intent push) {
        OpenClickActivity activity = Robolectric.buildActivity(OpenClickActivity.class, push).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void dispatchesEachPage() {
        Intent web = open(new Intent().putExtra("page", "web").putExtra("url", "http://127.0.0.1/a").putExtra("parm", "x=1"));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a?x=1", web.getStringExtra("url"));

        assertEquals(MessageCenterActivity.class.getName(), open(new Intent().putExtra("page", "msg")).getComponent().getClassName());

        Intent news = open(new Intent().putExtra("page", "new"));
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        // The news screen gets "position" as the string "1", not an int.
        assertEquals("1", news.getStringExtra("position"));

        assertEquals(MainActivity.class.getName(), open(new Intent().putExtra("page", "main")).getComponent().getClassName());

        open(new Intent().putExtra("page", "uni").putExtra("url", "pages/user/order/order").putExtra("parm", "key=1"));
        assertEquals("pages/user/order/order?key=1", DCUniMPSDK.getInstance().lastConfiguration.path);
    }

    @Test
    public void badgeCountsPushesUntilTheMainScreenShows() {
        // The badge count is static and outlives a test, so it is set to 0 first; the JPush badge
        // starts at 2 so the final 0 shows it was cleared.
        PushMessageReceiver.Companion.setBadgeCount(0);
        JPushInterface.setBadgeNumber(RuntimeEnvironment.getApplication(), 2);
        for (int i = 0; i < 2; i++)
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushMessageReceiver.NOTIFICATION_RECEIVED)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // The two broadcasts are delivered on the main looper and are counted only once it is
        // idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, PushMessageReceiver.Companion.getBadgeCount());
        // Creating MainActivity alone resets both counts to 0; no tap is needed.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, PushMessageReceiver.Companion.getBadgeCount());
        assertEquals(0, JPushInterface.badgeNumber);
    }
}
