/*
 * Drives the fuel statistics screen and its per-vehicle detail against the vehicle routes, filled
 * by fleet and day. Each test seeds records, starts a screen with start, waits with awaitShown
 * because the chart set-up can throw after the figures are set, and reads rows that row has laid
 * out. One test wraps the oilsteams route so that this month's reply is held until another month
 * has been picked, and it restores the routes in its finally block.
 */
package com.sc.clgg.activity.vehicle.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.view.TimePickerView;
import com.sc.clgg.R;
import com.sc.clgg.activity.vehicle.VehicleTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.login.TestLogin;
import app.util.NumberFormatUtils;
import server.BackendServer;
import server.VehicleApi;

/** The fleet's fuel use of a month, sorted by total, and one vehicle's days; a vehicle without mileage does not open. */
@RunWith(RobolectricTestRunner.class)
public class ConsumptionStatisticalActivityTest extends VehicleTestBase {
    /**
     * Reads the text of one view inside the row at that adapter position; row lays the list out
     * first, so findViewHolderForAdapterPosition has holders to return.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    @Test
    public void fleetSortedThenVehicleDays() {
        fleet();
        // VIN1 has 300 km and 90 oil over two days and VIN2 has 0 km and 10 oil, so after the
        // total-consumption sort VIN2 (10) comes before VIN1 (90).
        day(VIN1, 0, 1, 200, 60);
        day(VIN1, 0, 2, 100, 30);
        day(VIN2, 0, 1, 0, 10);
        ConsumptionStatisticalActivity stats = start(ConsumptionStatisticalActivity.class, null);
        RecyclerView cars = stats.findViewById(R.id.recyclerview);
        awaitShown(() -> cars.getAdapter().getItemCount() == 2);
        stats.findViewById(R.id.tv_total_consumption).performClick();
        assertEquals("川A10002", text(cars, 0, R.id.tv_carno));
        assertEquals("川A10001", text(cars, 1, R.id.tv_carno));

        // VIN2's row has no mileage, so tapping it starts nothing.
        row(cars, 0).performClick();
        assertNull(shadowOf(stats).getNextStartedActivity());
        row(cars, 1).performClick();
        Intent open = shadowOf(stats).getNextStartedActivity();
        assertEquals(VIN1, open.getStringExtra(""));
        // This screen carries the year as an int extra, which vin1DetailAYearAgo leaves to the
        // caller.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), open.getIntExtra("year", 0));
        ConsumptionDetailActivity detail = start(ConsumptionDetailActivity.class, open);
        RecyclerView days = detail.findViewById(R.id.recyclerview);
        awaitShown(() -> days.getAdapter().getItemCount() == 2);
        assertEquals("川A10001", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        // Both days give 30.0 oil per 100 km: 60 / 200 × 100 and 30 / 100 × 100.
        assertEquals("30.0", text(days, 0, R.id.tv_oil_m100));
    }

    @Test
    public void aLateReplyForTheMonthLeftIsNotShown() throws Exception {
        fleet();
        day(VIN1, 0, 1, 200, 60);
        day(VIN1, 1, 1, 100, 30);
        // Keeps the registered handler so the wrapper below can pass each request on to it.
        Map<String, BackendServer.Handler> routes = ReflectionHelpers.getField(BackendServer.get(), "routes");
        BackendServer.Handler served = routes.get("clgg/mileage/oilsteams");
        CountDownLatch held = new CountDownLatch(1);
        BackendServer.get().route("clgg/mileage/oilsteams", r -> {
            // Only requests carrying this month's first day (yyyyMM then 01) block until the latch
            // opens; body and query are checked together so the date is found in either.
            if ((r.body + r.query).contains(new SimpleDateFormat("yyyyMM").format(new Date()) + "01")) held.await();
            return served.handle(r);
        });
        try {
            // The screen's own first request, for this month, is held, so no figure arrives while
            // it starts.
            ConsumptionStatisticalActivity stats = start(ConsumptionStatisticalActivity.class, null);
            TextView total = stats.findViewById(R.id.tv_month_mileage);
            List<String> shown = new ArrayList<>();
            // Records every text the month total takes, so a figure that was written and then
            // overwritten would still be caught.
            total.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                public void afterTextChanged(Editable s) { shown.add(s.toString()); }
            });
            Calendar before = Calendar.getInstance();
            before.add(Calendar.MONTH, -1);
            ((TimePickerView) ReflectionHelpers.getField(stats, "timePickerView")).setDate(before);
            stats.findViewById(R.id.tv_date).performClick();
            ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
            // The latch opens only after last month has been picked, which makes this month's
            // reply arrive late.
            held.countDown();
            awaitShown(() -> shown.contains(NumberFormatUtils.formatMoney(30.0)));
            try {
                // Lets the released reply finish, so that if it were shown it would already be in
                // the list.
                TestLogin.settle();
            } catch (NumberFormatException blankColour) {
                // the chart set-up after the figures (see awaitShown)
            }
            // Only last month's figure may ever have been shown.
            assertEquals(List.of(NumberFormatUtils.formatMoney(30.0)), shown);
        } finally {
            // Opened again in case an assertion failed first, so a held server thread is not left
            // waiting; register then puts the original routes back.
            held.countDown();
            VehicleApi.register(BackendServer.get());
        }
    }

    @Test
    public void vehicleDaysOfAMonthLastYear() {
        fleet();
        // The record from twelve months ago falls in the requested month and this month's does
        // not, so one row is expected.
        day(VIN1, 12, 3, 100, 30);
        day(VIN1, 0, 1, 200, 60);
        ConsumptionDetailActivity detail = start(ConsumptionDetailActivity.class, vin1DetailAYearAgo().putExtra("year", java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1));
        RecyclerView days = detail.findViewById(R.id.recyclerview);
        awaitShown(() -> days.getAdapter().getItemCount() > 0);
        assertEquals(1, days.getAdapter().getItemCount());
    }
}
