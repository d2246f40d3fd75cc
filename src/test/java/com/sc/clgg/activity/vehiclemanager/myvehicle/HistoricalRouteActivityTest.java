/*
 * Checks the route screen. It loads yesterday's points of one plate, shows the day as month.day,
 * and hands all of that plate's points to the playback screen. The playback screen counts only 2
 * track points, leaving out the point with a blank latitude. This class extends AppTestBase
 * directly, so it clears VehicleApi itself before each test.
 */
package com.sc.clgg.activity.vehiclemanager.myvehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.R;
import com.sc.clgg.bean.PathwayBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import server.VehicleApi;

/** The legacy route screen loads yesterday's route of a vehicle and plays it back. */
@RunWith(RobolectricTestRunner.class)
public class HistoricalRouteActivityTest extends AppTestBase {
    @org.junit.Before
    public void clear() {
        VehicleApi.clear();
    }

    @Test
    public void yesterdaysRouteOpensPlayback() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Point times are "yyyyMMdd" plus "HHmmss", so all points below fall on yesterday.
        String day = new SimpleDateFormat("yyyyMMdd").format(yesterday.getTime());
        VehicleApi.points.add(VehicleApi.map("carno", "川A10001", "time", day + "080000", "lat", "30.60", "lng", "104.06"));
        VehicleApi.points.add(VehicleApi.map("carno", "川A10001", "time", day + "093000", "lat", "30.66", "lng", "104.10"));
        // The third point has a blank latitude; it still reaches the playback intent but is not
        // counted as a track point.
        VehicleApi.points.add(VehicleApi.map("carno", "川A10001", "time", day + "094500", "lat", "", "lng", "104.12"));
        // This point belongs to another plate and must not appear in 川A10001's route.
        VehicleApi.points.add(VehicleApi.map("carno", "川A10002", "time", day + "100000", "lat", "31.00", "lng", "105.00"));
        HistoricalRouteActivity route = Robolectric.buildActivity(HistoricalRouteActivity.class,
                new Intent().putExtra("carno", "川A10001")).setup().get();
        // The screen enables next_week once yesterday's route has loaded, so that serves as the
        // sign the load is done.
        await(() -> route.next_week.isEnabled());
        // Calendar months start at 0, so 1 is added. The day is shown without padding, for example
        // "3.7".
        assertEquals((yesterday.get(Calendar.MONTH) + 1) + "." + yesterday.get(Calendar.DAY_OF_MONTH),
                ((TextView) route.findViewById(R.id.tv_day)).getText().toString());

        route.findViewById(R.id.relative_t).performClick();
        Intent playback = shadowOf(route).getNextStartedActivity();
        assertEquals(TrajectoryPlaybackActivity.class.getName(), playback.getComponent().getClassName());
        // All three of 川A10001's points pass through, including the blank-latitude one.
        assertEquals(3, ((PathwayBean) playback.getSerializableExtra("gps")).getList().size());
        TrajectoryPlaybackActivity screen = Robolectric.buildActivity(TrajectoryPlaybackActivity.class, playback).setup().get();
        // The label ends with the count; only the two points with both coordinates count.
        assertTrue(((TextView) screen.findViewById(R.id.tv_track_points)).getText().toString().endsWith("2个轨迹点"));
    }
}
