/*
 * Checks that a logged-in user's card-replacement order opens the OBU hub with that order's data.
 * The server is started once per class, and each test starts and ends with fresh preferences so a
 * login never carries into another test. An exchange order is seeded for the user code returned by
 * login, and ChangeCardSignActivity lists it. The change tap shows a confirm dialog, and
 * confirming starts ObuConnectActivity with action 17 and extras taken from the order.
 */
package com.wt.sl.sdk;

import static app.login.TestLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.activity.etc.ChangeCardSignActivity;
import com.wt.sl.sdk.activity.ObuConnectActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.login.ClickUtils;

import app.login.TestLogin;
import server.BackendServer;
import server.TransmitApi;

/** A replacement order of the logged-in user, its time check, then the OBU hub for the new card (action 17). */
@RunWith(RobolectricTestRunner.class)
public class ReplacementTest {

    @BeforeClass
    public static void startServer() {
        // before the application: App builds the base URLs from the server's address
        BackendServer.start();
    }

    @After
    public void logOut() {
        // the login of this test stays out of the next test's preferences
        TestLogin.freshPrefs();
    }

    @Test
    public void cardReplacementOpensTheHub() throws Exception {
        TestLogin.freshPrefs();
        String userCode = TestLogin.logIn("13800000005");
        // serviceOrderNo is a number here but must arrive as the string "77". vehicleColor is the
        // string '1' but must arrive as the int plate_color 1.
        TransmitApi.addExchange(userCode, "{serviceOrderNo:77,status:'0',name:'李四',ecardNo:'51010123456789012345',obuNo:'6101000000000001',"
                + "vehiclePlate:'川B54321',vehicleColor:'1',tradeNo:''}");
        ChangeCardSignActivity list = Robolectric.buildActivity(ChangeCardSignActivity.class).setup().get();
        RecyclerView rows = list.findViewById(com.sc.clgg.R.id.recyServOrder);
        waitFor(() -> rows.getChildCount() == 1);

        // the tap guard keeps the time of an earlier test's tap
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        // The guard's stored time was reset to 0, so two seconds on the clock make this tap count
        // as a fresh click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        rows.getChildAt(0).findViewById(com.sc.clgg.R.id.tvChangeCard).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(com.sc.clgg.R.id.tv_confirm_change).performClick();
        // Read right after the confirm tap without waiting, so the hub start must happen within
        // the click itself.
        Intent hub = shadowOf(list).getNextStartedActivity();
        assertEquals(ObuConnectActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals(17, hub.getIntExtra("ETC_ACTION_CODE_KEY", 0));
        assertEquals("77", hub.getStringExtra("exchange_order_id"));
        assertEquals("51010123456789012345", hub.getStringExtra("card_num"));
        // The default -1 tells a missing extra apart from plate color 0.
        assertEquals(1, hub.getIntExtra("plate_color", -1));
    }
}
