/*
 * Runs the sdkep activation path under a plain Application, so the app's own application class
 * does none of its setup; the test starts the server itself and clears EpConfig.ins before
 * EpSDK.init. An order in status 40 shows "激活" in EpHandleOrdersActivity. Tapping it opens the
 * installation sketch, whose next button starts EpObuConnectActivity with the active action and
 * the order JSON. The test then makes the hub's 2140 call itself and builds the ObuInfoBean and
 * extras the hub would pass. It drives EpObuActivateActivity against a QF ObuDevice until the
 * success dialog, then checks the OBU file and the order's status 80.
 */
package com.wt.sl.sdkep;

import static com.wt.sl.sdkep.EpSdkTest.dialogText;
import static com.wt.sl.sdkep.EpSdkTest.tap;
import static com.wt.sl.sdkep.EpSdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wt.sl.sdk.IssuingTest;
import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.obu.ObuInfoBean;
import com.wt.sl.sdkep.activity.active.EpObuActivateActivity;
import com.wt.sl.sdkep.activity.connect.EpObuConnectActivity;
import com.wt.sl.sdkep.activity.order.EpHandleOrdersActivity;
import com.wt.sl.sdkep.activity.sketch.EpSketchShowInstallActivity;
import com.wt.sl.sdkep.net.EpApiService;
import com.wt.sl.sdkep.net.EpRetrofitMgr;
import com.wt.sl.sdkep.net.res.obu.ObuActVerify2140Res;
import com.wt.sl.sdkep.util.EpActionEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.base.reader.CardReaderManager;
import app.base.reader.DeviceFactory;
import app.common.AppConfig;
import app.common.JsonUtils;
import device.standin.ObuDevice;
import device.standin.ObuRadio;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import server.BackendServer;
import server.EpApi;

/** The steps after the OBU: an order to activate opens the installation sketch, then the hub (active), then activation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpObuStepsTest {
    /**
     * Stopped in tearDown even when an assertion fails midway.
     */
    private ObuRadio radio;

    @After
    public void tearDown() {
        if (radio != null) radio.stop();
    }

    @Test
    public void sketchThenActivationWritesTheObuAndReports() throws Exception {
        BackendServer.start();
        // EpConfig.ins is static. Nulling it drops any instance left by an earlier test in the
        // same JVM before EpSDK.init and the login.
        EpConfig.ins = null;
        EpApi.users.put("U100", "13800000001");
        EpApi.addOrder("{unifiedOrderId:'UO4',orderType:10,carId:'C4',companyId:'E1',plateNumber:'川A54321',vehiclePlateColor:'0',"
                + "orderStatus:40,etcNo:'51010000000000000004',obuId:'3701020304050609',obuNo:'6100000000000004',"
                + "companyInfo:{companyName:'蜀通物流',agentName:'王五',agentPhoneNumber:'13900000002',certificateType:'1'}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EpSDK.init(false);

        // the list's action for an order to activate opens the installation sketch, whose next step is the hub (active)
        EpHandleOrdersActivity list = Robolectric.buildActivity(EpHandleOrdersActivity.class, EpSdkTest.loginAndOpenList(host)).setup().get();
        RecyclerView rows = list.findViewById(R.id.swipe_refresh_target);
        // The single seeded order must be the only row, so row 0 is UO4.
        waitFor(() -> rows.getChildCount() == 1);
        TextView action = rows.getChildAt(0).findViewById(R.id.tv_home_order_operator);
        assertEquals("激活", action.getText().toString());
        action.performClick();
        EpSketchShowInstallActivity sketch = Robolectric.buildActivity(EpSketchShowInstallActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        sketch.btn_next.performClick();
        Intent connect = shadowOf(sketch).getNextStartedActivity();
        assertEquals(EpObuConnectActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals(EpActionEnum.active.getValue(), connect.getIntExtra("action", 0));
        assertTrue(sketch.isFinishing());

        // the hub's 2140 for the OBU it read (its card read needs the blank command literals), and the extras it hands on
        String order = connect.getStringExtra("order");
        JsonObject req = JsonParser.parseString(order).getAsJsonObject();
        // The order JSON from the hub's intent, plus the OBU id the hub would have read, forms the
        // 2140 body. It is authorized by the token stored at login.
        req.addProperty("obuId", "3701020304050609");
        ObuActVerify2140Res res2140 = EpRetrofitMgr.getInstance().create(EpApiService.class).etcObuActive2140(EpConfig.getIns().getToken(),
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), req.toString())).execute().body().getData();
        String file = "51464F4255303031011037010203040506092025060120350601";
        ObuDevice obu = new ObuDevice("QF-OBU-01", "12:34:56:78:9A:BC", ObuDevice.Link.QF).put("esam/mf/01", 0, file + "00");
        ObuInfoBean bean = new ObuInfoBean(file + "00");
        bean.cardNo = "51010000000000000004";
        bean.cardvehPlate = "川A54321";
        bean.vehPlate = "川A54321";
        // The OBU number comes from the 2140 answer. The check that the screen shows
        // "6100000000000004" therefore ties the field to the server's record for UO4.
        bean.obuNo = res2140.getObuNo();
        bean.stateStr = "01";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpObuActivateActivity.class).putExtra("obuInfoBean", JsonUtils.toJson(bean))
                .putExtra("order", order).putExtra("res2140", JsonUtils.toJson(res2140));
        IssuingTest.grantHubPermissions();
        EpObuActivateActivity activate = Robolectric.buildActivity(EpObuActivateActivity.class, intent).setup().get();
        radio = ObuRadio.start(activate, obu);
        // Set after the radio starts and before the activate tap, so commands go over a QF channel
        // bound to this activity.
        CardReaderManager.getInstance().setChannel(DeviceFactory.create(AppConfig.OBU_TYPE_QF, activate));
        assertEquals("6100000000000004", activate.info_obu_active_obu_no.getInputText());

        activate.findViewById(R.id.btn_activate).performClick();
        waitFor(() -> dialogText().equals("OBU激活成功"));
        // the OBU file keeps its validity and carries the activation flag (1009 signed the write); 2141 completes the order
        assertEquals(file + "01", ObuDevice.toHex(obu.files.get("esam/mf/01")).substring(0, 54));
        // The order started in status 40. After activation the server holds 80.
        assertEquals(80, EpApi.orders.get("UO4").get("orderStatus").getAsInt());
        tap(ShadowDialog.getLatestDialog(), R.id.btn_dialog_sure);
        // Confirming the success dialog through the shared tap helper ends the screen with
        // RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activate).getResultCode());
        assertTrue(activate.isFinishing());
    }
}
