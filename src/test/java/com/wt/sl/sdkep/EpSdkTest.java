/*
 * Plays a host app that drives the enterprise SDK end to end against BackendServer and EpApi:
 * init, login, the order list with its filter and single page, a session that expires and is
 * renewed, a review with its fee type and the hand-off to card issuing over a Bluetooth OBU, and a
 * rejection with a reason. setUp seeds one order, UO1, for user U100 and a plain host activity,
 * and loginAndOpenList, shared by the list tests, returns the intent the SDK started. The helpers
 * poll and drain the main looper because replies arrive asynchronously and are handled there.
 */
package com.wt.sl.sdkep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.wt.sl.sdk.IssuingTest;
import com.wt.sl.sdk.R;
import com.wt.sl.sdkep.activity.card.EpRenlaRoActivity;
import com.wt.sl.sdkep.activity.connect.EpObuConnectActivity;
import com.wt.sl.sdkep.activity.order.EpHandleOrdersActivity;
import com.wt.sl.sdkep.activity.review.EpReviewActivity;
import com.wt.sl.sdkep.dialog.EpOrderFilterDialog;
import com.wt.sl.sdkep.util.EpActionEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import device.standin.ObuDevice;
import device.standin.ObuRadio;
import server.BackendServer;
import server.EpApi;

/** A host app inits the enterprise SDK, logs in and opens the order list (filtered, one page); an order is reviewed (or rejected with a reason), its card read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpSdkTest {

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round (about five
     * seconds in all), then fails through assertTrue if the condition still does not hold.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The message of the latest dialog, "" for a dialog without one (loading). */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields null, and so "", when no dialog was shown, when the latest one is dismissed, or
        // when it lacks the content view, as a loading dialog does.
        TextView content = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_dialog_content);
        return content == null ? "" : content.getText().toString();
    }

    static void tap(Dialog dialog, int id) {
        // Idling the looper after the click runs whatever the click posted, such as a dismissal or
        // the start of a request.
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Activity host;
    /**
     * Set only by the tests that bring up an OBU radio; tearDown stops it so that it does not
     * outlive the test.
     */
    private ObuRadio radio;

    @After
    public void tearDown() {
        if (radio != null) radio.stop();
    }
    @Before
    public void setUp() {
        BackendServer.start();
        // Clears the static SDK config, which holds the token read through getIns, so no session
        // carries over from an earlier test.
        EpConfig.ins = null;
        EpApi.orders.clear();
        EpApi.users.put("U100", "13800000001");
        // UO1 carries no orderStatus and is offered for review; the review test expects its 8 m
        // length and 18 t mass with two axles to give fee type 12.
        EpApi.addOrder("{unifiedOrderId:'UO1',orderType:10,carId:'C1',companyId:'E1',plateNumber:'川A12345',vehiclePlateColor:'1',"
                + "vehicleLength:8000,vehicleTotalMass:18000,vehicleApprovedCount:2,"
                + "companyInfo:{companyName:'蜀通物流',agentName:'王五',agentPhoneNumber:'13900000002',certificateType:'1'}}");
        // A bare Activity plays the host, and the tests read the intents it starts through its
        // shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        EpSDK.init(false);
    }

    /** The host's part (README): login, then the order list; without login the list is refused. */
    static Intent loginAndOpenList(Activity host) throws InterruptedException {
        // A one-element array lets the lambdas and the callback write a result back.
        String[] result = new String[1];
        EpSDK.startOrderListAc(host, msg -> result[0] = msg);
        // Before login, startOrderListAc refuses by passing a message to the callback.
        assertNotNull(result[0]);
        EpSDK.login("U100", new EpSDK.AllIF.LoginCallBack() {
            public void onLoginOk() { result[0] = "ok"; }
            public void onLoginFail(int code, String msg) { result[0] = msg; }
        });
        waitFor(() -> "ok".equals(result[0]));
        // After login the same call starts the list instead, which shows as the host's next
        // started activity.
        EpSDK.startOrderListAc(host, msg -> result[0] = msg);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(EpHandleOrdersActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void orderListReviewAndExpiredSession() throws Exception {
        ActivityController<EpHandleOrdersActivity> list = Robolectric.buildActivity(EpHandleOrdersActivity.class, loginAndOpenList(host)).setup();
        RecyclerView rows = list.get().findViewById(R.id.swipe_refresh_target);
        // Only UO1 is served, so the list has one row.
        waitFor(() -> rows.getChildCount() == 1);
        TextView action = rows.getChildAt(0).findViewById(R.id.tv_home_order_operator);
        assertEquals("去审核", action.getText().toString());

        // the filter: orders to activate leaves none, reset lists all again; a start date alone is refused
        list.get().findViewById(R.id.btn_title_right).performClick();
        EpOrderFilterDialog filter = list.get().filterDialog;
        filter.tv_order_filter_status_no_active.performClick();
        // The status for orders still to be activated matches nothing, because UO1 is awaiting
        // review.
        tap(filter, R.id.btn_order_filter_ok);
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
        list.get().findViewById(R.id.btn_title_right).performClick();
        tap(filter, R.id.btn_order_filter_reset);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        list.get().findViewById(R.id.btn_title_right).performClick();
        filter.startTime_lay.performClick();
        // Confirming the date picker fills the start date as eight digits.
        tap(ShadowDialog.getLatestDialog(), R.id.btn_confirm);
        assertTrue(filter.startTime_tv.getText().toString().matches("\\d{8}"));
        tap(filter, R.id.btn_order_filter_ok);
        // With no end date, OK is refused with a toast and the dialog stays open, so it is
        // dismissed by hand.
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        assertTrue(filter.isShowing());
        filter.dismiss();
        // one page only: loading more is refused
        ((SmartRefreshLayout) list.get().findViewById(R.id.swipe_refresh_holder)).autoLoadMore();
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

        // the session expires: the list asks to log in again and reloads
        EpApi.tokens.clear();
        // Clearing the server's tokens invalidates the held session, and this stop–restart cycle
        // triggers the reload that runs into it.
        list.pause().stop().restart().start().resume();
        waitFor(() -> !dialogText().isEmpty());
        tap(ShadowDialog.getLatestDialog(), R.id.btn_dialog_sure);
        // Confirming logs in again, which leaves the server with one token, after which the list
        // shows UO1 anew.
        waitFor(() -> EpApi.tokens.size() == 1 && rows.getChildCount() == 1);

        // review: a two-axle truck, 8 m, 18 t -> fee type 12
        action.performClick();
        Intent review = shadowOf(list.get()).getNextStartedActivity();
        EpReviewActivity reviewAc = Robolectric.buildActivity(EpReviewActivity.class, review).setup().get();
        ((Spinner) reviewAc.findViewById(R.id.spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((EditText) reviewAc.findViewById(R.id.edi_axle_count)).setText("2");
        reviewAc.findViewById(R.id.btn_review_pass).performClick();
        // Passing first asks for confirmation, showing the resulting vehicle class before anything
        // is sent.
        waitFor(() -> dialogText().contains("二型货车"));
        tap(ShadowDialog.getLatestDialog(), R.id.btn_dialog_sure);
        // Confirming moves UO1 to status 30, and a second dialog offers card issuing; its confirm
        // starts the OBU connect screen with the pubcard action.
        waitFor(() -> EpApi.orders.get("UO1").get("orderStatus").getAsInt() == 30 && dialogText().contains("发卡"));
        tap(ShadowDialog.getLatestDialog(), R.id.btn_dialog_sure);
        Intent connect = shadowOf(reviewAc).getNextStartedActivity();
        assertEquals(EpObuConnectActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals(EpActionEnum.pubcard.getValue(), connect.getIntExtra("action", 0));
        assertEquals(12, EpApi.orders.get("UO1").get("feeType").getAsInt());

        // the card step: the OBU (with the card in it) is connected over Bluetooth and the card read
        IssuingTest.grantHubPermissions();
        EpObuConnectActivity connectAc = Robolectric.buildActivity(EpObuConnectActivity.class, connect).setup().get();
        // A QF-link OBU is brought up for the screen to find, and radio keeps it for tearDown.
        radio = ObuRadio.start(connectAc, new ObuDevice("QF-OBU-01", "12:34:56:78:9A:BC", ObuDevice.Link.QF));
        // The QF option matches the device's link before connecting.
        connectAc.findViewById(R.id.rb_obu_connect_obu_qf).performClick();
        connectAc.findViewById(R.id.btn_connect).performClick();
        // peek leaves the intent in place, so the assertion below can still take it.
        waitFor(() -> shadowOf(connectAc).peekNextStartedActivity() != null);
        assertEquals(EpRenlaRoActivity.class.getName(), shadowOf(connectAc).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithoutACallbackKeepsTheSession() throws Exception {
        // Login without a callback must still store the token, which the wait reads through
        // EpConfig.
        EpSDK.login("U100", null);
        waitFor(() -> EpConfig.getIns().getToken() != null);
        // With the session in place, a null callback is accepted and the list starts directly.
        EpSDK.startOrderListAc(host, null);
        assertEquals(EpHandleOrdersActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void jyObuConnectsInTheHub() {
        // To open, the connect screen is given only an order extra, here an empty JSON object, and
        // the pubcard action.
        EpObuConnectActivity connectAc = Robolectric.buildActivity(EpObuConnectActivity.class, new Intent(host, EpObuConnectActivity.class)
                .putExtra("order", "{}").putExtra("action", EpActionEnum.pubcard.getValue())).setup().get();
        radio = ObuRadio.start(connectAc, new ObuDevice("JY-OBU-02", "12:34:56:78:9A:BD", ObuDevice.Link.JY));
        // The JY link has its own connect flow, which is shared with IssuingTest.
        IssuingTest.connectJy(connectAc);
    }

    /** Rejects the review in its reason popup: an empty reason is refused, a given one is kept. */
    private static void reject(String reason) {
        // The popup is the first child of the latest dialog's content view.
        InputConfirmPopupView popup = (InputConfirmPopupView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        popup.getEditText().setText(reason);
        ViewGroup box = (ViewGroup) popup.getChildAt(0);
        // The last child of the popup's inner box is clicked as the confirm button, and idling
        // lets the click's work run.
        box.getChildAt(box.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rejectedReviewShowsItsReason() throws Exception {
        ActivityController<EpHandleOrdersActivity> list = Robolectric.buildActivity(EpHandleOrdersActivity.class, loginAndOpenList(host)).setup();
        RecyclerView rows = list.get().findViewById(R.id.swipe_refresh_target);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.tv_home_order_operator).performClick();
        EpReviewActivity reviewAc = Robolectric.buildActivity(EpReviewActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        reviewAc.findViewById(R.id.btn_review_reject).performClick();
        // An empty reason is refused with a toast, so reject is tapped again to open a fresh
        // popup.
        reject("");
        assertEquals("请输入拒绝原因", ShadowToast.getTextOfLatestToast());
        reviewAc.findViewById(R.id.btn_review_reject).performClick();
        reject("行驶证不清晰");
        // With a reason given, the rejection is sent and the review screen closes; the order ends
        // at status 91.
        waitFor(reviewAc::isFinishing);
        assertEquals(91, EpApi.orders.get("UO1").get("orderStatus").getAsInt());

        // back on the list, the rejected order shows its status and reason; a cancelled one the status text it is served with
        EpApi.addOrder("{unifiedOrderId:'UO2',orderType:10,orderStatus:90,plateNumber:'川A00002',companyInfo:{companyName:'蜀通物流'}}");
        list.pause().stop().restart().start().resume();
        // Reloading the list shows the rejected UO1 with a view-reason action in place of review.
        waitFor(() -> "查看原因".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_home_order_operator)).getText().toString()));
        assertEquals("审核不通过", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_home_order_status)).getText().toString());
        assertEquals("取消", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_home_order_status)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.tv_home_order_operator).performClick();
        // The reason dialog shows the text entered at rejection.
        assertEquals("行驶证不清晰", dialogText());
    }
}
