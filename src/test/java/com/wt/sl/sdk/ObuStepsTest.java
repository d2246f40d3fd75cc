/*
 * Covers the sdk module's OBU steps after the card: activating an issued OBU, a truck order's OBU
 * issue screen, and the hub's activation path. Each test seeds TransmitApi's orders, cards and
 * obus tables and serves an ObuDevice over an ObuRadio. It logs the issuing client in through
 * LoginManager and builds the activity with the extras the hub would pass. Before tapping, it sets
 * the CardReaderManager channel to a QF device channel. Results are read from dialogs, toasts, the
 * OBU's stored files and the server's tables.
 */
package com.wt.sl.sdk;

import static com.sc.clgg.AppTestBase.await;
import static com.wt.sl.sdk.IssuingTest.dialogView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wt.sl.sdk.activity.ObuConnectActivity;
import com.wt.sl.sdk.activity.active.ObuActivateActivity;
import com.wt.sl.sdk.activity.obu.ObuPublishActivity;
import com.wt.sl.sdk.bean.http.req.Param2070;
import com.wt.sl.sdk.bean.obu.ObuInfoBean;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.base.HttpManager;
import app.base.TransmitCardApi;
import app.base.reader.CardReaderManager;
import app.base.reader.DeviceFactory;
import app.common.AppConfig;
import app.common.JsonUtils;
import app.common.RequestBodyFactory;
import app.common.LoginManager;
import device.standin.ObuDevice;
import device.standin.ObuRadio;
import server.BackendServer;
import server.TransmitApi;

/** The steps after the card: the hub (action 16, after 1009 and 2140) opens OBU activation, which writes the OBU over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class ObuStepsTest {
    /**
     * Started per test and stopped in tearDown, even if an assertion failed first.
     */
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
        // Clearing the stored login first forces a real login call, so getClientNo stays empty
        // until it succeeds. The callback ignores the result, and the await polls for a non-empty
        // client number instead.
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
        // The obus table is keyed by OBU id. This key equals O4's obuId and the id the activation
        // screen shows, and the entry links it to O4 and its OBU number.
        TransmitApi.obus.put("3701020304050609", issued);
        // file is 52 hex chars. The OBU and the bean both get file + "00", a 54-char value whose
        // last byte the activation should turn into "01".
        String file = "51464F4255303031011037010203040506092025060120350601";
        ObuDevice obu = new ObuDevice("QF-OBU-01", "12:34:56:78:9A:BC", ObuDevice.Link.QF).put("esam/mf/01", 0, file + "00");

        // the bean the hub hands on: the OBU file, the card's number and plate, the OBU number from 2140, state 01
        ObuInfoBean bean = new ObuInfoBean(file + "00");
        bean.cardNo = "51010000000000000004";
        bean.cardvehPlate = "川A54321";
        bean.obuNo = "6100000000000004";
        bean.stateStr = "01";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObuActivateActivity.class).putExtra("obu_info_bean", JsonUtils.toJson(bean));
        IssuingTest.grantHubPermissions();
        ObuActivateActivity activate = Robolectric.buildActivity(ObuActivateActivity.class, intent).setup().get();
        radio = ObuRadio.start(activate, obu);
        // the channel the hub built for a QF OBU (256)
        CardReaderManager.getInstance().setChannel(DeviceFactory.create(AppConfig.OBU_TYPE_QF, activate));
        logIn(activate);
        // No read has happened yet, so the shown OBU id comes from the bean carried in the intent.
        assertEquals("3701020304050609", activate.obuNoInput.getInputText());

        activate.findViewById(R.id.btn_activate).performClick();
        await(() -> dialogView(R.id.tv_dialog_content) != null && ((TextView) dialogView(R.id.tv_dialog_content)).getText().toString().equals("OBU激活成功"));
        // the OBU file keeps its validity and carries the activation flag (1009 signed the write), the stand-in has 2141
        assertEquals(file + "01", ObuDevice.toHex(obu.files.get("esam/mf/01")).substring(0, 54));
        assertTrue(TransmitApi.obus.get("3701020304050609").get("active").getAsBoolean());
        dialogView(R.id.btn_dialog_sure).performClick();
        // Confirming the success dialog ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activate).getResultCode());
        assertTrue(activate.isFinishing());
    }

    /** A truck order's OBU issue (2070's answer): the screen shows the order's masses, and the issue goes past their checks to the OBU. */
    @Test
    public void truckObuIssueShowsTheOrdersMasses() throws Exception {
        // T1 is a truck order (vehicleType 12) in state 3 carrying masses and dimensions. The
        // cards table maps the card number to T1 so the 2070 request can find the order.
        TransmitApi.addOrder("{orderId:'T1',state:3,vehiclePlate:'川A66666',vehicleColor:1,vehicleType:12,userType:0,userName:'钱七',tel:'13800000007',"
                + "vin:'LGAX3A1G0H1234567',engineNum:'E7',totalMass:18000,maintenanceMass:8000,permittedWeight:9870,axleCount:2,"
                + "vehLength:8000,vehWidth:2500,vehHeight:3500}");
        TransmitApi.cards.put("51010000000000000007", "T1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        logIn(host);
        Param2070 p = new Param2070();
        p.cardNo = "51010000000000000007";
        p.clientNo = LoginManager.getInstance().getClientNo(host);
        p.obuId = "3701020304050607";
        p.vehPlate = "川A66666";
        p.vehColor = 1;
        // 2070 is called directly with the logged-in client number. Its raw rspData becomes
        // OBU_ACTIVE_INFO_KEY, as the earlier step would hand it on.
        String answer = HttpManager.getInstance().create(TransmitCardApi.class)
                .transmitCardInfos(RequestBodyFactory.createJsonBody("2070", JsonUtils.toJson(p))).execute().body().getRspData();
        Intent intent = new Intent(host, ObuPublishActivity.class).putExtra("ORDER_ID_KEY", "T1").putExtra("ETC_ACTION_CODE_KEY", 9)
                .putExtra("CARD_BASE_INFO_KEY", "{}").putExtra("OBU_ACTIVE_INFO_KEY", answer);
        ObuPublishActivity publish = Robolectric.buildActivity(ObuPublishActivity.class, intent).setup().get();
        // 8000 is the order's maintenanceMass and 9870 its permittedWeight. The screen can only
        // get them through the 2070 answer in the intent.
        assertEquals("8000", publish.curbWeightLayout.getInputText());
        assertEquals("9870", publish.approveLoadLayout.getInputText());

        radio = ObuRadio.start(publish, new ObuDevice("QF-OBU-01", "12:34:56:78:9A:BC", ObuDevice.Link.QF)
                .put("esam/mf/01", 0, "51464F4255303031 01 10 3701020304050607 20240101 20340101 00"));
        // The channel is rebuilt for this activity because each test has its own activity and
        // device.
        CardReaderManager.getInstance().setChannel(DeviceFactory.create(AppConfig.OBU_TYPE_QF, publish));
        publish.findViewById(R.id.btn_obu_publish).performClick();
        // 8005 and 1009 answer; the vehicle-file command's prefix is blank in this tree, so the OBU refuses the write
        await(() -> "OBU命令执行失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The hub's activation (16) reads the card and the OBU; the OBU answers the short OBU-id read with an error status, and the hub ends promptly with the app's own message. */
    @Test
    public void hubActivationEndsPromptlyAfterTheObuIdRead() {
        // Action 16 with the plate, card number and OBU id the hub receives for activation.
        Intent hub = new Intent(RuntimeEnvironment.getApplication(), ObuConnectActivity.class).putExtra("ETC_ACTION_CODE_KEY", 16)
                .putExtra("plate_num", "川A54321").putExtra("card_num", "51010000000000000004").putExtra("obu_id", "3701020304050609");
        IssuingTest.grantHubPermissions();
        ObuConnectActivity connect = Robolectric.buildActivity(ObuConnectActivity.class, hub).setup().get();
        radio = ObuRadio.start(connect, new ObuDevice("QF-OBU-01", "12:34:56:78:9A:BC", ObuDevice.Link.QF)
                .put("esam/mf/01", 0, "51464F4255303031011037010203040506092025060120350601" + "00"));
        logIn(connect);
        JsonObject issued = new JsonObject();
        issued.addProperty("obuNo", "6100000000000004");
        issued.add("vehicle", JsonParser.parseString("{vehPlate:'川A54321',vehColor:0,type:1}"));
        // This entry has the OBU number and a vehicle record with plate 川A54321, the same as the
        // plate extra. It is added before the connect tap, which triggers the hub's lookups.
        TransmitApi.obus.put("3701020304050609", issued);
        connect.findViewById(R.id.rb_obu_connect_obu_qf).performClick();
        connect.findViewById(R.id.btn_connect).performClick();
        // the app's status-word checks are blank, so it goes on to 1009 and finds the blank card read's plate unlike the OBU's
        await(() -> IssuingTest.dialogText("卡片与OBU设备，车辆信息不一致，请确认。"));
    }
}
