/*
 * Drives the OBU connection screen. On creation it reads an order JSON and an action code from the
 * intent extras. After layout it shows an error dialog if the device has no Bluetooth adapter,
 * then asks for Bluetooth permissions and, once those are held, for storage permissions. A radio
 * group stores the chosen brand code in obuType. The connect button re-checks permissions, adapter
 * state and brand before calling the presenter's onConnectClick, which reads order, obuType and
 * action back through the View getters.
 */
package com.wt.sl.sdkep.activity.connect;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.core.MVPActivity;
import com.wt.sl.sdk.tools.LogUtil;
import com.wt.sl.sdkep.net.res.VehicleListRes;

import app.common.JsonUtils;
import app.sdk.lib.core.util.SettingsJumper;
import app.ui.dialog.MessageDialog;

/**
 * obu连接页面
 */
public class EpObuConnectActivity extends MVPActivity<EpObuConnectContract.View, EpObuConnectPresenter>
        implements EpObuConnectContract.View {


    /**
     * Request code that lets onRequestPermissionsResult tell the Bluetooth answer apart from the
     * storage one.
     */
    public final int BLE_PERMISSION_REQ = 1001;
    public final String[] blePermission = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    public final int FILE_PERMISSION_REQ = 1002;
    /**
     * Only brand code 257 needs these; the connect button blocks that brand until they are
     * granted.
     */
    public final String[] filePermission = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };


    /**
     * Brand code picked in the radio group: 256 or 257, and -1 until a choice is made or when an
     * unlisted button is checked; the connect button rejects any other value.
     */
    public int obuType = -1;
    public int action;
    public VehicleListRes.RecordDTO order;

    @Override
    public EpObuConnectPresenter createPresenter() {
        return new EpObuConnectPresenter();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("连接OBU");
        initData();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        // The order arrives as a JSON string under the key order and is rebuilt into a RecordDTO;
        // action uses Bundle.getInt, which gives 0 when the key is absent.
        order = JsonUtils.fromJson(extras.getString("order"), VehicleListRes.RecordDTO.class);
        action = extras.getInt("action");
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        //检测是否支持蓝牙
        if (unavailable()) {
            showErrorAndFinish("手机不支持蓝牙功能，无法使用，请更换其他手机");
            return;
        }
        //获取蓝牙权限
        if (!checkPermission(blePermission)) {
            // The answer arrives later in onRequestPermissionsResult, which then chains the
            // storage request.
            ActivityCompat.requestPermissions(getCurrActivity(), blePermission, BLE_PERMISSION_REQ);
        } else {
            LogUtil.d("已经获得蓝牙权限");
        }
        //获取文件读写权限
        if (checkPermission(blePermission) && !checkPermission(filePermission)) {
            // While the Bluetooth request is pending, this is issued from its result instead; each
            // answer is matched by its own request code.
            ActivityCompat.requestPermissions(getCurrActivity(), filePermission, FILE_PERMISSION_REQ);
        } else if (checkPermission(filePermission)) {
            LogUtil.d("已经获得文件权限");
        }


        //切换OBU厂商（256：齐丰，257：金溢）
        RadioGroup rgObuConnectObuSelect = findViewById(R.id.rg_obu_connect_obu_select);
        // Only records the choice; the value is read when connect is pressed.
        rgObuConnectObuSelect.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_obu_connect_obu_qf) {
                obuType = 256;
            } else if (checkedId == R.id.rb_obu_connect_obu_jy) {
                obuType = 257;
            } else {
                obuType = -1;
            }
        });

        findViewById(R.id.btn_connect).setOnClickListener(v -> {
            // 基础条件检测 start
            if (!checkPermission(blePermission)) {
                showBleReqDialog();
                return;
            }
            // enable() only asks the system to turn Bluetooth on and the click returns, so the
            // user must press connect again once it is on.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                BluetoothAdapter.getDefaultAdapter().enable();
                showToast("请打开蓝牙");
                return;
            }

            int obuType = getObuType();
            if (obuType != 256
                    && obuType != 257) {
                showToast("请选择OBU品牌类型");
                return;
            }

            // Storage permission is checked only for brand 257; brand 256 proceeds with Bluetooth
            // permission alone.
            if (obuType == 257 && !checkPermission(filePermission)) {
                showJYPermissionDialog();
                return;
            }
            // 基础条件检测 end
            getPresenter().onConnectClick();
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BLE_PERMISSION_REQ) {
            if (checkPermission(blePermission)) {
                showToast("蓝牙权限已获得");
            } else {
                showToast("蓝牙权限被拒绝");
            }
            // Runs whether Bluetooth was granted or denied, so storage is still requested after
            // the Bluetooth answer even when Bluetooth was refused.
            if (!checkPermission(filePermission)) {
                ActivityCompat.requestPermissions(getCurrActivity(), filePermission, FILE_PERMISSION_REQ);
            }
        } else if (requestCode == FILE_PERMISSION_REQ) {
            if (checkPermission(filePermission)) {
                showToast("文件读写权限已获得");
            } else {
                showToast("文件读写权限被拒绝");
            }
        }
    }

    /**
     * 打开蓝牙权限提示框
     */
    private void showBleReqDialog() {
        MessageDialog dialog = new MessageDialog(getCurrActivity());
        dialog.setTitle("权限设置");
        dialog.setContent("OBU激活需要蓝牙权限，当前APP未获得，请前往设置");
        dialog.setCancelText("取消");
        dialog.setSureText("设置");
        dialog.setCancelListener(v -> dialog.dismiss());
        // The sure button opens this app's system settings page, where the permission can be
        // switched on by hand.
        dialog.setSureListener(v -> new SettingsJumper().toAppSettings(getCurrActivity()));
        dialog.setTouchable(false);
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
    }

    /**
     * 金溢文件读写权限申请提示框
     */
    private void showJYPermissionDialog() {
        MessageDialog dialog = new MessageDialog(getCurrActivity());
        dialog.setTitle("权限申请");
        dialog.setContent("连接金溢OBU需要文件读写权限，当前APP未获得，请前往设置");
        dialog.setCancelText("取消");
        dialog.setSureText("设置");
        dialog.setCancelListener(v -> dialog.dismiss());
        dialog.setSureListener(v -> new SettingsJumper().toAppSettings(getCurrActivity()));
        dialog.setTouchable(false);
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
    }


    private boolean unavailable() {
        return BluetoothAdapter.getDefaultAdapter() == null;
    }

    @Override
    public void showErrorAndFinish(String msg) {
        // The presenter also reaches this through the View contract; a single OK button dismisses
        // the dialog and then finishes the activity.
        MessageDialog dialog = new MessageDialog(getCurrActivity());
        dialog.setShowCancel(false);
        dialog.setShowMiddle(false);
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
    public VehicleListRes.RecordDTO getOrder() {
        return order;
    }

    @Override
    public int getObuType() {
        return obuType;
    }

    @Override
    public int getEtcActionCode() {
        return action;
    }


}
