/*
 * Drives ETC after-sales screens against the fake EtcApi store, seeding per-user data first and
 * reading it back after the screens act. One test confirms a product conversion and finds it in
 * the history list; one pages through service records while the record route is made to fail at
 * the first load, at a load-more and at a refresh; one confirms a cancellation in progress and
 * opens the detail of another.
 */
package com.sc.clgg.activity.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.sc.clgg.R;
import com.sc.clgg.activity.etc.logout.LogoutProDetailActivity;
import com.sc.clgg.activity.etc.logout.LogoutProcessActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.login.TestLogin;
import server.BackendServer;
import server.EtcApi;

/** Product conversion, cancellation progress, service records. */
@RunWith(RobolectricTestRunner.class)
public class AfterSalesTest extends EtcFlow {
    @Test
    public void productConversionIsConfirmedAndListedInTheHistory() {
        String user = TestLogin.logIn("13900000039");
        // The fake server holds upgrade status 1 for this user before the offer screen asks for
        // it.
        EtcApi.upgradeStatus.put(user, 1);
        ChangeProActivity offer = launch(ChangeProActivity.class, new Intent().putExtra("canChangeProType", true));
        offer.findViewById(R.id.btConfirmUpdate).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("产品转换申请已提交", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_operation_result)).getText().toString());
        // After the confirmation, a delay request ends in the toast that no conversion is pending.
        offer.findViewById(R.id.btDelayUpdate).performClick();
        await(() -> "no product conversion pending".equals(ShadowToast.getTextOfLatestToast()));

        // Opened without the canChangeProType extra, the same activity shows the history list.
        ChangeProActivity history = launch(ChangeProActivity.class, new Intent());
        await(() -> listTexts(history, R.id.recyViewHistory).size() > 0);
        // The confirmation left exactly one entry in this user's upgrade log on the server.
        assertEquals(1, EtcApi.upgradeLog.get(user).size());
    }

    /**
     * Swaps the service record route for one that throws, so every records request fails until
     * EtcApi.register puts the normal routes back.
     */
    private static void serviceRecordsDown() {
        BackendServer.get().route("clgg/icbc/etc/after/getServiceRecord", r -> {
            throw new IllegalStateException("down");
        });
    }

    @Test
    public void serviceRecordsLoadPageByPage() {
        String user = TestLogin.logIn("13900000041");
        List<Map<String, Object>> records = EtcApi.serviceRecords.computeIfAbsent(user, k -> new java.util.ArrayList<>());
        // Twelve records SO1 to SO12; the plates repeat because i % 10 wraps, so i = 10 gives
        // 陕A10000 and i = 11 gives 陕A10001 again.
        for (int i = 1; i <= 12; i++) records.add(EtcApi.record("SO" + i, "陕A1000" + (i % 10)));
        // a server error leaves no body: after a failed first load, a pull up is ended as a failed load-more
        serviceRecordsDown();
        try {
            ServiceRecordActivity failed = launch(ServiceRecordActivity.class, new Intent());
            SmartRefreshLayout layout = failed.findViewById(R.id.refreshRecLayout);
            await(() -> failed.getString(R.string.network_anomaly).equals(ShadowToast.getTextOfLatestToast()));
            layout.autoLoadMore();
            // The test needs the load-more to stop loading rather than hang after a failed first
            // load.
            await(() -> !layout.isLoading());
        } finally {
            EtcApi.register(BackendServer.get());
        }

        ServiceRecordActivity screen = launch(ServiceRecordActivity.class, new Intent());
        // The first page holds ten records, so SO10 is listed and SO11 is not.
        await(() -> listTexts(screen, R.id.recyServRecord).contains("服务单号:  SO10"));
        assertTrue(!listTexts(screen, R.id.recyServRecord).contains("服务单号:  SO11"));
        SmartRefreshLayout layout = screen.findViewById(R.id.refreshRecLayout);
        // a failed load-more is asked for again by the next one
        serviceRecordsDown();
        // This load-more fails; the one after it, with routes restored, still has to bring the
        // rest up to SO12.
        layout.autoLoadMore();
        await(() -> !layout.isLoading());
        EtcApi.register(BackendServer.get());
        layout.autoLoadMore();
        await(() -> listTexts(screen, R.id.recyServRecord).contains("服务单号:  SO12"));

        // a failed refresh is ended as failed, and the rows stay
        serviceRecordsDown();
        try {
            layout.autoRefresh();
            await(() -> !layout.isRefreshing());
            assertEquals(screen.getString(R.string.network_anomaly), ShadowToast.getTextOfLatestToast());
            // The failed refresh keeps the rows already listed.
            assertTrue(listTexts(screen, R.id.recyServRecord).contains("服务单号:  SO12"));
        } finally {
            EtcApi.register(BackendServer.get());
        }
    }

    @Test
    public void cancellationInProgressIsConfirmedAndShowsItsDetail() {
        String user = TestLogin.logIn("13900000040");
        // The first cancellation has status "0" and the second "1".
        EtcApi.cancellations.computeIfAbsent(user, k -> new java.util.ArrayList<>()).add(EtcApi.cancellation(7, "陕A40001", "61010000001", "0"));
        EtcApi.cancellations.get(user).add(EtcApi.cancellation(8, "陕A40002", "61010000002", "1"));
        LogoutProcessActivity progress = launch(LogoutProcessActivity.class, new Intent());
        await(() -> listTexts(progress, R.id.ry_logout_process).contains("注销中"));
        row(progress, R.id.ry_logout_process, 0).findViewById(R.id.tv_pro_logout).performClick();
        // Confirming on row 0 moves the first cancellation to status "1" on the server, and the
        // list reloads with its plate.
        await(() -> "1".equals(EtcApi.cancellations.get(user).get(0).get("status")) && listTexts(progress, R.id.ry_logout_process).contains("车牌:  陕A40001"));
        row(progress, R.id.ry_logout_process, 1).findViewById(R.id.tv_pro_detail).performClick();
        LogoutProDetailActivity detail = follow(progress, LogoutProDetailActivity.class);
        // The detail opened from row 1 shows the same in-progress status text the list shows.
        await(() -> ((TextView) detail.findViewById(R.id.tv_detail_status)).getText().toString().equals("注销中"));
    }
}
