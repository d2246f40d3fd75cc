package com.sc.clgg.activity.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.view.OptionsPickerView;
import com.sc.clgg.R;
import com.sc.clgg.activity.BigPicActivity;
import com.sc.clgg.activity.CheckVehicleActivity;
import com.sc.clgg.activity.EditCheckVehActivity;
import com.sc.clgg.activity.MainActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import app.login.DeepLinkRouter;
import app.login.TestLogin;
import server.BackendServer;
import server.VehicleApi;

/** A dealer's inventory check from its link (login and permission): list with paging and filter, one vehicle checked with an exception state; photo view. */
@RunWith(RobolectricTestRunner.class)
public class CheckVehicleTest extends VehicleTestBase {
    @Test
    public void checkOneVehicle() throws Exception {
        String phone = "13800000002";
        TestLogin.logIn(phone);
        // isShow true gives this phone the check right for agency A001.
        VehicleApi.checkers.put(phone, VehicleApi.map("isShow", true, "agencyCode", "A001", "companyName", "成都经销商"));
        // Twelve A001 trucks SN0001 to SN0012, J7 for odd i and J6P for even i, all with status 6.
        for (int i = 1; i <= 12; i++) {
            VehicleApi.trucks.add(VehicleApi.map("truckId", "T" + i, "agencyCode", "A001", "serialNumber", String.format("SN%04d", i),
                    "truckTypeName", i % 2 == 0 ? "J6P" : "J7", "address", "一号库", "status", "6"));
        }
        // A truck of agency A002, which is left out of both the count and the list.
        VehicleApi.trucks.add(VehicleApi.map("truckId", "X1", "agencyCode", "A002", "serialNumber", "SN9999", "truckTypeName", "J7", "address", "外库", "status", "6"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the main screen itself opened
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // taps are guarded against repeats by the clock
        new DeepLinkRouter().dispatchUri(main, "CLGG://CarCheck", 0, "");
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        CheckVehicleActivity check = Robolectric.buildActivity(CheckVehicleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = check.findViewById(R.id.recyclerView_check);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // The count covers only the twelve A001 trucks, none checked yet, while the first page
        // shows ten of them.
        assertEquals("0/12", ((TextView) check.findViewById(R.id.tv_completion_num)).getText().toString());
        // a server error leaves no body: the load is ended as failed, and the next one asks for the same page
        SmartRefreshLayout refresh = check.findViewById(R.id.refreshLayout);
        BackendServer.get().route("clgg/clgg/getAllTruckInfosByVo", r -> {
            throw new IllegalStateException("down");
        });
        try {
            refresh.autoLoadMore();
            await(() -> !refresh.isLoading());
        } finally {
            VehicleApi.register(BackendServer.get());
        }
        ((SmartRefreshLayout) check.findViewById(R.id.refreshLayout)).autoLoadMore();
        await(() -> list.getAdapter().getItemCount() == 12);
        ((EditText) check.findViewById(R.id.et_query_by_serial_num)).setText("SN0003");
        await(() -> list.getAdapter().getItemCount() == 1);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // taps are guarded against repeats by the clock
        row(list, 0).findViewById(R.id.tv_to_check).performClick();
        Intent open = shadowOf(check).getNextStartedActivity();
        // Location permissions are granted before the check screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        EditCheckVehActivity edit = Robolectric.buildActivity(EditCheckVehActivity.class, open).setup().get();
        assertEquals("SN0003", ((TextView) edit.findViewById(R.id.tv_serial_num)).getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        edit.findViewById(R.id.tv_submit_check).performClick();
        // Submitting with neither a photo nor an exception state is refused with a toast.
        await(() -> "请按要求拍摄上传照片或者选择车辆异常状态".equals(ShadowToast.getTextOfLatestToast()));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        edit.findViewById(R.id.tv_select_exception_state).performClick();
        // The picker's confirm button is the first child of the dialog's content.
        View ok = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        View.OnClickListener submit = shadowOf(ok).getOnClickListener();
        // The confirm listener's first declared field holds the OptionsPickerView, read by
        // reflection so its selection can be set directly.
        Field picker = submit.getClass().getDeclaredFields()[0];
        picker.setAccessible(true);
        ((OptionsPickerView<?>) picker.get(submit)).setSelectOptions(7, 0, 0);
        ok.performClick();
        assertEquals("在途", ((TextView) edit.findViewById(R.id.tv_select_exception_state)).getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        edit.findViewById(R.id.tv_submit_check).performClick();
        await(edit::isFinishing);
        // Index 2 of the store is T3, the truck with serial SN0003, since i starts at 1.
        Map<String, Object> truck = VehicleApi.trucks.get(2);
        // The submit set status 1 on it, with the chosen exception state.
        assertEquals("1", truck.get("status"));
        assertEquals("在途", truck.get("errorStatus"));
    }

    @Test
    public void userWithoutPermissionIsRefused() {
        TestLogin.logIn("13800000003");
        // isShow false leaves the user without the check right, so the link gives a refusal toast
        // instead of opening the list.
        VehicleApi.checkers.put("13800000003", VehicleApi.map("isShow", false, "agencyCode", "A001", "companyName", "成都经销商"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        new DeepLinkRouter().dispatchUri(main, "CLGG://CarCheck", 0, "");
        await(() -> "对不起，您暂无此权限".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bigPicture() {
        // With a path the viewer stays open; without one it finishes at once.
        BigPicActivity shown = Robolectric.buildActivity(BigPicActivity.class, new Intent().putExtra("path", "/sdcard/vin.jpg")).setup().get();
        assertFalse(shown.isFinishing());
        assertTrue(Robolectric.buildActivity(BigPicActivity.class).setup().get().isFinishing());
    }
}
