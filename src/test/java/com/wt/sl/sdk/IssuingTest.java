/*
 * Exercises the sdk module's ETC issuing path from the self-service check through the order list
 * to the OBU hub and card issue. The backend server is started once per class, and each test seeds
 * its orders in TransmitApi. selfCheck fills the check screen and taps it; the result is either a
 * refusal dialog or a started HandlerOrderActivity, whose rows and dialogs the tests drive by
 * tapping views. dialogView, dialogText and operator read the latest showing dialog or a row's
 * action label. They and the hub helpers are static so other tests in the package reuse them. Each
 * Bluetooth test starts an ObuRadio for a QF or JY device, which tearDown stops.
 */
package com.wt.sl.sdk;

import static com.sc.clgg.AppTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.activity.etc.SelfPublishActivity;
import com.sc.clgg.widget.LicensePlateView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.wt.sl.sdk.activity.ObuConnectActivity;
import com.wt.sl.sdk.activity.card.RenlaRoActivity;
import com.wt.sl.sdk.activity.order.HandlerOrderActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.base.reader.CardReaderManager;
import app.login.ClickUtils;

import device.standin.ObuDevice;
import device.standin.ObuRadio;
import server.BackendServer;
import server.TransmitApi;

/** Self-service check of plate, name and phone (refused: the reason), the order list, its filter and pages, a failed order's reason, audit, the card issue over Bluetooth, then its failure report and push. */
@RunWith(RobolectricTestRunner.class)
public class IssuingTest {
    /**
     * The radio the current test started, if any. It is kept in a field so tearDown can stop it
     * even when an assertion fails midway.
     */
    private ObuRadio radio;

    @BeforeClass
    public static void startServer() {
        // before the application: App builds the base URLs from the server's address
        BackendServer.start();
    }

    @After
    public void tearDown() {
        if (radio != null) radio.stop();
    }

    /**
     * getChildAt counts only laid-out rows, so i must be below rows.getChildCount().
     */
    static String operator(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_home_order_operator)).getText().toString();
    }

    static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was ever shown and when the latest one was dismissed.
        // Callers polling for a view therefore keep waiting until a new dialog is showing.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }

    static boolean dialogText(String text) {
        View content = dialogView(R.id.tv_dialog_content);
        // Requires an exact match of the content text. A missing content view gives false rather
        // than an exception, so this can be polled with await.
        return content != null && text.equals(((TextView) content).getText().toString());
    }

    /** The permissions the hubs (sdk and sdkep) ask for: Bluetooth, location, and files for the JY service's logs. */
    public static void grantHubPermissions() {
        // Granting on the shadow application makes the hubs' permission checks pass without a
        // runtime prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A hub (sdk or sdkep, one layout) with the JY choice connects to the JY OBU and goes on to the card read, which the JY service stops at the blank card command. */
    public static void connectJy(Activity hub) {
        grantHubPermissions();
        // The JY option must be selected before the connect tap, which picks the link type used to
        // connect.
        hub.findViewById(R.id.rb_obu_connect_obu_jy).performClick();
        hub.findViewById(R.id.btn_connect).performClick();
        // This toast marks the end of the JY read. The following assert shows the channel stayed
        // connected after the read failed.
        await(() -> "读卡失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(CardReaderManager.getInstance().getChannel().isConnected());
    }

    /** Fills in plate, name and phone on the self-service screen and taps its check. */
    private static SelfPublishActivity selfCheck(String plate, String name, String phone) {
        SelfPublishActivity self = Robolectric.buildActivity(SelfPublishActivity.class).setup().get();
        ((LicensePlateView) self.findViewById(com.sc.clgg.R.id.pubPlateView)).getPlateTextView().setText(plate);
        ((EditText) self.findViewById(com.sc.clgg.R.id.etApplyName)).setText(name);
        ((EditText) self.findViewById(com.sc.clgg.R.id.etApplyPhone)).setText(phone);
        // the tap guard keeps the time of an earlier test's tap
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        // The guard's stored time was reset to 0, so moving the clock two seconds on makes this
        // tap count as a fresh click rather than a repeat.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The check answers asynchronously. Callers await either a showing dialog or a started
        // activity.
        self.findViewById(com.sc.clgg.R.id.tv_to_publish).performClick();
        return self;
    }

    @Test
    public void refusedSelfCheckShowsTheReason() {
        // The seeded order has name 李四, while the check enters 王五 with the same plate and phone.
        // That mismatch is why the refusal reason appears.
        TransmitApi.addOrder("{orderId:'O3',vehiclePlate:'川A22222',vehicleColor:0,vehicleType:1,userName:'李四',tel:'13800000005'}");
        SelfPublishActivity self = selfCheck("川A22222", "王五", "13800000005");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("车牌号与申请人信息不一致", ((TextView) dialogView(com.sc.clgg.R.id.tv_current_state)).getText().toString());
        // The clock is moved on again before the confirm tap, as it was before the check tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        dialogView(com.sc.clgg.R.id.tv_confirm).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Confirming only dismisses the dialog. No activity is started, so a refused check never
        // opens the order list.
        assertNull(shadowOf(self).getNextStartedActivity());
    }

    @Test
    public void orderListLoadsTheNextPage() {
        // Eleven orders for one person. The first load shows 10 rows, and only autoLoadMore brings
        // in the 11th.
        for (int k = 0; k < 11; k++)
            TransmitApi.addOrder("{orderId:'P" + k + "',vehiclePlate:'川A33333',vehicleColor:0,vehicleType:1,userName:'赵六',tel:'13800000006'}");
        SelfPublishActivity self = selfCheck("川A33333", "赵六", "13800000006");
        await(() -> shadowOf(self).peekNextStartedActivity() != null);
        HandlerOrderActivity list = Robolectric.buildActivity(HandlerOrderActivity.class, shadowOf(self).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.swipe_refresh_target);
        // The adapter count is compared, not the child count, because a RecyclerView lays out only
        // visible rows.
        await(() -> rows.getAdapter().getItemCount() == 10);
        ((SmartRefreshLayout) list.findViewById(R.id.swipe_refresh_holder)).autoLoadMore();
        await(() -> rows.getAdapter().getItemCount() == 11);
    }

    @Test
    public void orderListAuditAndCardIssue() {
        // The shared tail closes the JSON object. Each order is an id, plus a state and reason for
        // O2, followed by the same vehicle and person.
        String person = ",vehiclePlate:'川A12345',vehicleColor:0,vehicleType:1,userType:0,userName:'张三',tel:'13800000003',userIdType:0,userIdNum:'510100199001011234'}";
        TransmitApi.addOrder("{orderId:'O1'" + person);
        TransmitApi.addOrder("{orderId:'O2',state:5,description:'卡片损坏'" + person);
        // self-service: plate, name and phone of the order open its list
        SelfPublishActivity self = selfCheck("川A12345", "张三", "13800000003");
        await(() -> shadowOf(self).peekNextStartedActivity() != null);
        Intent intent = shadowOf(self).getNextStartedActivity();
        HandlerOrderActivity list = Robolectric.buildActivity(HandlerOrderActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.swipe_refresh_target);
        // Both orders of this plate are listed. The first row is later treated as O1, since the
        // audit check reads O1's state.
        await(() -> rows.getChildCount() == 2);

        // the filter for failed orders leaves the failed one, which shows its reason; reset lists both again
        list.findViewById(R.id.btn_title_right).performClick();
        // The filter dialog's failed-status option is reached through the activity's filterDialog
        // field, then confirmed through the dialog's OK view.
        list.filterDialog.statusPubFail.performClick();
        dialogView(R.id.btn_order_filter_ok).performClick();
        await(() -> rows.getChildCount() == 1);
        // Only O2, with state 5 and a description, is left. Its action label offers the reason.
        assertEquals("查看原因", operator(rows, 0));
        rows.getChildAt(0).findViewById(R.id.tv_home_order_operator).performClick();
        await(() -> dialogView(R.id.info_order_fail_reason) != null);
        assertEquals("卡片损坏", ((TextView) dialogView(R.id.info_order_fail_reason)).getText().toString());
        dialogView(R.id.info_order_fail_ok).performClick();
        list.findViewById(R.id.btn_title_right).performClick();
        // Reset clears the filter, and the await below shows both orders return.
        dialogView(R.id.btn_order_filter_reset).performClick();
        await(() -> rows.getChildCount() == 2);

        // audit, the list reloads, then the card is issued through the OBU hub
        rows.getChildAt(0).findViewById(R.id.tv_home_order_operator).performClick();
        // The audit tap sets O1 to state 1 on the server. The await also waits until the reloaded
        // first row offers "发行卡片", so the next tap hits the issue action instead of the audit.
        await(() -> TransmitApi.orders.get("O1").get("state").getAsInt() == 1 && rows.getChildCount() == 2 && operator(rows, 0).equals("发行卡片"));
        rows.getChildAt(0).findViewById(R.id.tv_home_order_operator).performClick();
        Intent hub = shadowOf(list).getNextStartedActivity();
        assertEquals(ObuConnectActivity.class.getName(), hub.getComponent().getClassName());
        // The list hands the hub action code 8 for card issue. The hub later passes the order on
        // as ORDER_ID_KEY.
        assertEquals(8, hub.getIntExtra("ETC_ACTION_CODE_KEY", 0));

        grantHubPermissions();
        ObuConnectActivity connect = Robolectric.buildActivity(ObuConnectActivity.class, hub).setup().get();
        // The radio starts before the connect tap so the hub can find the QF device when it
        // connects.
        radio = ObuRadio.start(connect, new ObuDevice("QF-OBU-01", "12:34:56:78:9A:BC", ObuDevice.Link.QF));
        connect.findViewById(R.id.rb_obu_connect_obu_qf).performClick();
        connect.findViewById(R.id.btn_connect).performClick();
        // After a successful connect the hub starts the card screen for O1. The test builds that
        // screen from the started intent.
        await(() -> shadowOf(connect).peekNextStartedActivity() != null);
        Intent card = shadowOf(connect).getNextStartedActivity();
        assertEquals(RenlaRoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("O1", card.getStringExtra("ORDER_ID_KEY"));

        // the card cannot be written (blank card commands): the failure is reported (8002), then pushed (8006)
        RenlaRoActivity issue = Robolectric.buildActivity(RenlaRoActivity.class, card).setup().get();
        // The failure button opens a dialog with a reason field and an OK button.
        issue.findViewById(R.id.btn_card_publish_fail).performClick();
        ((EditText) dialogView(R.id.edit_card_publish_fail)).setText("卡片无法写入");
        dialogView(R.id.btn_card_publish_fail_ok).performClick();
        await(() -> dialogText("发卡失败上报成功，是否推送发卡失败结果？"));
        // After the report, the server has O1 in state 5 even before the push is confirmed.
        assertEquals(5, TransmitApi.orders.get("O1").get("state").getAsInt());
        dialogView(R.id.btn_dialog_sure).performClick();
        await(() -> dialogText("卡片发行失败推送成功"));
    }

    @Test
    public void jyObuConnectsInTheHub() {
        ObuConnectActivity connect = Robolectric.buildActivity(ObuConnectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ObuConnectActivity.class).putExtra("ETC_ACTION_CODE_KEY", 8)).setup().get();
        radio = ObuRadio.start(connect, new ObuDevice("JY-OBU-02", "12:34:56:78:9A:BD", ObuDevice.Link.JY));
        connectJy(connect);
    }
}
