/*
 * Checks the mileage month screen and its vehicle detail: totals and sort order over the seeded
 * fleet, opening one vehicle, switching months with the date picker, and a month in which no
 * records remain. The detail for the month a year ago is opened directly, with the year passed as
 * a String extra, which is the type this detail screen takes.
 */
package com.sc.clgg.activity.vehicle.mileage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.util.Calendar;

import server.VehicleApi;

/** A month's mileage of the fleet, then one vehicle's days and another month picked. */
@RunWith(RobolectricTestRunner.class)
public class MileageActivityTest extends VehicleTestBase {
    @Test
    public void monthThenVehicleDays() {
        fleet();
        // This month VIN1 has 120 + 80 = 200 km and VIN2 has 300 km, so the month total is 500.0;
        // VIN1's 55 km falls in last month and is left out.
        day(VIN1, 0, 1, 120, 30);
        day(VIN1, 0, 2, 80, 20);
        day(VIN2, 0, 1, 300, 70);
        day(VIN1, 1, 15, 55, 14);
        MileageActivity month = start(MileageActivity.class, null);
        RecyclerView cars = month.findViewById(R.id.recyclerview);
        awaitShown(() -> cars.getAdapter().getItemCount() == 2);
        assertEquals("500.0", ((TextView) month.findViewById(R.id.tv_month_mileage)).getText().toString());
        // VIN2, with 300 km, is listed before VIN1, with 200.
        assertEquals("川A10002", ((TextView) row(cars, 0).findViewById(R.id.tv_carno)).getText().toString());

        row(cars, 1).performClick();
        Intent open = shadowOf(month).getNextStartedActivity();
        assertEquals("川A10001", open.getStringExtra("carno"));
        MileageDetailActivity detail = start(MileageDetailActivity.class, open);
        TextView total = detail.findViewById(R.id.tv_mileage);
        awaitShown(() -> total.length() > 0);
        // Only VIN1's two days of this month count: 120 + 80.
        assertEquals("200.0", total.getText().toString());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        ((TimePickerView) ReflectionHelpers.getField(detail, "timePickerView")).setDate(before);
        detail.findViewById(R.id.tv_date).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Last month holds only VIN1's single 55 km record.
        awaitShown(() -> "55.0".equals(total.getText().toString()));

        // a month without records lists each vehicle with none
        VehicleApi.days.clear();
        ((TimePickerView) ReflectionHelpers.getField(month, "timePickerView")).setDate(before);
        month.findViewById(R.id.tv_date).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        awaitShown(() -> "0.0".equals(((TextView) month.findViewById(R.id.tv_month_mileage)).getText().toString()));
        // The row formats mileage with two decimals and a km suffix, unlike the one-decimal
        // totals.
        assertEquals("0.00km", ((TextView) row(cars, 0).findViewById(R.id.tv_mileage)).getText().toString());
    }

    @Test
    public void vehicleDaysOfAMonthLastYear() {
        fleet();
        // Only the record from twelve months ago falls in the requested month, so the total is its
        // 40 km and not this month's 120.
        day(VIN1, 12, 3, 40, 10);
        day(VIN1, 0, 1, 120, 30);
        MileageDetailActivity detail = start(MileageDetailActivity.class, vin1DetailAYearAgo().putExtra("year", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1)));
        TextView total = detail.findViewById(R.id.tv_mileage);
        awaitShown(() -> total.length() > 0);
        assertEquals("40.0", total.getText().toString());
    }
}
