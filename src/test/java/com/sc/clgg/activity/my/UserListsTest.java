/*
 * Tests the account lists under Robolectric against a BackendServer started once for the class,
 * whose AccountApi keeps addresses, vehicles and intention orders per user. Each test logs a user
 * in, seeds or reads that user's list in the fake store, drives MyAddressActivity,
 * MyVehicleActivity with AddVehicleActivity, or OrderActivity through the tap and type helpers of
 * PersonalDataTest, and checks both the screen and what the server stored. setUp resets URLs and
 * prefs before each test, and tearDown settles after it.
 */
package com.sc.clgg.activity.my;

import static app.login.TestLogin.waitFor;
import static com.sc.clgg.activity.my.PersonalDataTest.next;
import static com.sc.clgg.activity.my.PersonalDataTest.tap;
import static com.sc.clgg.activity.my.PersonalDataTest.text;
import static com.sc.clgg.activity.my.PersonalDataTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sc.clgg.R;
import com.sc.clgg.activity.WebActivity;
import com.sc.clgg.bean.AddrModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.config2.EnvConfig;
import app.login.TestLogin;
import server.AccountApi;
import server.BackendServer;

/** Delivery addresses, my vehicles and adding one, mall intention orders. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {
    static {
        // Runs once when the class loads, so the server is up before any test builds an activity
        // that sends a request.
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

    /**
     * Returns the user's list in one of the fake server's maps, creating an empty one first, so a
     * test can seed it before a screen loads and read it after a save.
     */
    private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> all, String user) {
        return all.computeIfAbsent(user, k -> new java.util.ArrayList<>());
    }

    /**
     * Opens the address screen in add mode, takes the region picker's first choice, types a street
     * line and the given contact and phone, then taps save. It does not wait, so the caller checks
     * the toast or waits for the activity to finish.
     */
    private static MyAddressActivity newAddress(String contact, String phone) {
        MyAddressActivity a = Robolectric.buildActivity(MyAddressActivity.class,
                new Intent().putExtra("isAddAddress", true)).setup().get();
        tap(a, R.id.tvProCitArea);
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        type(a, R.id.etSpecificAddr, "建国路88号");
        type(a, R.id.etContact, contact);
        type(a, R.id.etPhone, phone);
        tap(a, R.id.tvSave);
        return a;
    }

    @Test
    public void addressesAreCreatedEditedAndDeleted() throws InterruptedException {
        String user = TestLogin.logIn("13800000041");
        newAddress("王五", "123");
        // A three-digit phone is refused with a toast and the screen stays open.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        MyAddressActivity first = newAddress("王五", "13900000001");
        waitFor(first::isFinishing);
        // The default region is stored with area 东城区.
        assertEquals("东城区", list(AccountApi.addresses, user).get(0).get("area"));
        waitFor(newAddress("赵六", "13900000002")::isFinishing);
        assertEquals(2, list(AccountApi.addresses, user).size());

        list(AccountApi.addresses, user).get(0).put("addr", "建国路88号 A座-1");
        // The bean is built from the server's map through a JSON round trip, so the changed street
        // line is what the edit screen shows.
        AddrModel.AddrBean bean = new Gson().fromJson(new Gson().toJson(list(AccountApi.addresses, user).get(0)), AddrModel.AddrBean.class);
        MyAddressActivity edit = Robolectric.buildActivity(MyAddressActivity.class, new Intent().putExtra("info", bean)).setup().get();
        assertEquals("北京市东城区", text(edit, R.id.tvProCitArea));
        assertEquals("建国路88号 A座-1", text(edit, R.id.etSpecificAddr));
        type(edit, R.id.etContact, "王五一");
        tap(edit, R.id.tvSave);
        waitFor(edit::isFinishing);
        assertEquals("王五一", list(AccountApi.addresses, user).get(0).get("contacts"));

        // The same bean opens the screen again, and tv_opt deletes that address.
        MyAddressActivity delete = Robolectric.buildActivity(MyAddressActivity.class, new Intent().putExtra("info", bean)).setup().get();
        tap(delete, R.id.tv_opt);
        waitFor(delete::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // With the first address gone, 赵六's moves to index 0.
        assertEquals("赵六", list(AccountApi.addresses, user).get(0).get("contacts"));
    }

    @Test
    public void vehiclesAreListedAndOneIsAdded() throws InterruptedException {
        String user = TestLogin.logIn("13800000042");
        // Seeded before the screen is built, so its first load returns these two vehicles.
        list(AccountApi.vehicles, user).add(Map.of("carNumber", "川A12345", "vinNumber", "LGAX2A123K1000001"));
        list(AccountApi.vehicles, user).add(Map.of("carNumber", "川B54321", "vinNumber", "LGAX2A123K1000002"));
        ActivityController<MyVehicleActivity> c = Robolectric.buildActivity(MyVehicleActivity.class).setup();
        RecyclerView rv = c.get().findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        tap(c.get(), R.id.tv_add_vehicle);
        AddVehicleActivity add = next(c.get(), AddVehicleActivity.class);
        tap(add, R.id.tv_add);
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        // Plate and VIN are typed in lower case to see how they are stored.
        type(add, R.id.et_car_no, "川c88888");
        type(add, R.id.et_car_vin, "lgax2a123k1000003");
        tap(add, R.id.tv_add);
        waitFor(add::isFinishing);
        // Pausing and resuming makes the screen fetch the list again, now with three vehicles.
        c.pause().resume();
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // The new plate is stored upper-cased as 川C88888.
        assertEquals("川C88888", list(AccountApi.vehicles, user).get(2).get("carNumber"));
    }

    @Test
    public void intentionOrdersAreListedAndOneOpensInTheMall() throws InterruptedException {
        String user = TestLogin.logIn("13800000043");
        list(AccountApi.orders, user).add(Map.of("id", "7", "intentionNo", "YX001", "configName", "牵引车 6x4", "vehicleType", "牵引车", "intentionStatus", "0"));
        list(AccountApi.orders, user).add(Map.of("id", "8", "intentionNo", "YX002", "configName", "载货车 4x2", "vehicleType", "载货车", "intentionStatus", "3"));
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        RecyclerView rv = orders.findViewById(R.id.recycleView);
        // Rows are read by child position, so both must be laid out first.
        waitFor(() -> rv.getChildCount() == 2);
        // The second order, with intentionStatus 3, shows 已下单.
        assertEquals("已下单", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_item_order_status)).getText().toString());
        rv.getChildAt(1).performClick();
        Intent web = shadowOf(orders).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The order link is the mall's confirmOrder page, with the order id passed apart in
        // common_field_2.
        assertEquals(EnvConfig.MALL_V1_URL + "confirmOrder", web.getStringExtra("url"));
        assertEquals("8", web.getStringExtra("common_field_2"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // WebActivity appends that id as the id query parameter, here ?id=8.
        assertEquals(EnvConfig.MALL_V1_URL + "confirmOrder?id=8", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // Row 0 opens the first order, id 7.
        rv.getChildAt(0).performClick();
        page = Robolectric.buildActivity(WebActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        assertEquals(EnvConfig.MALL_V1_URL + "confirmOrder?id=7", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
