package com.sc.clgg.activity.vehicle.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.R;
import com.sc.clgg.activity.vehicle.VehicleTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fleet's fuel use of a month, sorted by total, and one vehicle's days; a vehicle without mileage does not open. */
@RunWith(RobolectricTestRunner.class)
public class ConsumptionStatisticalActivityTest extends VehicleTestBase {
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    @Test
    public void fleetSortedThenVehicleDays() {
        fleet();
        day(VIN1, 0, 1, 200, 60);
        day(VIN1, 0, 2, 100, 30);
        day(VIN2, 0, 1, 0, 10);
        ConsumptionStatisticalActivity stats = start(ConsumptionStatisticalActivity.class, null);
        RecyclerView cars = stats.findViewById(R.id.recyclerview);
        awaitShown(() -> cars.getAdapter().getItemCount() == 2);
        stats.findViewById(R.id.tv_total_consumption).performClick();
        assertEquals("川A10002", text(cars, 0, R.id.tv_carno));
        assertEquals("川A10001", text(cars, 1, R.id.tv_carno));

        row(cars, 0).performClick();
        assertNull(shadowOf(stats).getNextStartedActivity());
        row(cars, 1).performClick();
        Intent open = shadowOf(stats).getNextStartedActivity();
        assertEquals(VIN1, open.getStringExtra(""));
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), open.getIntExtra("year", 0));
        ConsumptionDetailActivity detail = start(ConsumptionDetailActivity.class, open);
        RecyclerView days = detail.findViewById(R.id.recyclerview);
        awaitShown(() -> days.getAdapter().getItemCount() == 2);
        assertEquals("川A10001", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("30.0", text(days, 0, R.id.tv_oil_m100));
    }

    @Test
    public void vehicleDaysOfAMonthLastYear() {
        fleet();
        day(VIN1, 12, 3, 100, 30);
        day(VIN1, 0, 1, 200, 60);
        ConsumptionDetailActivity detail = start(ConsumptionDetailActivity.class, vin1DetailAYearAgo().putExtra("year", java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1));
        RecyclerView days = detail.findViewById(R.id.recyclerview);
        awaitShown(() -> days.getAdapter().getItemCount() > 0);
        assertEquals(1, days.getAdapter().getItemCount());
    }
}
