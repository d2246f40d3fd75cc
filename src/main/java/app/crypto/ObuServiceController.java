/*
 * Keeps a connection to a Bluetooth LE device through the bound BlueToothService and offers
 * blocking scan, connect and card operations on top of it. openService binds the service and
 * registers mGattUpdateReceiver, which turns the service's local broadcasts into mConnectionState
 * values and, through mHandler, into ConnectionListener callbacks. The connect methods start a
 * scan or connect in the service and then poll mConnectionState until the receiver reports
 * discovery, a disconnect, or their own timeout ends the wait. Most device operations first run
 * checkParams and isServicesReady, record failures in BleApi.result, and then call the service,
 * BleApi or one of three command families picked by mEsamFlag. Calls are expected in the order
 * open, wait for onServiceConnected, connect, operate, then disconnectDevice and closeService or
 * stopService.
 */
package app.crypto;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannovio.obusdk.data.CardInformation;
import com.lannovio.obusdk.data.DeviceInformation;
import com.lannovio.obusdk.manage.BlueToothService;

import app.ble.device.BleApi;
import app.ble.device.BleProtocol;
import app.ble.device.BleWriter;
import app.ble.device.BluetoothConfig;
import app.ble.device.CardCommands;
import app.ble.device.CardCommands2;
import app.ble.device.CardOperations;
import app.ble.device.CompletionListener;
import app.ble.device.DebugUtil;
import app.ble.device.ResultListener;
import app.ble.device.StatusListener;

import device.util.LogUtil2;

import obu.sdk.model.CardOwner;
import obu.sdk.model.CardRecord;
import obu.sdk.model.ConnectState;
import obu.sdk.model.FileInfo;
import obu.sdk.model.ObuDeviceInfo;
import obu.sdk.model.ObuSystemInformation;
import obu.sdk.model.RequestResult;
import obu.sdk.model.ResultCode;
import obu.sdk.model.TransactionRecord;

import java.util.ArrayList;
import java.util.List;

public class ObuServiceController {
    /**
     * Static, so every controller instance shares it. It is set by onServiceConnected, and cleared
     * by closeService, stopService and onServiceDisconnected.
     */
    public static BlueToothService mService;
    public String TAG = "ServiceControl";
    public Context mContext = null;
    public BluetoothAdapter mBtAdapter = null;
    /**
     * True between a successful bindService in openService and the unbind in closeService or
     * stopService; while it is set, openService refuses to bind again.
     */
    public boolean mBinded = false;
    /**
     * Written by mGattUpdateReceiver on each service broadcast and reset to CONNECT_IDLE by the
     * connect methods; isServicesReady accepts only SERVICES_DISCOVERED, and the wait loops in
     * connectDevice, connectByAddress and disconnectDevice poll this value.
     */
    public ConnectState mConnectionState = ConnectState.CONNECT_IDLE;
    public String mDeviceAddress = null;
    /**
     * Scan window in milliseconds used by connectDevice; setScanTimeout takes seconds and stores
     * them here multiplied by 1000.
     */
    public int mScanTime = 8 * 1000;

    /**
     * Makes openService start the service before binding it, and adds a 500 ms pause in
     * onDeviceFound. Set it with setYunnanMode before openService.
     */
    public boolean mIsYunnan = false;

    /** Sends a local broadcast through the bound service, as its own GATT events go out. */
    public static class BroadcastSender {
        public static void send(String action) {
            if (mService != null) mService.broadcastAction(action);
        }
    }

    /**
     * Only valid while mService is set, since disconnectGatt is called on it directly.
     */
    public static void releaseBleService(){
        mService.disconnectGatt();
    }

    /**
     * Intent used in Yunnan mode for both startService and bindService; the other branch of
     * openService builds a local intent instead.
     */
    public Intent service2 = null;

    public final int ICC_CHANNEL = 1;
    public final int SE_CHANNEL = 2;
    public final int ESAM_CHANNEL = 3;

    /**
     * Selects the command family used by writeData, resetDevice, executeWithTimeout and the other
     * card methods: 0 picks CardCommands2, 1 picks CardOperations, and any other value picks
     * CardCommands. readChipType is the only writer in this class.
     */
    public int mEsamFlag = 0;

    private void debugLog(String msg) {
        LogUtil2.logDebugWithTag(TAG, msg);
    }

    private void infoLog(String msg) {
        LogUtil2.logInfoWithTag(TAG, msg);
    }

    private void readChipType(){
        // A negative self-test result leaves mEsamFlag unchanged, so the previous value, or the
        // default 0, stays in use.
        int flag = BleApi.checkSelfTestResult();
        if (flag >= 0)
            mEsamFlag = flag;
        DebugUtil.writeBleLog("mEsamFlag = " + mEsamFlag);
    }

    // records the error and returns false when the adapter, Bluetooth or the service is unavailable
    private boolean checkParams()
    {
        // Preset result code; each failing check below overwrites it, so when all checks pass this
        // is the value BleApi.result keeps.
        BleApi.result.setResult(65543, 0);
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            mConnectionState = ConnectState.ADAPTER_NULL;
            BleApi.result.setResult(65537, 0);
            return false;
        }

        if (!defaultAdapter.isEnabled()) {
            mConnectionState = ConnectState.BT_DISABLE;
            BleApi.result.setResult(65547, 0);
            return false;
        }

        // mService is only set once onServiceConnected has run, so calls made right after
        // openService returns fail here until the binding completes.
        if (mService == null) {
            BleApi.result.setResult(65541, 0);
            mConnectionState = ConnectState.SERVICE_INVALID;
            return false;
        }
        return true;
    }

    /**
     * Lists exactly the eight actions mGattUpdateReceiver tests for; an action handled in the
     * receiver but missing here would never be delivered to it.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bluetooth.manage.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.bluetooth.manage.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.bluetooth.manage.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.bluetooth.manage.DEVICE_DOES_NOT_SUPPORT_UART");
        intentFilter.addAction("com.bluetooth.manage.ACTION_NOT_FIND_DEVICE");
        intentFilter.addAction("com.bluetooth.manage.ACTION_FIND_DEVICE");
        intentFilter.addAction("com.bluetooth.manage.ACTION_START_SCAN");
        intentFilter.addAction("com.bluetooth.manage.ACTION_STOP_SCAN");

        return intentFilter;
    }

    public ConnectionListener connectionListener = null;

    public int mStatusValue = 0;
    /**
     * Set by onDeviceFound once a connection is requested, and cleared when services are
     * discovered or the link drops; a drop while it is still set is reported as onTimeout in
     * addition to onError.
     */
    public boolean mLinkDevice = false;

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by sendChannelCommand for a non-null command; the 500 ms pause delays the
                // onWrite callback on the handler thread.
                case 1://ble write
                    String cmd = msg.getData().getString("channel");
                    String rsp = msg.getData().getString("response");
                    sleep(500);
                    connectionListener.onWrite(cmd, rsp);
                    break;

                // Posted once per services-discovered event; it issues an ICC_CHANNEL request with
                // a null command, which does not post message 1 back, then reports onConnected
                // after a 500 ms pause.
                case 2:
                    sendChannelCommand("ICC_CHANNEL", null);
                    sleep(500);
                    connectionListener.onConnected();
                    break;
                default:
                    break;
            }
        }
    };

    public final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The checks are separate ifs, but each action string matches only one of them, so
            // exactly one branch runs for each filtered action.
            final String action = intent.getAction();

            if (action.equals("com.bluetooth.manage.ACTION_GATT_CONNECTED")) {
                Log.e(TAG, "ACTION_GATT_CONNECTED");
                DebugUtil.writeBleLog("ACTION_GATT_CONNECTED");
                mConnectionState = ConnectState.CONNECT_ALREADY;
            }

            if (action.equals("com.bluetooth.manage.ACTION_GATT_DISCONNECTED")) {
                Log.e(TAG, "ACTION_GATT_DISCONNECTED");
                DebugUtil.writeBleLog("ACTION_GATT_DISCONNECTED");
                mConnectionState = ConnectState.DISCONNECTED;

                // Every disconnect reports onError; mLinkDevice then decides whether onTimeout
                // follows.
                if(connectionListener != null) {
                    connectionListener.onError();
                }

                if (mLinkDevice) {
                    if (connectionListener != null) {
                        connectionListener.onTimeout();
                    }
                    mLinkDevice = false;
                }

            }

            if (action.equals("com.bluetooth.manage.ACTION_GATT_SERVICES_DISCOVERED")) {
                Log.e(TAG, "ACTION_GATT_SERVICES_DISCOVERED");
                DebugUtil.writeBleLog("ACTION_GATT_SERVICES_DISCOVERED");

                // The guard ignores repeated discovery broadcasts until a connect method resets
                // the state, so onConnected is triggered once per connection. The 300 ms pause
                // runs on the thread delivering the broadcast, before the new state becomes
                // visible to the wait loops.
                if (mConnectionState != ConnectState.SERVICES_DISCOVERED) {
                    DebugUtil.sleepMillis(300);
                    mConnectionState = ConnectState.SERVICES_DISCOVERED;

                    if(connectionListener != null) {
                        mHandler.sendEmptyMessage(2);
                    }

                    if (mLinkDevice) {
                        mLinkDevice = false;
                    }
                }

            }

            if (action.equals("com.bluetooth.manage.DEVICE_DOES_NOT_SUPPORT_UART")) {
                Log.e(TAG, "DEVICE_DOES_NOT_SUPPORT_UART");
                DebugUtil.writeBleLog("DEVICE_DOES_NOT_SUPPORT_UART");
                // Marks the link unusable and requests a disconnect; the connect wait loops then
                // end on the later DISCONNECTED broadcast or on their own timeout.
                mConnectionState = ConnectState.SERVICE_INVALID;
                mService.disconnect();
            }

            if (action.equals("com.bluetooth.manage.ACTION_NOT_FIND_DEVICE")) {
                Log.e(TAG, "ACTION_NOT_FIND_DEVICE");
                DebugUtil.writeBleLog("ACTION_NOT_FIND_DEVICE");
                mConnectionState = ConnectState.NO_FIND_DEVICE;
            }

            if (action.equals("com.bluetooth.manage.ACTION_FIND_DEVICE")) {
                mConnectionState = ConnectState.FOUND_DEVICE;
                // The found address arrives as a string extra; discovery is cancelled at once, and
                // FOUND_DEVICE ends the scan loop in connectDevice.
                mDeviceAddress = intent.getStringExtra("com.bluetooth.manage.EXTRA_DATA");
                Log.d(TAG, "... onActivityResultdevice.address==" + mDeviceAddress);
                mService.cancelDiscovery();
            }

            if (action.equals("com.bluetooth.manage.ACTION_START_SCAN")) {
                Log.e(TAG, "ACTION_START_SCAN");
                DebugUtil.writeBleLog("ACTION_START_SCAN");
                mConnectionState = ConnectState.SCANNING;
            }

            if (action.equals("com.bluetooth.manage.ACTION_STOP_SCAN")) {
                Log.e(TAG, "ACTION_STOP_SCAN");
                // SCAN_TIMEOUT is the other state that ends the scan loop in connectDevice.
                mConnectionState = ConnectState.SCAN_TIMEOUT;

                // The list is filled only for logging here; connectDevice reads the candidates
                // again itself after its loop ends. Each entry carries the device name in
                // getResponseHex, the address in getRequestHex and the signal value in
                // getErrorCode, as the log labels show.
                List<RequestResult> deviceInfoList = new ArrayList<RequestResult>();
                boolean found = mService.setScanFilters(deviceInfoList);
                if (!found) {
                    DebugUtil.writeBleLog("ACTION_STOP_SCAN: 没有搜索到设备");
                } else {
                    DebugUtil.writeBleLog("ACTION_STOP_SCAN: find device num = "
                            + deviceInfoList.size());
                    if(deviceInfoList.size() == 0){
                        DebugUtil.writeBleLog("don't find device");
                    }
                    for (RequestResult sr : deviceInfoList) {
                        Log.i(TAG, "devName: " + sr.getResponseHex());
                        Log.i(TAG, "devAddress: " + sr.getRequestHex());
                        Log.i(TAG, "rssi: " + sr.getErrorCode());
                    }
                }
            }
        }
    };


    /**
     * Connect entry for a caller that has already found the device: it only requests the
     * connection and returns true without waiting, and completion arrives later through the
     * ACTION_GATT_SERVICES_DISCOVERED broadcast and the handler's onConnected callback.
     */
    public boolean onDeviceFound(BluetoothDevice device, int rssi) {
        if(this.mIsYunnan){
            sleep(500);
        }

        if (!checkParams()) {
            return false;
        }

        // A refused connect request is recorded in BleApi.result and leaves mLinkDevice untouched.
        if (!mService.connect(device.getAddress())) {
            BleApi.result.setResult(65539, 0);
            return false;
        }

        mLinkDevice = true;
        return true;
    }

    /**
     * The query and command methods below mostly share one shape: checkParams, then
     * isServicesReady, then a single service call whose return of 0 becomes true; the object or
     * list passed in is filled by the service.
     */
    public boolean queryByAddr(CardInformation cardInformation)
    {
        if (!checkParams()) {
            return false;
        }

        if (!isServicesReady()) {
            return false;
        }

        return mService.readCardInformation(cardInformation) == 0;

    }

    public boolean queryByIndex(int index, List<CardRecord> listCardRecord)
    {
        if (!checkParams()) {
            return false;
        }

        if (!isServicesReady()) {
            return false;
        }

        return mService.saveFileRecords(index, listCardRecord) == 0;
    }

    public boolean queryCard(String cardNumber,  int isLastPurse,  List<TransactionRecord> listTransactionRecord)
    {
        if (!checkParams()) {
            return false;
        }

        if (!isServicesReady()) {
            return false;
        }

        return mService.readFileEntries(cardNumber, isLastPurse,  listTransactionRecord) == 0;
    }

    public boolean queryCardInfo(String cardNumber, CardOwner cardOwner)
    {
        if (!checkParams()) {
            return false;
        }

        if (!isServicesReady()) {
            return false;
        }

        return mService.readOwner(cardNumber, cardOwner) == 0;
    }

    /**
     * All recharge arguments go unchanged to parseCardData, and only a status of 0 counts as
     * success.
     */
    public boolean sendOperationCommand(int rechargeMoney, String rechargePid, String rechargeData, String rechargeRnd, String pinCode, ObuDeviceInfo obuDeviceInfo)
    {
        if (!checkParams()) {
            return false;
        }

        if (!isServicesReady()) {
            return false;
        }

        int rechargeStatus = mService.parseCardData(rechargeMoney, rechargePid,  rechargeData,  rechargeRnd, pinCode, obuDeviceInfo);
        return rechargeStatus == 0;
    }


    public boolean sendRefundCommand(String refundType, ObuDeviceInfo obuDeviceInfo)
    {
        if (!checkParams()) {
            return false;
        }

        if (!isServicesReady()) {
            return false;
        }

        return mService.readCardNumber(refundType, obuDeviceInfo) == 0;

    }

    /**
     * Any exception is printed and swallowed, so the teardown in closeService and stopService goes
     * on to unbind and stop the service.
     */
    private void unregisterLocalReceiver() {
        try {
            if(mContext != null) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mGattUpdateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Tears down in a fixed order: drop the GATT link, close the service, stop listening, unbind,
     * then stop the service and clear mService. Clearing it by hand is needed because
     * onServiceDisconnected is not called for an unbind the client makes itself; since mService is
     * static, every controller loses the service at once.
     */
    public void closeService() {
        try {
            infoLog("closeService");

            if (mService != null) {
                mService.disconnectGatt();
                mService.close();
            }
            unregisterLocalReceiver();

            if (mBinded) {
                mContext.unbindService(mServiceConnection);
                mBinded = false;
            }


            if (mService != null) {
                mService.stopSelf();
                mService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Same teardown as closeService except that the link is ended with disconnect rather than
     * disconnectGatt; it logs the same closeService text.
     */
    public void stopService() {
        try {
            infoLog("closeService");
            Log.e(TAG, "closeService");
            if (mService != null) {
                mService.disconnect();
                mService.close();
            }
            unregisterLocalReceiver();

            if (mBinded) {
                mContext.unbindService(mServiceConnection);
                mBinded = false;
            }


            if (mService != null) {
                mService.stopSelf();
                mService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    public ServiceConnection mServiceConnection = new ServiceConnection() {
        // The cast to LocalBinder means the binder must come from BlueToothService running in this
        // process. A failed initialize is only logged: mService stays set and checkParams will
        // still pass.
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((BlueToothService.LocalBinder) rawBinder).getService();
            Log.e("mServiceConnection", "onServiceConnected mService= " + mService);

            if (!mService.initialize()) {
                Log.i("mServiceConnection", "Unable to initialize Bluetooth");
            }
        }

        // Called by the system when the connection to the service is lost, not on an unbind;
        // clearing mService makes later checkParams calls fail.
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;

        }
    };

    public ConnectState getConnectState() {
        return mConnectionState;
    }

    /**
     * Narrows the scan to the given address with setScanFilter and then runs the full
     * scan-and-connect flow of connectDevice.
     */
    public ResultCode connectToDevice(String address) {
        if (!checkParams()) {
            return ResultCode.BLE_INVALID;
        }

        mService.setScanFilter(address);
        return connectDevice();
    }

    public DeviceInformation getDeviceInfo() {

        if (!checkParams()) {
            return null;
        }

        if (!isServicesReady()) {
            return null;
        }

        DeviceInformation dev = new DeviceInformation();
        dev.deviceName = mService.getDeviceName();
        dev.deviceAddress = mService.getConnectedAddress();
        dev.serialNumber = BleApi.getSerialNumber();
        dev.version = BleApi.readDeviceDetail();
        // Status codes above 15 give the normal-battery text and 15 or below the low-battery text;
        // for example 16 is normal and 15 is low.
        if (BleApi.getStatusCode() > 15) {
            dev.batteryStatus = "电量正常";
        } else {
            dev.batteryStatus = "低电";
        }
        dev.obuId = BleApi.getDeviceSerial();

        return dev;
    }

    /**
     * Interruption is printed and swallowed, so the pause may end early and the thread's interrupt
     * flag is left cleared.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Blocking scan and connect: start discovery, wait for the receiver to report a found device
     * or the end of the scan, pick the strongest candidate, connect, wait for service discovery,
     * and in modes 2 and 4 also wait for BleWriter. The waits end only when mGattUpdateReceiver
     * changes mConnectionState, so this must run on a thread other than the one delivering those
     * broadcasts.
     */
    public ResultCode connectDevice() {
        DebugUtil.writeBleLog("connectDevice():start");

        if (!checkParams()) {
            return ResultCode.BLE_INVALID;
        }

        if(!mService.startDiscovery((long) mScanTime)) {
            return ResultCode.BLE_INVALID;
        }

        // This loop has no deadline of its own: it checks every 500 ms and relies on the service
        // broadcasting ACTION_FIND_DEVICE or ACTION_STOP_SCAN.
        while (true) {
            sleep(500);
            if (mConnectionState == ConnectState.FOUND_DEVICE) {
                mService.cancelDiscovery();
                break;
            } else if (mConnectionState == ConnectState.SCAN_TIMEOUT) {
                break;
            }
        }

        List<RequestResult> deviceInfoList = new ArrayList<RequestResult>();
        boolean found = mService.setScanFilters(deviceInfoList);
        if (!found) {
            BleApi.result.setResult(65539, 0);
            DebugUtil.writeBleLog("connectDevice: 没有搜索到设备");
            Log.e(TAG, "NO_FIND_DEVICE");
            return ResultCode.NO_FIND_DEVICE;
        } else {
            DebugUtil.writeBleLog("connectDevice: find device num = "
                    + deviceInfoList.size());
            if(deviceInfoList.size() == 0){
                DebugUtil.writeBleLog("don't find device");
            }
            // Starting from the first entry, a later entry replaces the choice only when its value
            // is strictly greater; for values -70, -55 and -80 the choice moves to index 1 at -55
            // and stays there, and on a tie the earlier entry wins.
            int r = deviceInfoList.get(0).getErrorCode();
            int i = 0;

            // pick the device with the strongest signal
            for (int p = 0; p < deviceInfoList.size(); p++) {
                DebugUtil.writeBleLog("devName: " + deviceInfoList.get(p).getResponseHex());
                DebugUtil.writeBleLog("devAddress: " + deviceInfoList.get(p).getRequestHex());
                DebugUtil.writeBleLog("rssi: " + deviceInfoList.get(p).getErrorCode());
                if (deviceInfoList.get(p).getErrorCode() > r) {
                    r = deviceInfoList.get(p).getErrorCode();
                    i = p;
                }
            }

            int deviceCount = deviceInfoList.size();

            if(deviceCount == 0){
                return ResultCode.NO_FIND_DEVICE;
            }

            RequestResult sr = deviceInfoList.get(i);
            DebugUtil
                    .writeBleLog("connectDevice: link address = " + sr.getResponseHex() + sr.getRequestHex() + sr.getErrorCode());
            DebugUtil.sleepMillis(100);
            if (!mService.connect(sr.getRequestHex())) {
                BleApi.result.setResult(65539, 0);
                return ResultCode.NO_FIND_DEVICE;
            } else {
                long startTick = System.currentTimeMillis();
                // Reset after the connect request so that an old FOUND_DEVICE or
                // SERVICES_DISCOVERED state cannot end the wait, and so that the receiver's guard
                // lets the next discovery broadcast through.
                mConnectionState = ConnectState.CONNECT_IDLE;
                while (true) {
                    if (mConnectionState == ConnectState.SERVICES_DISCOVERED) {
                        break;
                    } else{
                        sleep(50);
                        // After 20 s without service discovery the service is closed and TIMEOUT
                        // is returned; a DISCONNECTED broadcast also returns TIMEOUT, but without
                        // closing.
                        if ((System.currentTimeMillis() - startTick) > 20 * 1000) //add timeout 20s
                        {
                            DebugUtil.writeBleLog("connectDevice: wait SERVICES_DISCOVERED timeout");
                            BleApi.result.setResult(65550, 0);
                            mService.close();
                            return ResultCode.TIMEOUT;
                        }

                        if (mConnectionState == ConnectState.DISCONNECTED) {
                            DebugUtil.writeBleLog("connectDevice: receive DISCONNECTED");
                            BleApi.result.setResult(65550, 0);
                            return ResultCode.TIMEOUT;
                        }
                    }
                }

                // In modes 2 and 4 it waits until BleWriter.isInitTimeout reports true, polling
                // every 100 ms for at most 2 s, which is about 20 checks; a disconnect during that
                // wait also gives TIMEOUT.
                if (BleApi.mode == 2 || BleApi.mode == 4) {
                	 long startTick1 = System.currentTimeMillis();
                	 boolean timeout = BleWriter.isInitTimeout();
                	 
                     while (!timeout) {
                     	if ((System.currentTimeMillis() - startTick1) > 2 * 1000 || mConnectionState == ConnectState.DISCONNECTED)
                         {
                     		return ResultCode.TIMEOUT;
                         } else{
                             sleep(100);
                         }
                         timeout = BleWriter.isInitTimeout();
                     }
                    
                }
            }
        }

        return ResultCode.SUCCESS;
    }

    /**
     * Binding is asynchronous: a true return only means bindService accepted the request, and
     * mService is filled in later by onServiceConnected. Returns false when there is no adapter,
     * when this controller is already bound, when binding is refused or when any exception is
     * thrown.
     */
    public boolean openService(Context context) {
        try {
            infoLog("openService");
            mContext = context;

            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBtAdapter== null) {
                Log.e("Servicecontrol", "mBtAdapter is null");
                BleApi.result.setResult(65537, 0);
                mConnectionState = ConnectState.ADAPTER_NULL;
                return false;
            }
            if (mBinded) {
                Log.e("Servicecontrol", "mService has Registered");
                BleApi.result.setResult(65546, 0);
                return false;
            }
            mBinded = false;
            boolean isBind = false;
            if (mIsYunnan) {
                Log.e("openService", "is yunnan");

                service2 = new Intent(mContext, BlueToothService.class);
                mContext.startService(service2);

                // In Yunnan mode the started service is then bound, so mService arrives later in
                // onServiceConnected as in the other branch.
                isBind = mContext.bindService(service2, mServiceConnection, Context.BIND_AUTO_CREATE);
            }else {
                Log.e("Servicecontrol", "bind bluetoothservice");
                Intent bindIntent = new Intent(mContext, BlueToothService.class);
                isBind = mContext.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
            // The receiver is registered only after a successful bind, which matches the
            // unregister in the teardown methods.
            if(isBind){
                Log.e("Servicecontrol", "registerReceiver LocalBroadcastManager");
                mBinded = true;
                LocalBroadcastManager.getInstance(mContext).registerReceiver(
                        mGattUpdateReceiver, makeGattUpdateIntentFilter());
            }else {
                mBinded = false;
                mConnectionState = ConnectState.SERVICE_INVALID;
                BleApi.result.setResult(65541, 0);
            }
            // Runs after both bind outcomes, but not after the two early returns above.
            BluetoothConfig.setArea(2);
            return isBind;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only SERVICES_DISCOVERED counts as ready; CONNECT_ALREADY alone is not enough.
     */
    public boolean isServicesReady() {
        if (mConnectionState == ConnectState.SERVICES_DISCOVERED) {
            return true;
        }

        BleApi.result.setResult(65542, 0);
        return false;
    }

    public boolean isSuccessStatus() {

        return BleApi.getStatus() == 0;
    }

    /**
     * Returns -1 when a check fails, otherwise whatever BleApi.queryStatusCode returns.
     */
    public int getCardStatus() {
        if (!checkParams()) {
            return -1;
        }

        if (!isServicesReady()) {
            return -1;
        }

        return BleApi.queryStatusCode();
    }

    public String readDeviceString() {
        if (!checkParams()) {
            return null;
        }

        if (!isServicesReady()) {
            return null;
        }

        return BleApi.getDeviceName();
    }

    public ObuSystemInformation getSystemInformation() {
        if (!checkParams()) {
            return null;
        }

        if (!isServicesReady()) {
            return null;
        }

        return BleApi.readSystemInfo();
    }

    public boolean executeCommand(String command) {
        if (!checkParams()) {
            return false;
        }

        if (!isServicesReady()) {
            return false;
        }

        return BleApi.writeStringData(command);
    }

    /**
     * Flag 0 sends configure(0) only in mode 0 and succeeds without contacting the device in other
     * modes; flag 1 asks BleApi.isLinkOnline; any other flag returns false.
     */
    public boolean handshake(byte flag) {
        if (!checkParams()) {
            return false;
        }

        if (!isServicesReady()) {
            return false;
        }

        if (flag == 0) {
            if (BleApi.mode == 0) {
                return BleProtocol.configure((byte)0x00);
            }
            return true;
        }else if(flag == 1) {
            Log.e(TAG, "doShakeHands");
            DebugUtil.writeBleLog("ObuDisconnect-doShakeHands");
            return BleApi.isLinkOnline();
        }

        return false;
    }

    public boolean setMode(byte mode) {
        if (!checkParams()) {
            return false;
        }

        if (!isServicesReady()) {
            return false;
        }

        return BleApi.setWorkMode(mode);
    }

    /**
     * Blocks for the whole scan window. scanTime is in milliseconds, and any value outside 2000 to
     * 60000 becomes 20000, so 1500 gives 20000 and 5000 stays 5000. The list passed in receives
     * the candidates, and the return is what setScanFilters reports, even when the list is empty.
     */
    public boolean scanDevice(List<RequestResult> deviceList, long scanTime) {
        if (!checkParams()) {
            return false;
        }

        long t = 20 * 1000;
        if (scanTime < 2 * 1000 || scanTime > 60 * 1000) {
            t = 20 * 1000;
        } else {
            t = scanTime;
        }

        if(!mService.startDiscovery(t)) {
            return false;
        }

        // the scan runs asynchronously, so its window is waited out before reading results
        sleep(t);

        boolean found = mService.setScanFilters(deviceList);
        if (!found) {
            BleApi.result.setResult(65539, 0);
            DebugUtil.writeBleLog("没有搜索到设备");
        } else {
            DebugUtil.writeBleLog("find device num = " + deviceList.size());
            if(deviceList.size() == 0){
                DebugUtil.writeBleLog("don't find device");
            }
            for (RequestResult sr : deviceList) {
                DebugUtil.writeBleLog("devName: " + sr.getResponseHex());
                DebugUtil.writeBleLog("devAddress: " + sr.getRequestHex());
                DebugUtil.writeBleLog("rssi: " + sr.getErrorCode());
            }
        }
        return found;
    }

    /**
     * Takes seconds, unlike scanDevice: 5 becomes 5000 ms in mScanTime, while 1 or 61 fall back to
     * 20000 ms.
     */
    public void setScanTimeout(int scanTime) {
        if (scanTime < 2 || scanTime > 60) {
            mScanTime = 20 * 1000;
        } else {
            mScanTime = scanTime * 1000;
        }
    }

    /**
     * Channel names map to the indexes 0, 1 and 2. Name validation runs before checkParams, so an
     * unknown name keeps its own result code instead of having it overwritten by checkParams.
     */
    public boolean sendChannelCommand(String channel, String command) {
        if (channel == null) {
            BleApi.result.setResult(65540, 0);
            return false;
        }

        int channelIndex;
        if (channel.equals("ICC_CHANNEL")) {
            channelIndex = 0;
        } else if (channel.equals("SE_CHANNEL")) {
            channelIndex = 1;
        } else if (channel.equals("ESAM_CHANNEL")) {
            channelIndex = 2;
        } else {
            BleApi.result.setResult(65540, 0);
            return false;
        }

        if (!checkParams()) {
            return false;
        }

        if (!isServicesReady()) {
            return false;
        }

        String response;
        // A null command asks BleApi.getCardNoByType for the channel; otherwise the command goes
        // through exchangeCommand, whose first argument is true for the SE and ESAM channels, and
        // the reply is read back from the same one-element array.
        if (command == null) {
            response = BleApi.getCardNoByType((byte) channelIndex);
            if (response == null) {
                return false;
            }
        } else {
            String[] buffer = {command};
            if (BleApi.exchangeCommand(channelIndex != 0, 1, buffer) != 0) {
                return false;
            }
            response = buffer[0];
        }

        // the response is handed to the listener on the handler's thread
        if (connectionListener != null && command != null) {
            Message message = Message.obtain();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("channel", channel);
            bundle.putString("response", response);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
        return true;
    }

    /**
     * Connects straight to a known address without scanning, after DebugUtil.isMacAddress accepts
     * it. The wait mirrors connectDevice but with a 15 s limit and without closing the service on
     * timeout; a refused connect returns NO_FIND_DEVICE without setting a result code.
     */
    public ResultCode connectByAddress(String btName, String btAddress) {

        DebugUtil.writeBleLog("connectDevice(String name, String address) :start");
        if(!DebugUtil.isMacAddress(btAddress))
        {
            BleApi.result.setResult(65540, 0);

            return ResultCode.PARA_INVALID;
        }

        if (!checkParams()) {
            return ResultCode.BLE_INVALID;
        }

        if (!mService.connect(btAddress)) {
            return ResultCode.NO_FIND_DEVICE;
        }

        long startTick = System.currentTimeMillis();
        // Reset for the same reason as in connectDevice: an earlier SERVICES_DISCOVERED must not
        // end this wait at once.
        mConnectionState = ConnectState.CONNECT_IDLE;
        while (true) {
            if (mConnectionState == ConnectState.SERVICES_DISCOVERED) {
                break;
            } else{
                sleep(50);
                if ((System.currentTimeMillis() - startTick) > 15 * 1000) //add timeout 15s
                {
                    DebugUtil.writeBleLog("connectDevice: wait SERVICES_DISCOVERED timeout");
                    BleApi.result.setResult(65550, 0);
                    return ResultCode.TIMEOUT;
                }

                if (mConnectionState == ConnectState.DISCONNECTED) {
                    DebugUtil.writeBleLog("connectDevice: receive DISCONNECTED");
                    BleApi.result.setResult(65550, 0);
                    return ResultCode.TIMEOUT;
                }
            }
        }

        if (BleApi.mode == 2 || BleApi.mode == 4) {
            long startTick1 = System.currentTimeMillis();
            boolean timeout = BleWriter.isInitTimeout();
            while (!timeout) {
                if ((System.currentTimeMillis() - startTick1) > 2 * 1000
                        || mConnectionState == ConnectState.DISCONNECTED) {
                    //add timeout 2s
                    return ResultCode.TIMEOUT;
                } else {
                    sleep(100);
                }
                timeout = BleWriter.isInitTimeout();
            }
        }
        return ResultCode.SUCCESS;
    }

    /**
     * Requests a disconnect and waits up to 3 s, in 50 ms steps, for the receiver to report
     * DISCONNECTED; only when it does is there a further 500 ms pause, and a timeout returns
     * silently. Nothing happens when mService is null.
     */
    public void disconnectDevice() {
        if (mService != null) {
            Log.e(TAG, "disconnectDevice");
            DebugUtil.writeBleLog("serviceControl disconnectDevice");
            mService.disconnect();

            long startTick = System.currentTimeMillis();
            while (true) {
                if (mConnectionState == ConnectState.DISCONNECTED) {
                    break;
                } else{
                    sleep(50);
                }

                if ((System.currentTimeMillis() - startTick) > 3 * 1000) {
                    return;
                }
            }

            sleep(500);
        }
    }

    public String readCardInfo(String field) {
        if (!checkParams()) {
            return null;
        }

        if (!isServicesReady()) {
            return null;
        }

        return BleApi.transmit(field);
    }

    public String readCardInfo(boolean nor, String field) {
        if (!checkParams()) {
            return null;
        }

        if (!isServicesReady()) {
            return null;
        }

        // nor set to true reads through readCardDataPlain, and false reads through readCardData.
        if (nor) {
            return BleApi.readCardDataPlain(field);
        } else {
            return BleApi.readCardData(field);
        }
    }

    public String sendCommand(byte channel, String command) {
        if (!checkParams()) {
            return null;
        }

        if (!isServicesReady()) {
            return null;
        }

        // In mode 0 only channels 0 and 2 reach the device, through readCardDataPlain and
        // readCardData; any other channel returns an empty string rather than null. Other modes
        // pass the channel to readCardField.
        if (BleApi.mode == 0) {
            if (channel == 0) {
                return BleApi.readCardDataPlain(command);
            }
            if (channel == 2) {
                return BleApi.readCardData(command);
            }
            return "";
        }
        return BleApi.readCardField(channel, command);
    }

    public boolean selectChannel(byte channel) {
        if (!checkParams()) {
            return false;
        }

        if (!isServicesReady()) {
            return false;
        }

        return BleApi.setStatusFlag(channel);
    }

    public boolean setPin(byte type, byte cardNo, int cycle) {
        if (!checkParams()) {
            return false;
        }

        if (!isServicesReady()) {
            return false;
        }

        return BleApi.setRangeStatus(type, cardNo, cycle);
    }

    public String readPid(String type) {
        if (!checkParams()) {
            return null;
        }

        // Modes 7 and 8 read through BleApi.readVerified with only checkParams done here; other
        // modes go through sendCommand on channel 2, which runs both checks again.
        byte deviceType = BleApi.mode;
        if (deviceType != 7 && deviceType != 8) {
            return sendCommand((byte) 2, type);
        }
        return BleApi.readVerified(type);
    }

    /**
     * Passes 0x1B and the apdu to the write call of the family chosen by mEsamFlag; a return of 0
     * is success.
     */
    public boolean writeData(String apdu) {
        if (!checkParams()) {
        	 return false;
        }
        if (!isServicesReady()) {
			return false;
		}
        int ret = 0;
        if(mEsamFlag == 0){
        	ret = CardCommands2.writeCertFile(0x1B, apdu);
        } else if(mEsamFlag == 1){
        	ret = CardOperations.writeCertificate(0x1B, apdu, false);
        }else{
        	ret = CardCommands.writeFile(0x1B, apdu, false);
        }
        return ret == 0;
    }
    
    /**
     * Same dispatch on mEsamFlag with a command and data pair; the three families are called
     * through different methods, but each result is judged by a return of 0.
     */
    public boolean writeData(String cmd, String data) {
        if (!checkParams()) {
        	 return false;
        }
        if (!isServicesReady()) {
			return false;
		}
        int ret = 0;
        if(mEsamFlag == 0){
        	ret = CardCommands2.verifyCertificateSignature(cmd, data);
        } else if(mEsamFlag == 1){
        	ret = CardOperations.storeKey(cmd, data);
        }else{
        	ret = CardCommands.checkSignature(cmd, data);
        }
        return ret == 0;
    }

    /**
     * Dispatches on mEsamFlag to the chosen family's create call, which takes no arguments.
     */
    public boolean resetDevice() {
        if (!checkParams()) {
            return false;
        }
        if (!isServicesReady()) {
            return false;
        }
        int ret = 0;
        if(mEsamFlag == 0){
            ret = CardCommands2.createCardFiles();
        } else if(mEsamFlag == 1){
            ret = CardOperations.createFileSystem();
        }else{
            ret = CardCommands.createFileSystem();
        }
        return ret == 0;
    }

    /**
     * Sets the timeouts to 6000 and 30 for the call, and afterwards writes 2000 and 30 back into
     * the same array, whatever the values were before the call.
     */
    public boolean executeWithTimeout(int command) {
        if (!checkParams()) {
            return false;
        }
        if (!isServicesReady()) {
            return false;
        }

        // longer timeout while the command runs, then back to the default
        int[] timeouts = {6000, 30};
        BleApi.setTimeouts(timeouts);
        boolean result;
        if(mEsamFlag == 0){
            result = CardCommands2.isKeyLoaded(command);
        } else if(mEsamFlag == 1){
            result = CardOperations.generateCryptogram(command);
        }else{
            result = CardCommands.selectKeyFile(command);
        }
        timeouts[0] = 2000;
        timeouts[1] = 30;
        BleApi.setTimeouts(timeouts);
        return result;
    }

    /**
     * getCardData, sendCardCommand, getAppInfo, getCardField and getFirmwareVersion share one
     * shape: both checks, then the mEsamFlag dispatch, returning the family's string unchanged, or
     * null when a check fails.
     */
    public String getCardData(String field) {
        if (!checkParams()) {
            return null;
        }

        if (!isServicesReady()) {
            return null;
        }

        String st = "";
        if(mEsamFlag == 0){
        	st = CardCommands2.computeHash(field);
        } else if(mEsamFlag == 1){
        	st = CardOperations.signWithPrivateKey(field);
        }else{
        	st = CardCommands.signData(field);
        }
        return st;
    }

    public String sendCardCommand(String cmd) {
        if (!checkParams()) {
            return null;
        }

        if (!isServicesReady()) {
            return null;
        }

        String st = "";
        if(mEsamFlag == 0){
            st = CardCommands2.writeRecordData(cmd);
        } else if(mEsamFlag == 1){
            st = CardOperations.exchangeData(cmd);
        }else{
            st = CardCommands.encryptBlock(cmd);
        }
        return st;
    }


    public String getAppInfo() {

        if (!checkParams()) {
            return null;
        }

        if (!isServicesReady()) {
            return null;
        }

        String st = "";
        if(mEsamFlag == 0){
        	// Reads with the argument 0x1B, the same value that writeData passes.
        	st = CardCommands2.readCertFile(0x1B);
        } else if(mEsamFlag == 1){
        	st = CardOperations.readCertificate(0x1B);
        }else{
        	st = CardCommands.readCertificate(0x1B);
        }
        return st;
    }

    public String getCardField(String field) {
        if (!checkParams()) {
            return null;
        }

        if (!isServicesReady()) {
            return null;
        }

        String st = "";
        if(mEsamFlag == 0){
        	st = CardCommands2.internalAuthenticate(field);
        } else if(mEsamFlag == 1){
        	st = CardOperations.decryptPrivateKey(field);
        }else{
        	st = CardCommands.decryptPrivateKey(field);
        }
        return st;
    }

    public String getFirmwareVersion() {

        if (!checkParams()) {
            return null;
        }

        if (!isServicesReady()) {
            return null;
        }

        String st = "";
        if(mEsamFlag == 0){
        	// Passes 0x12 to the read call of the chosen family.
        	st = CardCommands2.readRecord(0x12);
        } else if(mEsamFlag == 1){
        	st = CardOperations.readPublicKey(0x12);
        }else{
        	st = CardCommands.readPublicKey(0x12);
        }
        return st;
    }

	/**
	 * Returns -1 when a check fails; otherwise it returns the service's own value, and outResponse
	 * is filled by the service.
	 */
	public int transCommand(boolean isDebug, byte keyType, byte[] data, int length, byte[] outResponse) {
        if (!checkParams()) {
            return -1;
        }

        if (!isServicesReady()) {
            return -1;
        }

        return mService.transCommand(isDebug, keyType, data, length, outResponse);
    }

	/**
	 * This method, requestStatus and updateDevice only register a listener with the service: true
	 * means it was registered, and results arrive later through the listener.
	 */
	public boolean uploadSession(boolean isDebug, int type, ResultListener listener) {
        if (!checkParams()) {
            return false;
        }

        if (!isServicesReady()) {
            return false;
        }

        mService.setCardPolling(isDebug, type, listener);
        return true;
    }

    public boolean requestStatus(boolean isDebug, StatusListener listener) {
        if (!checkParams()) {
            return false;
        }

        if (!isServicesReady()) {
            return false;
        }

        mService.setTamperPolling(isDebug, listener);
        return true;
    }

    public boolean updateDevice(CompletionListener listener) {
        if (!checkParams()) {
            return false;
        }

        if (!isServicesReady()) {
            return false;
        }

        mService.setFlashPolling(listener);
        return true;
    }

	public boolean getOBUStatus(FileInfo fileInfo) {
		if (!checkParams()) {
			return false;
		}

		if (!isServicesReady()) {
			return false;
		}

		// The segments come back as one hex string cut at fixed positions: characters 18–19 become
		// fileName, 20–35 (16 characters) become filePath, and 52–53 give a status byte. The
		// string must hold at least 54 characters or substring throws.
		String data = BleApi.readAllSegments();

		if (data == null)
			return false;

		fileInfo.fileName = data.substring(18, 20);
		fileInfo.fileType = 1;

		fileInfo.filePath = data.substring(20, 36);
		fileInfo.fileSize = 8;
		int obustatus = DebugUtil.hexStringToBytes(data.substring(52, 54))[0];
		// Only bit 0x02 of the status byte matters: for example 03 gives 0x03 & 0x02 = 2, so
		// fileFlag is 1, while 01 gives 0.
		if ((obustatus & 0x02) != 0)
		{
			fileInfo.fileFlag = 1; //预启用
		}
		else
		{
			fileInfo.fileFlag = 0;
		}
		return true;
	}

    public void setYunnanMode(boolean mYunnan) {
		this.mIsYunnan = mYunnan;		
	}

	public boolean openServiceWithListener(Context context, ConnectionListener connectionListener) {
    	// Stores the listener before binding, so that the receiver and the handler already have it
    	// when the first broadcasts arrive.
    	this.connectionListener = connectionListener;
    	return openService(context);
    }
}
