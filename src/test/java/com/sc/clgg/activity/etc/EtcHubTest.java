/*
 * Covers the ETC hub's tiles and the card cancellation path. The first test gives the user
 * upgradeStatus 1, then checks that tile 1 opens a web page whose url carries a user id beginning
 * with "L" and that tile 0 opens a sheet whose row 3 is product conversion, which starts
 * ChangeProActivity allowed to change product type. The second test seeds two cancellable cards,
 * picks the second, and goes through the order and caution screens, where the confirm button
 * unlocks only after a long wait. It then checks that the cancellation is recorded under the
 * chosen plate and that one card is left.
 */
package com.sc.clgg.activity.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sc.clgg.R;
import com.sc.clgg.activity.WebActivity;
import com.sc.clgg.activity.etc.logout.LogoutCautionActivity;
import com.sc.clgg.activity.etc.logout.SelectCardActivity;
import com.sc.clgg.activity.etc.logout.ServiceOrderActivity;
import com.sc.clgg.activity.etc.logout.SubmitLogoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.login.TestLogin;
import server.EtcApi;

/** The ETC hub's tiles with the stand-in's state; a card cancelled from the choice of card to the submission. */
@RunWith(RobolectricTestRunner.class)
public class EtcHubTest extends EtcFlow {
    @Test
    public void tilesOpenTheLoanPageAndTheProductSheetWithConversion() {
        String user = TestLogin.logIn("13900000034");
        EtcApi.upgradeStatus.put(user, 1);
        EtcActivity hub = launch(EtcActivity.class, new Intent());
        // Waits for the tile text "车牌占用查询" (plate occupancy lookup) so the list is fully loaded
        // before rows are taken.
        await(() -> listTexts(hub, R.id.recyclerView).contains("车牌占用查询"));
        later();
        row(hub, R.id.recyclerView, 1).findViewById(R.id.tv_name).performClick();
        // Peeking leaves the request in place, so follow() can still take it.
        await(() -> shadowOf(hub).peekNextStartedActivity() != null);
        WebActivity loan = follow(hub, WebActivity.class);
        assertTrue(loan.getIntent().getStringExtra("url").contains("userId=L"));

        // The tile tap below follows the earlier one closely, so the clock is moved on for the tap
        // guard.
        later();
        row(hub, R.id.recyclerView, 0).findViewById(R.id.tv_name).performClick();
        // The sheet is a dialog, so its decor view is given to row() as the root in place of an
        // activity.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("产品转换", ((TextView) row(sheet, R.id.recyclerView3QinNew, 3).findViewById(R.id.tv_name)).getText().toString());
        row(sheet, R.id.recyclerView3QinNew, 3).findViewById(R.id.tv_name).performClick();
        ChangeProActivity conversion = follow(hub, ChangeProActivity.class);
        assertTrue(conversion.getIntent().getBooleanExtra("canChangeProType", false));
    }

    @Test
    public void cardIsCancelledFromTheChoiceOfCardToTheSubmission() {
        String user = TestLogin.logIn("13900000040");
        EtcApi.cards.put(user, new ArrayList<>());
        EtcApi.cards.get(user).add(EtcApi.cancellation(0, "陕A40003", "61010000003", null));
        EtcApi.cards.get(user).add(EtcApi.cancellation(0, "陕A40004", "61010000004", null));
        SelectCardActivity select = launch(SelectCardActivity.class, new Intent());
        await(() -> listTexts(select, R.id.ry_etc_list).contains("车牌:  陕A40004"));
        row(select, R.id.ry_etc_list, 1).performClick();
        select.findViewById(R.id.tv_btn_next).performClick();

        ServiceOrderActivity order = follow(select, ServiceOrderActivity.class);
        assertEquals("61010000004", ((TextView) order.findViewById(R.id.logout_etc_num)).getText().toString());
        order.findViewById(R.id.tv_next_order).performClick();
        LogoutCautionActivity caution = follow(order, LogoutCautionActivity.class);
        // The caution screen starts with its confirm button disabled.
        assertTrue(!caution.findViewById(R.id.tv_know_that).isEnabled());
        // Runs 31 s of main-looper time, after which the button accepts the click below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        caution.findViewById(R.id.tv_know_that).performClick();

        SubmitLogoutActivity submit = follow(caution, SubmitLogoutActivity.class);
        await(() -> submit.findViewById(R.id.layout_submit_sussess).getVisibility() == View.VISIBLE);
        assertEquals("陕A40004", EtcApi.cancellations.get(user).get(0).get("vehiclePlate"));
        // Two cards were seeded, so exactly one remains after the cancellation.
        assertEquals(1, EtcApi.cards.get(user).size());
    }
}
