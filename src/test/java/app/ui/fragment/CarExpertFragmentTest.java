/*
 * Follows the car-expert tab from the fleet map to vehicle details. It opens MainActivity on tab
 * 3, reads the tab's private carList and aMap by reflection, and clicks a map marker. It then
 * walks through LocateActivity into LocationDetailActivity for one vehicle with a position and one
 * without. Robolectric records started activities without launching them, so each next screen is
 * built by hand from the intent the previous one started.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.sc.clgg.R;
import com.sc.clgg.activity.MainActivity;
import com.sc.clgg.activity.vehicle.VehicleTestBase;
import com.sc.clgg.activity.vehicle.locate.LocateActivity;
import com.sc.clgg.activity.vehicle.locate.LocationDetailActivity;
import com.sc.clgg.bean.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.VehicleApi;

/** The main screen's car-expert tab puts the fleet's positioned vehicles on the map; the locate tool lists them; one shows its position, one offline none. */
@RunWith(RobolectricTestRunner.class)
public class CarExpertFragmentTest extends VehicleTestBase {
    private static CarExpertFragment tab(MainActivity main) {
        // Returns null until the fragment manager holds the tab; the await below polls it.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof CarExpertFragment) return (CarExpertFragment) f;
        return null;
    }

    @Test
    public void fleetOnMapThenOneVehicle() {
        fleet();
        // Adds a third vehicle besides those fleet sets up. The map ends with two entries while
        // the locate list shows three, its third row having no position.
        VehicleApi.vehicles.add(VehicleApi.map("carno", "川A10003", "vinNo", "LVIN0000000000003", "st", "3"));
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.showTab(3);
        // The tab loads its vehicles asynchronously, and carList becoming non-null is the sign
        // that loading is done.
        await(() -> tab(host) != null && ReflectionHelpers.getField(tab(host), "carList") != null);
        CarExpertFragment tab = tab(host);
        while (shadowOf(host).getNextStartedActivity() != null) ; // what the main screen itself opened
        List<Location.Data> onMap = ReflectionHelpers.getField(tab, "carList");
        assertEquals(2, onMap.size());

        // A blank marker from the tab's own map, carrying the second vehicle's data, is enough for
        // onMarkerClick. It opens that vehicle by its carno.
        Marker marker = ((AMap) ReflectionHelpers.getField(tab, "aMap")).addMarker(new MarkerOptions());
        marker.setObject(onMap.get(1));
        tab.onMarkerClick(marker);
        assertEquals("川A10002", shadowOf(host).getNextStartedActivity().getStringExtra("carno"));

        // The tab's first list row is the way into the locate tool.
        row(tab.requireView().findViewById(R.id.recycleView), 0).performClick();
        Intent locate = shadowOf(host).getNextStartedActivity();
        assertEquals(LocateActivity.class.getName(), locate.getComponent().getClassName());
        LocateActivity list = Robolectric.buildActivity(LocateActivity.class, locate).setup().get();
        RecyclerView cars = list.findViewById(R.id.rv_locate);
        // The list fills asynchronously and holds all three vehicles once loaded.
        await(() -> cars.getAdapter().getItemCount() == 3);
        row(cars, 0).performClick();
        LocationDetailActivity detail = Robolectric.buildActivity(LocationDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TextView address = detail.findViewById(R.id.tv_detail_address);
        // The detail screen fills its address after its own request returns, so the test waits for
        // text. The position shows the two coordinates joined by a comma.
        await(() -> address.length() > 0);
        assertEquals("成都市武侯区", address.getText().toString());
        assertEquals("30.66,104.06", ((TextView) detail.findViewById(R.id.tv_detail_position)).getText().toString());

        row(cars, 2).performClick(); // offline: no position
        LocationDetailActivity offline = Robolectric.buildActivity(LocationDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TextView speed = offline.findViewById(R.id.tv_detail_speed);
        // A filled speed marks the offline detail as loaded; its position must still be empty.
        await(() -> speed.length() > 0);
        assertEquals("", ((TextView) offline.findViewById(R.id.tv_detail_position)).getText().toString());
    }
}
