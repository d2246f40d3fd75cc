package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.sc.clgg.AppTestBase;
import com.sc.clgg.R;
import com.sc.clgg.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.login.TestLogin;
import app.ui.fragment.HomeTabTest;
import server.HomeApi;

/** The work-order link opens the dialog, which files the report (an empty one is refused). */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderDialogTest extends AppTestBase {
    @Before
    public void clearHome() {
        // HomeApi's lists are static and outlive a test, so each test starts from empty ones.
        HomeApi.clear();
    }

    @Test
    public void reportIsFiledFromTheWorkOrderLink() {
        HomeApi.menuApps.add(HomeTabTest.app("w", "问题上报", "CLGG://User/WorkOrder"));
        HomeApi.userMenuIds.add("w");
        // Logged in before MainActivity starts, so the home tab loads as this user.
        TestLogin.logIn("13800000051");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = HomeTabTest.home(main);
        await(() -> HomeTabTest.count(home, R.id.rv_home_app) == 1);
        HomeTabTest.row(home, R.id.rv_home_app, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The phone field comes prefilled with the logged-in user's phone.
        assertEquals("13800000051", ((EditText) dialog.findViewById(R.id.et_work_order_phone)).getText().toString());

        dialog.findViewById(R.id.tv_work_order_submit).performClick();
        await(() -> "请填写问题描述".equals(ShadowToast.getTextOfLatestToast()));
        // A refused dialog is closed as well, which is why the item is tapped again below to get a
        // new one.
        assertFalse(dialog.isShowing());
        assertTrue(HomeApi.workOrders.isEmpty());

        HomeTabTest.row(home, R.id.rv_home_app, 0).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.et_work_order_content)).setText("ETC 无法读卡");
        second.findViewById(R.id.tv_work_order_submit).performClick();
        // The report is filed asynchronously. Closing the dialog marks its end, so the order list
        // is checked only after that.
        await(() -> !second.isShowing());
        assertEquals(1, HomeApi.workOrders.size());
        assertEquals("ETC 无法读卡", HomeApi.workOrders.get(0).get("content"));
        assertEquals("13800000051", HomeApi.workOrders.get(0).get("phone"));
    }
}
