/*
 * The screen keeps the intent extras in a Bundle, which is empty when the intent has none, and
 * records the OBU brand from the radio group. Before connecting, it checks for a Bluetooth adapter
 * and asks for the Bluetooth and file permissions. A tap on connect runs its checks in order:
 * Bluetooth permission, Bluetooth switched on, then file permission for the JY brand. Only when
 * all pass does it call the presenter. The presenter reads its input back through the ObuView
 * getters, which all read the stored extras. onCreate therefore has to run before any of them.
 */
package com.wt.sl.sdk.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.AccountInfoResponse;
import com.wt.sl.sdk.bean.obu.VehicleBean;
import com.wt.sl.sdk.core.MVPActivity;

import app.common.AppConfig;
import app.common.JsonUtils;
import app.common.StorageKeys;
import app.obu.publish.ObuContract;
import app.obu.publish.ObuPublishPresenter;
import app.sdk.lib.core.util.SettingsJumper;
import app.ui.dialog.MessageDialog;

/**
 * OBU连接页面: the user picks the OBU brand (256 / 257) and connects; the presenter then runs the
 * step of ETC_ACTION_CODE_KEY (8 card, 9 OBU, 16 activate, 17 card exchange, 18 OBU exchange)
 * with the data the caller put in the extras.
 */
public class ObuConnectActivity extends MVPActivity<ObuContract.ObuView, ObuPublishPresenter> implements ObuContract.ObuView {

    /**
     * The two request codes tell the answers apart in onRequestPermissionsResult.
     */
    public final int BLE_PERMISSION_REQ = 1001;
    /**
     * Bluetooth and location permissions are asked for together; the connect button needs all of
     * them.
     */
    public final String[] blePermission = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    public final int FILE_PERMISSION_REQ = 1002;
    /**
     * Only the JY brand needs these at connect time.
     */
    public final String[] filePermission = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * The value stays NONE_SELECTED until a radio button is picked, and any other checked id maps
     * back to it.
     */
    public int obuType = AppConfig.NONE_SELECTED;
    public Bundle extras;

    @Override
    public ObuPublishPresenter createPresenter() {
        return new ObuPublishPresenter();
    }

    @Override
    public boolean needInitTitleBar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ep_obu_connect;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("连接OBU");
        // Using an empty Bundle when there are no extras keeps the getters from failing on null.
        // Keys that are missing then give 0 or null.
        extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The file request waits for the Bluetooth answer; a second request while one is pending is refused.
        if (requestCode == BLE_PERMISSION_REQ && !checkPermission(filePermission)) {
            // This runs whether or not the Bluetooth permissions were granted, because only the
            // file permission is checked. The answer to the file request itself is not acted on
            // here.
            ActivityCompat.requestPermissions(getCurrActivity(), filePermission, FILE_PERMISSION_REQ);
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Without an adapter, the method returns before any listener is set. The activity finishes
        // when the user confirms the dialog.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            showErrorAndFinish("手机不支持蓝牙功能，无法使用，请更换其他手机");
            return;
        }
        if (!checkPermission(blePermission)) {
            ActivityCompat.requestPermissions(getCurrActivity(), blePermission, BLE_PERMISSION_REQ);
        }
        // requestPermissions does not wait for an answer, so this is true only if the Bluetooth
        // permissions were already held. At most one request is made in each pass.
        if (checkPermission(blePermission) && !checkPermission(filePermission)) {
            ActivityCompat.requestPermissions(getCurrActivity(), filePermission, FILE_PERMISSION_REQ);
        }
        RadioGroup obuSelect = findViewById(R.id.rg_obu_connect_obu_select);
        obuSelect.setOnCheckedChangeListener((group, checkedId) -> obuType = checkedId == R.id.rb_obu_connect_obu_qf
                ? AppConfig.OBU_TYPE_QF : checkedId == R.id.rb_obu_connect_obu_jy ? AppConfig.OBU_TYPE_JY : AppConfig.NONE_SELECTED);
        // The checks below run in order, and the first one that fails ends the tap.
        findViewById(R.id.btn_connect).setOnClickListener(v -> {
            if (!checkPermission(blePermission)) {
                showSettingsDialog("OBU连接需要蓝牙权限，当前APP未获得，请前往设置");
                return;
            }
            // Bluetooth is switched on and the user taps connect again once it is on
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                // enable() does not wait for Bluetooth to come on; the tap ends here.
                BluetoothAdapter.getDefaultAdapter().enable();
                showToast(R.string.toast_open_ble_please);
                return;
            }
            // The QF brand, and no selection, need no file permission.
            if (obuType == AppConfig.OBU_TYPE_JY && !checkPermission(filePermission)) {
                showSettingsDialog("连接金溢OBU需要文件读写权限，当前APP未获得，请前往设置");
                return;
            }
            // The presenter takes the brand and the order data from the getters below.
            getPresenter().onObuConnected();
        });
    }

    /**
     * The dialog can be closed only through its buttons. Cancel dismisses it; the sure button
     * opens the app's settings page.
     */
    private void showSettingsDialog(String msg) {
        MessageDialog dialog = new MessageDialog(getCurrActivity());
        dialog.setTitle("权限设置");
        dialog.setContent(msg);
        dialog.setSureText("设置");
        dialog.setCancelListener(v -> dialog.dismiss());
        dialog.setSureListener(v -> new SettingsJumper().toAppSettings(getCurrActivity()));
        dialog.setTouchable(false);
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
    }

    @Override
    public void showErrorAndFinish(String msg) {
        // The dialog's single button is the only way out, and it finishes the activity after
        // dismissing.
        MessageDialog dialog = new MessageDialog(getCurrActivity());
        dialog.setShowCancel(false);
        dialog.setCancelable(false);
        dialog.setTouchable(false);
        dialog.setIconRes(R.mipmap.ic_vehicle_query_warning);
        dialog.setContent(msg);
        dialog.setSureText("确定");
        dialog.setSureListener(v -> {
            dialog.dismiss();
            currFinish();
        });
        dialog.create();
        dialog.show();
    }

    @Override
    public int getObuType() {
        return obuType;
    }

    @Override
    public int getEtcActionCode() {
        // Gives 0 when the key is absent.
        return extras.getInt(StorageKeys.KEY_ETC_ACTION_CODE);
    }

    /** The order id (card and OBU issuing), handed on to the issuing screen. */
    @Override
    public String getClientNo() {
        return extras.getString("ORDER_ID_KEY");
    }

    @Override
    public AccountInfoResponse getAccountInfo() {
        // The JSON string is parsed on every call; nothing is cached here.
        return JsonUtils.fromJson(extras.getString("ACCOUNT_INFO_KEY"), AccountInfoResponse.class);
    }

    @Override
    public VehicleBean getVehicle() {
        return JsonUtils.fromJson(extras.getString("VEHICLE_INFO_KEY"), VehicleBean.class);
    }

    @Override
    public long getTimestamp() {
        // Gives 0 when the key is absent.
        return extras.getLong("ORDER_CREATE_TIME_KEY");
    }

    /** The plate of the vehicle (activation, card exchange). */
    @Override
    public String getPlateNum() {
        return extras.getString("plate_num");
    }

    /** The card bound to the vehicle (activation, exchanges). */
    @Override
    public String getCardNum() {
        return extras.getString("card_num");
    }

    /** The OBU to activate. */
    @Override
    public String getObuId() {
        return extras.getString("obu_id");
    }

    /** The plate colour (card exchange). */
    @Override
    public int getPlateColor() {
        // Gives 0 when the key is absent.
        return extras.getInt("plate_color");
    }

    /** The exchange order (card and OBU exchange). */
    @Override
    public String getTradeNo() {
        return extras.getString("exchange_order_id");
    }

    /** The exchange description (card exchange). */
    @Override
    public String getExchangeDes() {
        return extras.getString("exchange_change_des");
    }
}
