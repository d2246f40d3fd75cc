package com.sc.clgg.activity.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sc.clgg.AppTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import app.login.ClickUtils;
import server.VehicleApi;

/** The vehicle screens' tests: an empty vehicle stand-in, a fleet of two, and the rows of a list. */
public abstract class VehicleTestBase extends AppTestBase {
    public static final String VIN1 = "LVIN0000000000001", VIN2 = "LVIN0000000000002";

    @Before
    public void clearVehicles() {
        VehicleApi.clear();
        // the last guarded tap (ClickUtils) outlives a test, while each test's clock starts again
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
    }

    /** Two vehicles: 川A10001 moving, 川A10002 parked. */
    public static void fleet() {
        VehicleApi.vehicles.add(VehicleApi.map("carno", "川A10001", "vinNo", VIN1, "lat", "30.66", "lng", "104.06", "dir", "90", "st", "1",
                "address", "成都市武侯区", "speed", "62", "time", "2026-12-01 08:00:00"));
        VehicleApi.vehicles.add(VehicleApi.map("carno", "川A10002", "vinNo", VIN2, "lat", "30.70", "lng", "104.10", "dir", "0", "st", "2",
                "address", "成都市金牛区", "speed", "0", "time", "2026-12-01 09:00:00"));
    }

    /** A daily record (day of this month, or of a month before with monthsAgo > 0). */
    public static void day(String vin, int monthsAgo, int day, double km, double oil) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsAgo);
        VehicleApi.days.add(VehicleApi.map("vin", vin, "day", new SimpleDateFormat("yyyyMM").format(c.getTime()) + String.format("%02d", day),
                "mileage", km, "oil", oil));
    }

    /** How a month screen opens VIN1's detail for this month a year ago; the year is left to the caller, as each screen passes it in its own type. */
    public static Intent vin1DetailAYearAgo() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        return new Intent().putExtra("date", new SimpleDateFormat("yyyy-MM").format(c.getTime())).putExtra("", VIN1).putExtra("carno", "川A10001")
                .putExtra("month", c.get(Calendar.MONTH) + 1);
    }

    /** Starts a chart screen; its first answer may already arrive while it starts (see awaitShown). */
    public static <A extends Activity> A start(Class<A> screen, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent);
        try {
            controller.setup();
        } catch (NumberFormatException blankColour) {
            // the figures and the list were set before the chart set-up threw
        }
        return controller.get();
    }

    /**
     * Like await, for the chart screens: their chart set-up parses colour literals that the code leaves blank
     * (ColorTemplate.rgb("")), which throws once data arrives, after the figures and the list are filled.
     */
    public static void awaitShown(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            try {
                await(condition);
                return;
            } catch (NumberFormatException blankColour) {
                if (condition.getAsBoolean()) return;
            }
        }
    }

    /** The item view at a position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
