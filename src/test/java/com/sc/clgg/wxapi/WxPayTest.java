/*
 * Tests WeChat payment of an order against the backend's PayApi. An order is added for a logged-in
 * user, and WxPayKt.wxPayNew then starts an activity in the WeChat package carrying the backend's
 * prepay and partner ids. setUp registers an Events subscriber on the default EventBus and
 * installs a WeChat package, so the SDK finds it; tearDown unregisters the subscriber. Once the
 * order is marked paid, WXPayEntryActivity's onResp leads to a WxPayEventNew with status 1. An
 * order that is already paid instead yields an OrderRefreshEvent with code 300 and a toast.
 */
package com.sc.clgg.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.bean.OrderRefreshEvent;
import com.sc.clgg.bean.WxPayEventNew;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.login.TestLogin;
import app.net.ApiClient;
import app.net.WxPayKt;
import server.PayApi;

/** WeChat pay of an order through the backend stand-in, up to the WeChat SDK's call of the WeChat app. */
@RunWith(RobolectricTestRunner.class)
public class WxPayTest extends AppTestBase {
    /**
     * Collects every pay event posted on the default bus. Subscribers run on the posting thread,
     * which may not be the test thread, so the list is copy-on-write and await can read it while
     * another thread adds.
     */
    public static class Events {
        public final List<Object> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(WxPayEventNew e) { got.add(e); }

        @Subscribe
        public void on(OrderRefreshEvent e) { got.add(e); }
    }

    /**
     * Each test gets a new instance, so events.got starts empty and index 0 is always the first
     * event of that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Events events = new Events();

    /** Installs the WeChat app as the SDK checks it: its signing certificate (the one the SDK carries) and its pay entry. */
    public static void installWeChat(Application app) throws Exception {
        // The SDK's own class file is read as ISO-8859-1, so each byte maps to exactly one char
        // and any hex run stored in it comes through unchanged. The first run of 1000 or more
        // lowercase hex digits is taken as the signature.
        String sdkClass = new String(WXAPIFactory.class.getResourceAsStream("WXApiImplComm.class").readAllBytes(), StandardCharsets.ISO_8859_1);
        Matcher cert = Pattern.compile("[0-9a-f]{1000,}").matcher(sdkClass);
        // The result of find() is not checked. If no run matched, cert.group() throws
        // IllegalStateException and setUp fails before any test runs.
        cert.find();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(cert.group())};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayUI");
        // Registers the package with Robolectric's package manager, so the SDK's lookups of
        // com.tencent.mm see this signature and metadata.
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(events);
        installWeChat(app);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void orderIsPaidThroughWeChatAndConfirmedByTheBackend() throws Exception {
        PayApi.addOrder(TestLogin.logIn("13800000046"), "P46", "99.00");
        WxPayKt.wxPayNew(app, "P46");
        Intent[] sent = new Intent[1];
        // The start follows a network call, so the test polls. Each try moves the next started
        // activity into sent[0], and the array lets the lambda store it. Polling stops on the
        // first non-null intent.
        await(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        // The prepay id must equal the one the backend stored for P46. That shows the intent was
        // built from the backend's answer.
        assertEquals(PayApi.orders.get("P46").get("prepayId"), sent[0].getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals(PayApi.PARTNER_ID, sent[0].getStringExtra("_wxapi_payreq_partnerid"));
        // WeChat has not told the backend of a payment: the order is still unpaid
        assertEquals("N", new ApiClient().wxPayStatus("P46").execute().body().getData().getPayStatus());

        // The order is marked paid before the entry activity gets WeChat's answer, so anything it
        // asks the backend afterwards sees the paid state.
        PayApi.markPaid("P46");
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(new PayResp()); // WeChat's answer, as the SDK's handleIntent passes it on
        await(() -> !events.got.isEmpty());
        assertEquals(1, ((WxPayEventNew) events.got.get(0)).status);
    }

    @Test
    public void aPaidOrderIsNotPaidAgain() {
        PayApi.addOrder(TestLogin.logIn("13800000047"), "P47", "10.00");
        PayApi.markPaid("P47");
        WxPayKt.wxPayNew(app, "P47");
        // The only setup difference from the first test is that the order is paid before wxPayNew
        // runs. The first event posted must therefore be the refresh event.
        await(() -> !events.got.isEmpty());
        assertEquals(300, ((OrderRefreshEvent) events.got.get(0)).code);
        assertEquals("订单已支付", ShadowToast.getTextOfLatestToast());
    }
}
