/*
 * Hosts UserFg in a bare FragmentActivity after seeding the server with the user's nickname,
 * vehicles, tickets, order counts and recommended goods. It then checks that each seeded value
 * reaches its view. The coupon label is the wait point for the loaded data; the recommendation
 * list and the order badge are polled on their own. Last, it grants the needed permissions and
 * checks that scan and share start the expected screens.
 */
package com.sc.clgg.activity.my;

import static app.login.TestLogin.waitFor;
import static com.sc.clgg.activity.my.PersonalDataTest.tap;
import static com.sc.clgg.activity.my.PersonalDataTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;
import com.sc.clgg.activity.vehicle.locate.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import app.config2.EnvConfig;
import app.login.TestLogin;
import app.login.UserPrefs;
import app.ui.fragment.UserFg;
import q.rorbin.badgeview.QBadgeView;
import server.AccountApi;
import server.AppApi;
import server.BackendServer;

/** The user tab shows profile, vehicles, order counts, coupons and points, recommendations; scan and share open. */
@RunWith(RobolectricTestRunner.class)
public class UserFgTest {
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

    @Test
    public void userTabShowsTheUsersDataAndOpensScanAndShare() throws InterruptedException {
        String user = TestLogin.logIn("13800000061");
        waitFor(() -> "13800000061".equals(new UserPrefs().getUsername()));
        AccountApi.user("13800000061").put("nickName", "老李");
        // vehicles and tickets are keyed by the value logIn returned, while orderCounts is keyed
        // by the phone number.
        AccountApi.vehicles.put(user, new ArrayList<>(java.util.List.of(Map.of("carNumber", "川A11111", "vinNumber", "V1"),
                Map.of("carNumber", "川A22222", "vinNumber", "V2"))));
        // {3, 120} shows as 3 coupons and 120 points in the labels checked below.
        AccountApi.tickets.put(user, new int[]{3, 120});
        // The first count, 2, is the one the badge on the deliver item must show.
        AccountApi.orderCounts.put("13800000061", new int[]{2, 1});
        AppApi.recommends.add(Map.of("goodsId", "G1", "goodsName", "牵引车", "type", "1", "minPrice", "30", "maxPrice", "40"));
        AppApi.recommends.add(Map.of("goodsId", "G2", "goodsName", "轮胎", "type", "2", "minPrice", "9", "maxPrice", "9"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views can be found on the host.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserFg()).commitNow();
        // The coupon label is polled as the sign that the user data has arrived; the labels read
        // after it are asserted at once.
        waitFor(() -> "优惠券（3）".equals(text(host, R.id.tv_discount_coupon)));
        assertEquals("老李", text(host, R.id.tv_login_or_name));
        assertEquals("积分（120）", text(host, R.id.tv_integral));
        assertEquals("我的车辆(2)", text(host, R.id.tv_fg_user_size));
        assertEquals(2, ((RecyclerView) host.findViewById(R.id.rv_vehicle)).getAdapter().getItemCount());
        waitFor(() -> ((RecyclerView) host.findViewById(R.id.rv_user_recommend)).getAdapter().getItemCount() == 2);
        // The badge is expected as child 1 of the deliver label's parent.
        ViewGroup deliver = (ViewGroup) host.findViewById(R.id.tv_fg_user_deliver).getParent();
        waitFor(() -> ((QBadgeView) deliver.getChildAt(1)).getBadgeNumber() == 2);

        // Camera and storage are granted first, so tapping scan starts ScanActivity for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(host, R.id.iv_fg_user_scan);
        // Scan is started for a result, so it is read from the for-result queue, not the plain
        // started-activity queue.
        Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        tap(host, R.id.iv_fg_user_share);
        Intent share = shadowOf(host).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(EnvConfig.FRONT_URL + "favorite/sharePage", share.getStringExtra("url"));
    }
}
