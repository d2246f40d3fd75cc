package com.wt.sl.sdk;

import static com.sc.clgg.AppTestBase.await;
import static com.wt.sl.sdk.IssuingTest.dialogView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wt.sl.sdk.activity.active.ObuActivateActivity;
import com.wt.sl.sdk.bean.obu.ObuInfoBean;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.reader.CardReaderManager;
import app.base.reader.DeviceFactory;
import app.common.AppConfig;
import app.common.JsonUtils;
import app.common.LoginManager;
import device.standin.ObuDevice;
import device.standin.ObuRadio;
import server.BackendServer;
import server.TransmitApi;

/** J43, the steps after the card: the hub (action 16, after 1009 and 2140) opens OBU activation, which writes the OBU over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class ObuStepsTest {
    private ObuRadio radio;

    @BeforeClass
    public static void startServer() {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        if (radio != null) radio.stop();
    }

    /** Logs the issuing client in (1149) as the hub does when no client is stored. */
    static void logIn(Activity activity) {
        LoginManager.getInstance().clearLoginInfo(activity);
        LoginManager.getInstance().login(new LoginManager.LoginCallback() {
            public void onStart() {}
            public void onSuccess(String clientNo, String optBy) {}
            public void onError(int errorCode, String errorMsg) {}
        }, activity);
        await(() -> !LoginManager.getInstance().getClientNo(activity).isEmpty());
    }

    @Test
    public void activationWritesTheObuAndReports() {
        // an order whose OBU is issued (state 4), not yet active
        TransmitApi.addOrder("{orderId:'O4',state:4,vehiclePlate:'川A54321',vehicleColor:0,vehicleType:1,userName:'张三',tel:'13800000004',"
                + "cardNo:'51010000000000000004',obuId:'3701020304050609'}");
        JsonObject issued = new JsonObject();
        issued.addProperty("order", "O4");
        issued.addProperty("obuNo", "6100000000000004");
        TransmitApi.obus.put("3701020304050609", issued);
        String file = "51464F4255303031011037010203040506092025060120350601";
        ObuDevice obu = new ObuDevice("QF-OBU-01", "12:34:56:78:9A:BC", ObuDevice.Link.QF).put("esam/mf/01", 0, file + "00");

        // the bean the hub hands on: the OBU file, the card's number and plate, the OBU number from 2140, state 01
        ObuInfoBean bean = new ObuInfoBean(file + "00");
        bean.cardNo = "51010000000000000004";
        bean.cardvehPlate = "川A54321";
        bean.obuNo = "6100000000000004";
        bean.stateStr = "01";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObuActivateActivity.class).putExtra("obu_info_bean", JsonUtils.toJson2(bean));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ObuActivateActivity activate = Robolectric.buildActivity(ObuActivateActivity.class, intent).setup().get();
        radio = ObuRadio.start(activate, obu);
        // the channel the hub built for a QF OBU (256)
        CardReaderManager.getInstance().setChannel(DeviceFactory.create(AppConfig.OBU_TYPE_QF, activate));
        logIn(activate);
        assertEquals("3701020304050609", activate.obuNoInput.getInputText());

        activate.findViewById(R.id.btn_activate).performClick();
        await(() -> dialogView(R.id.tv_dialog_content) != null && ((TextView) dialogView(R.id.tv_dialog_content)).getText().toString().equals("OBU激活成功"));
        // the OBU file keeps its validity and carries the activation flag (1009 signed the write), the stand-in has 2141
        assertEquals(file + "01", ObuDevice.toHex(obu.files.get("esam/mf/01")).substring(0, 54));
        assertTrue(TransmitApi.obus.get("3701020304050609").get("active").getAsBoolean());
        dialogView(R.id.btn_dialog_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activate).getResultCode());
        assertTrue(activate.isFinishing());
    }
}
