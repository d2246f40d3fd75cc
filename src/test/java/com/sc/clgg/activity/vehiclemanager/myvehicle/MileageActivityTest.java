/*
 * Checks the older monthly report for one plate. It sums that vehicle's daily mileage for the
 * current month, shows it with two decimals, lists one row per day and titles the report with the
 * year and month. A plate with no matching vehicle ends in a network-error toast. This class
 * clears VehicleApi itself because it extends AppTestBase directly.
 */
package com.sc.clgg.activity.vehiclemanager.myvehicle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import server.VehicleApi;

/** The older monthly report screen shows one vehicle's month from its daily records. */
@RunWith(RobolectricTestRunner.class)
public class MileageActivityTest extends AppTestBase {
    @Before
    public void clear() {
        VehicleApi.clear();
    }

    @Test
    public void monthlyReportOfOneVehicle() {
        // Day keys are this month's "yyyyMM" plus a two-digit day.
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        VehicleApi.vehicles.add(VehicleApi.map("carno", "川A10001", "vinNo", "LVIN0000000000001"));
        VehicleApi.vehicles.add(VehicleApi.map("carno", "川A10002", "vinNo", "LVIN0000000000002"));
        // 川A10001 has 120.5 + 80 = 200.5. The 300 belongs to the other VIN and is left out.
        VehicleApi.days.add(VehicleApi.map("vin", "LVIN0000000000001", "day", month + "01", "mileage", 120.5));
        VehicleApi.days.add(VehicleApi.map("vin", "LVIN0000000000001", "day", month + "02", "mileage", 80));
        VehicleApi.days.add(VehicleApi.map("vin", "LVIN0000000000002", "day", month + "01", "mileage", 300));
        MileageActivity report = Robolectric.buildActivity(MileageActivity.class, new Intent().putExtra("carno", "川A10001")).setup().get();
        TextView total = report.findViewById(R.id.car_driver_count_m);
        await(() -> total.length() > 0);
        // The total is shown with two decimals, so 200.5 appears as "200.50".
        assertEquals("200.50", total.getText().toString());
        // One list row for each of 川A10001's two days.
        assertEquals(2, ((ListView) report.findViewById(R.id.mList)).getAdapter().getCount());
        Calendar now = Calendar.getInstance();
        // The title is the year, the month counted from 1, and "月报表".
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月报表", ((TextView) report.findViewById(R.id.baobiao)).getText().toString());
    }

    @Test
    public void unknownVehicleIsRefused() {
        // VehicleApi holds no vehicles, so the plate cannot be resolved and the screen reports a
        // network error.
        Robolectric.buildActivity(MileageActivity.class, new Intent().putExtra("carno", "川A99999")).setup();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
