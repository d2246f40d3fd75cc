/*
 * Runs as a bound Android service that scans for a Bluetooth LE reader, connects to it over GATT
 * and exposes reader operations through the CardReader interface. startDiscovery starts an LE scan
 * that a posted timeout task ends, and scan results come back through scanCallback as local
 * broadcasts. connect opens GATT, and gattCallback then drives the setup chain: service discovery,
 * UUID selection from BleApi.mode, and the notification descriptor write, whose success sets
 * STATE_CONNECTED. Command and read methods return -4 or null until that state is reached, and
 * then delegate to the protocol class that BleApi.mode selects. Notifications from the TX
 * characteristic go to BleApi.sendRawData on a background executor, while a PollingThread polls
 * card, tamper and flash status under the pollFlags bitmask.
 */
package com.lannovio.obusdk.manage;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannovio.obusdk.data.CardInformation;

import app.ble.device.AppExecutors;
import app.ble.device.BleApi;
import app.ble.device.BleProtocol;
import app.ble.device.BleProtocol2;
import app.ble.device.BluetoothConfig;
import app.ble.device.DebugUtil;
import app.ble.device.CardInfoLoader;
import app.ble.device.CardReader;
import app.ble.device.CardReaderLink;
import app.ble.device.CardRecord;
import app.ble.device.CompletionListener;
import app.ble.device.DeviceProtocol;
import app.ble.device.DeviceScanner;
import app.ble.device.ObuProtocol;
import app.ble.device.ResultListener;
import app.ble.device.StatusListener;
import obu.sdk.model.CardOwner;

import obu.sdk.model.ObuDeviceInfo;
import obu.sdk.model.RequestResult;
import obu.sdk.model.TransactionRecord;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
@SuppressLint("NewApi")
public class BlueToothService extends Service implements CardReader {
    /**
     * 广播.
     * 蓝牙已连接
     */
    public final static String ACTION_GATT_CONNECTED = "com.bluetooth.manage.ACTION_GATT_CONNECTED";
    /**
     * 广播.
     * 蓝牙断开
     */
    public final static String ACTION_GATT_DISCONNECTED = "com.bluetooth.manage.ACTION_GATT_DISCONNECTED";
    /**
     * 广播.
     * 蓝牙服务已发现
     */
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.bluetooth.manage.ACTION_GATT_SERVICES_DISCOVERED";
    /**
     * 广播.
     * 收到特征数据
     */
    public final static String ACTION_DATA_AVAILABLE = "com.bluetooth.manage.ACTION_DATA_AVAILABLE";
    /**
     * 广播.
     * 数据字段
     */
    public final static String EXTRA_DATA = "com.bluetooth.manage.EXTRA_DATA";
    /**
     * 广播.
     * Rssi值字段
     */
    public final static String EXTRA_RSSI_DATA = "com.bluetooth.manage.RSSI_DATA";
    /**
     * 广播.
     * 不支持的服务
     */
    public final static String ACTION_UART_UNSUPPORTED = "com.bluetooth.manage.DEVICE_DOES_NOT_SUPPORT_UART";
    /**
     * 广播.
     * 未发现设备
     */
    public final static String ACTION_DEVICE_NOT_FOUND = "com.bluetooth.manage.ACTION_NOT_FIND_DEVICE";
    /**
     * 广播.
     * 发现设备
     */
    public final static String ACTION_DEVICE_FOUND = "com.bluetooth.manage.ACTION_FIND_DEVICE";
    /**
     * 广播.
     * 开始扫描
     */
    public final static String ACTION_START_SCAN = "com.bluetooth.manage.ACTION_START_SCAN";
    /**
     * 广播.
     * 停止扫描
     */
    public final static String ACTION_STOP_SCAN = "com.bluetooth.manage.ACTION_STOP_SCAN";
    /**
     * 广播.
     * 卡片状态代表插拔卡
     */
    public final static String ACTION_CARD_CHANGE = "com.bluetooth.manage.ACTION_CARD_CHANGE";
    /**
     * 广播.
     * 开关锁代表开关锁
     */
    public final static String ACTION_TAMPER_CHANGE = "com.bluetooth.manage.ACTION_TAMPER_CHANGE";
    /**
     * 广播.
     * FLASH代表停止写FLASH
     */
    public final static String ACTION_STOP_FLASH = "com.bluetooth.manage.ACTION_STOP_FLASH";

    /**
     * 当前连接设备的地址
     */
    public static String connectedAddress;

    /**
     * Used as the logcat tag here and handed to other code through getTag().
     */
    public final static String TAG = BlueToothService.class.getSimpleName();

    /**
     * Standard Client Characteristic Configuration descriptor UUID; enableUartNotifications writes
     * it on the TX characteristic to turn on notifications or indications.
     */
    public static UUID CCC_DESCRIPTOR_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * These three UUIDs are static and mutable: setDeviceArea overwrites them according to
     * BleApi.mode, and enableUartNotifications, writeUart and processCharacteristic all read the
     * current values. The initial values match setDeviceArea's fallback branch.
     */
    public static UUID RX_SERVICE_UUID = UUID.fromString("0000FF12-0000-1000-8000-00805f9b34fb");
    public static UUID RX_CHAR_UUID = UUID.fromString("0000FF01-0000-1000-8000-00805f9b34fb");
    public static UUID TX_CHAR_UUID = UUID.fromString("0000FF02-0000-1000-8000-00805f9b34fb");
    /**
     * connect sets this true on every new connection attempt.
     */
    public static boolean firstConnect = true;
    /**
     * Filled by loadDeviceInfo from the adapter's remote device for connectedAddress, and returned
     * by getDeviceName.
     */
    public String deviceName;

    /**
     * Assigned only by initialize; most public methods check it for null and return early before
     * using it.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * A GATT服务器连接.
     */
    public BluetoothGatt bluetoothGatt;
    /**
     * 当前连接的设备
     */
    public BluetoothDevice remoteDevice;
    /**
     * 连接状态.
     * 断开连接
     */
    public static final int STATE_DISCONNECTED = 0;
    /**
     * 连接状态.
     * 连接中
     */
    public static final int STATE_CONNECTING = 1;
    /**
     * 连接状态.
     * 已连接
     */
    public static final int STATE_CONNECTED = 2;
    /**
     * 当前连接状态
     */
    public int connectionState = STATE_DISCONNECTED;

    /**
     * Created only by initialize, so setScanFilter, setScanFilters and scanLeDevice need a
     * successful initialize first. It records scan results and decides which devices count as
     * allowed.
     */
    public DeviceScanner scanner;
    /**
     * 配置.
     * 扫描时间
     */
    public long scanPeriodMs = 10000;
    /**
     * 主线程的Handler
     */
    public Handler handler = new Handler();
    /**
     * 扫描标识
     * <p>
     * true: 正在扫描蓝牙. <br/>
     * false: 不是扫描蓝牙.
     */
    public boolean scanning = false;
    /**
     * 配置.
     * 轮询时间间隔
     */
    public int pollIntervalMs = 1000;
    /**
     * Holds the one PollingThread, which is started when pollFlags goes from zero to a single bit.
     * Disabling the last card or tamper poll interrupts and joins it.
     */
    public Thread pollThread = null;
    /**
     * Bitmask of the FLAG_* values below. The polling loop runs only while this is non-zero and
     * the link is STATE_CONNECTED.
     */
    public int pollFlags = 0;

    /* pollFlags值 */
    // 没有任意轮询
    private static final int NO_FLAGS = 0;
    // 是否有刷卡
    private static final int FLAG_CARD_POLL = 1;
    // 是否有撬锁
    private static final int FLAG_TAMPER_POLL = 2;
    // 是否有写FLASH
    private static final int FLAG_FLASH_POLL = 4;

    /**
     * Set true by connect, including when connect returns false, and cleared only by a successful
     * characteristic write.
     */
    public boolean connecting = false;
    /**
     * These three listeners are invoked on the polling thread, not on the main thread.
     */
    public StatusListener tamperListener = null;
    public CompletionListener flashListener = null;
    public ResultListener cardListener = null;
    /**
     * 配置.
     * 自动重连
     */
    public boolean autoReconnect = true;
    /**
     * 重连次数
     */
    public int reconnectCount = 2;
    /**
     * 蓝牙app的线程池.
     */
    public AppExecutors dataHelper = new AppExecutors();

    /**
     * 蓝牙BluetoothGattCallback的相关回调.
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // A status other than GATT_SUCCESS is handled as an error whatever newState is. The handle
        // is closed, and the link is retried if setup never reached STATE_CONNECTED; otherwise the
        // disconnect is reported.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // 蓝牙已连接
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Blocks this callback thread for 100 ms before the connected broadcast and
                    // the discoverServices request.
                    DebugUtil.sleepMillis(100);
                    broadcastAction(ACTION_GATT_CONNECTED);
                    DebugUtil.writeBleLog("STATE_CONNECTED");
                    // Attempts to discover services after successful connection.
                    DebugUtil.writeBleLog("Attempting to start service discovery:" + bluetoothGatt.discoverServices());
                    // Runs loadDeviceInfo, which needs connectedAddress still set; connect and the
                    // retry path both ensure it is.
                    resolveConnectedDevice(BlueToothService.this);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // 蓝牙已断开
                    DebugUtil.writeBleLog("STATE_DISCONNECTED");
                    // BleApi's GATT reference is cleared before close() releases the handle and
                    // also nulls connectedAddress.
                    BleApi.setGatt(null);
                    close();
                    // connectionState changes only after close() has finished, so a receiver of
                    // the broadcast sees no open handle.
                    connectionState = STATE_DISCONNECTED;
                    broadcastAction(ACTION_GATT_DISCONNECTED);
                }
            } else {
                DebugUtil.writeBleLog("state:" + status);
                String address = connectedAddress;
                BleApi.setGatt(null);
                close();
                DebugUtil.writeBleLog("mConnectionState:" + connectionState);
                // 尝试自动重连
                if (connectionState != STATE_CONNECTED && reconnectCount > 0 && autoReconnect) {
                    // connect resets reconnectCount to 2, so one connect() call gets at most two
                    // retries. Trace: first error, 2→1 and retry; second error, 1→0 and retry;
                    // third error, no retry, and because the state is still CONNECTING nothing is
                    // broadcast.
                    reconnectCount--;
                    DebugUtil.writeBleLog("sdk内部重连" );
                    // close() above has already cleared connectedAddress, so it is restored for
                    // the retry and loadDeviceInfo can save the device after it succeeds.
                    connectedAddress = address;
                    // Reuses remoteDevice from connect and replaces bluetoothGatt with the new
                    // handle; autoConnect is false, as in connect.
                    bluetoothGatt = remoteDevice.connectGatt(BlueToothService.this, false, gattCallback);
                } else if (connectionState == STATE_CONNECTED) {
                    // An error after setup has completed ends in the same DISCONNECTED state and
                    // broadcast as a clean disconnect, with no retry.
                    connectionState = STATE_DISCONNECTED;
                    broadcastAction(ACTION_GATT_DISCONNECTED);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The order of the steps below matters. Area selection must set the UUIDs before
            // enableUartNotifications looks them up, and BleApi is handed the GATT only after the
            // descriptor write has been queued.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "Connected to GATT server.");
                DebugUtil.writeBleLog("onServicesDiscovered success");
                // Goes through refreshDeviceArea to setDeviceArea(BleApi.mode), which stores the
                // area and picks the service and characteristic UUIDs.
                applyDeviceArea(BlueToothService.this);
                // 开启通知
                enableUartNotifications();
                // The boolean result of enableUartNotifications is ignored, so BleApi receives the
                // GATT even after ACTION_UART_UNSUPPORTED has been broadcast.
                BleApi.setGatt(getGatt(BlueToothService.this));
            } else {
                DebugUtil.writeBleLog("onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Read results are only logged here; nothing in this class consumes the value.
            DebugUtil.writeBleLog("onCharacteristicRead");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            DebugUtil.writeBleLog("onCharacteristicChanged");
            // Every changed characteristic is forwarded, and processCharacteristic drops any whose
            // UUID is not TX_CHAR_UUID.
            handleCharacteristic(BlueToothService.this, ACTION_DATA_AVAILABLE, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {
            // Only a successful write calls BleApi.closeChannel and clears connecting; a failed
            // write only logs and leaves both untouched.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DebugUtil.writeBleLog("onCharacteristicWrite: success");
                Log.e(BlueToothService.getTag(), "onCharacteristicWrite: success");

                BleApi.closeChannel();

                connecting = false;
            } else {
                DebugUtil.writeBleLog("onCharacteristicWrite: fail");
                Log.e(BlueToothService.getTag(), "onCharacteristicWrite: fail");
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DebugUtil.writeBleLog("onDescriptorRead");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // This is the only place connectionState becomes STATE_CONNECTED. Before this
            // descriptor write completes, every command and read method returns -4 or null, and
            // the polling loop exits immediately.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DebugUtil.writeBleLog("onDescriptorWrite: success");

                connectionState = STATE_CONNECTED;

                // The services-discovered broadcast is sent only for modes 0, 1, 4, 5, 6, 7 and 9.
                // For example, mode 3 still reaches STATE_CONNECTED but announces nothing.
                byte flag = BleApi.mode;

                // 通知服务已发现
                if(flag ==(byte)0x00||flag ==(byte)0x01||flag ==(byte)0x04||
                        flag ==(byte)0x05||flag ==(byte)0x06||flag == (byte)0x07
                        || flag == (byte)0x09) {
                    broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
                }
            } else {
                DebugUtil.writeBleLog("onDescriptorWrite: fail");
                // 写描述失败,断开连接
                getGatt(BlueToothService.this).disconnect();
            }
        }

        /**
         * 远程读到信号强度RSSI
         */
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status){
            // The RSSI goes out as a decimal string, for example -67 becomes "-67", with
            // EXTRA_RSSI_DATA as the intent action and the value under EXTRA_DATA.
            String  intentString = Integer.toString(rssi);
            broadcastExtra(BlueToothService.this, EXTRA_RSSI_DATA, intentString);
        }
    };

    /**
     * 用来绑定服务的Binder
     */
    public final IBinder binder = new LocalBinder();

    /**
     * Every scan result is recorded with its RSSI, but only devices the scanner allows cause an
     * ACTION_DEVICE_FOUND broadcast carrying the address. The same device can be reported many
     * times during one scan.
     */
    public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            DebugUtil.writeBleLog("find device: name = " + device.getName());
            DebugUtil.writeBleLog("find device: address = " + device.getAddress());
            DebugUtil.writeBleLog("find device: rssi = " + rssi);

            getScanner(BlueToothService.this).recordDevice(device, rssi);

            if (getScanner(BlueToothService.this).isAllowed(device)) {
                broadcastExtra(BlueToothService.this, ACTION_DEVICE_FOUND, device.getAddress());
            }
        }
    };

    /**
     * Binding clients get the service instance itself, so calls are direct in-process method
     * calls.
     */
    public class LocalBinder extends Binder {

        public BlueToothService getService() {
            return BlueToothService.this;
        }
    }

    /**
     * Posted by scanLeDevice with a delay of scanPeriodMs. It returns early when the scan has
     * already stopped, so a late run does not stop a scan twice or send a second ACTION_STOP_SCAN.
     */
    public Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!isScanning(BlueToothService.this)) {
                return;
            }
            scanning = false;
            getAdapter(BlueToothService.this).stopLeScan(getScanCallback(BlueToothService.this));
            DebugUtil.writeBleLog("stopScanThread: timeout");
            broadcastAction(ACTION_STOP_SCAN);
        }
    };

    /**
     * Each pass checks every enabled source, reports only changes, then sleeps pollIntervalMs.
     * Listeners and broadcasts fire for the first reading and afterwards only on a 0→1 or 1→0
     * change.
     */
    public class PollingThread extends Thread {
        @Override
        public void run() {
            // These states live in the thread, so each new PollingThread broadcasts its first card
            // and tamper readings again.
            boolean cardState = false;
            int cardEvent;
            boolean cardFirst = true;
            boolean tamperState = false;
            int tamperEvent;
            boolean tamperFirst = true;
            int flashStatus;

            while (getConnectionState(BlueToothService.this) == STATE_CONNECTED
                    && getPollFlags(BlueToothService.this) != NO_FLAGS) {
                if ((getPollFlags(BlueToothService.this) & FLAG_CARD_POLL) == FLAG_CARD_POLL) {
                    //刷卡
                    cardEvent = (BleApi.isValidCardStatus() ? 1 : 0);
                    if (cardEvent >= 0) {
                        boolean doBroadcast = false;
                        // Trace: readings 1, 1, 0, 0 give broadcasts for the first 1 and for the
                        // first 0 only.
                        if (cardFirst) {
                            doBroadcast = true;
                        } else if (cardEvent == 1 && !cardState) {
                            doBroadcast = true;
                        } else if (cardEvent == 0 && cardState) {
                            doBroadcast = true;
                        }
                        if (doBroadcast) {
                            if (getCardListener(BlueToothService.this) != null)
                                getCardListener(BlueToothService.this).onResult(cardEvent);
                            String intentString = Integer.toString(cardEvent);
                            broadcastExtra(BlueToothService.this, ACTION_CARD_CHANGE, intentString);
                            cardFirst = false;
                            cardState = (cardEvent > 0);
                        }
                    }
                }
                if ((getPollFlags(BlueToothService.this) & FLAG_TAMPER_POLL) == FLAG_TAMPER_POLL) {
                    //撬锁
                    tamperEvent = BleApi.checkObuStatus();
                    if (tamperEvent >= 0) {
                        boolean doBroadcast = false;
                        if (tamperFirst) {
                            doBroadcast = true;
                        } else if (tamperEvent == 1 && !tamperState) {
                            doBroadcast = true;
                        } else if (tamperEvent == 0 && tamperState) {
                            doBroadcast = true;
                        }
                        if (doBroadcast) {
                            if (getTamperListener(BlueToothService.this) != null)
                                getTamperListener(BlueToothService.this).onStatus(tamperEvent);
                            String intentString = Integer.toString(tamperEvent);
                            broadcastExtra(BlueToothService.this, ACTION_TAMPER_CHANGE, intentString);
                            tamperFirst = false;
                            tamperState = (tamperEvent > 0);
                        }
                    }
                }
                if ((getPollFlags(BlueToothService.this) & FLAG_FLASH_POLL) == FLAG_FLASH_POLL) {
                    //写FLASH
                    flashStatus = BleApi.queryStatusByteValue((byte) 1);
                    if (flashStatus == 0) {
                        if (getFlashListener(BlueToothService.this) != null)
                            getFlashListener(BlueToothService.this).onComplete();
                        String intentString = Integer.toString(flashStatus);
                        broadcastExtra(BlueToothService.this, ACTION_STOP_FLASH, intentString);
                        //停止闪存
                        setPollFlags(BlueToothService.this, getPollFlags(BlueToothService.this) & ~FLAG_FLASH_POLL);
                    }
                }

                // Exits at once, without sleeping, when the flash poll has just cleared the last
                // flag. pollThread still refers to the finished thread afterwards.
                if (getPollFlags(BlueToothService.this) == NO_FLAGS)
                    return;

                DebugUtil.sleepMillis(getPollInterval(BlueToothService.this));
            }

            // Reached when the link leaves STATE_CONNECTED. Clearing every flag lets a later
            // setXxxPolling call see a single bit and start a fresh thread.
            setPollFlags(BlueToothService.this, NO_FLAGS);
        }
    } //class

    /**
     * Static accessors that read or write fields of the given service instance; the callbacks and
     * threads above call them with BlueToothService.this.
     */
    public static BluetoothGatt getGatt(BlueToothService bleService) {
        return bleService.bluetoothGatt;
    }

    public static void resolveConnectedDevice(BlueToothService bleService) {
        bleService.loadDeviceInfo();
    }

    public static DeviceScanner getScanner(BlueToothService bleService) {
        return bleService.scanner;
    }

    public static boolean isScanning(BlueToothService bleService) {
        return bleService.scanning;
    }

    public static BluetoothAdapter.LeScanCallback getScanCallback(BlueToothService bleService) {
        return bleService.scanCallback;
    }

    public static BluetoothAdapter getAdapter(BlueToothService bleService) {
        return bleService.bluetoothAdapter;
    }

    public static int getPollFlags(BlueToothService bleService) {
        return bleService.pollFlags;
    }

    public static ResultListener getCardListener(BlueToothService bleService) {
        return bleService.cardListener;
    }

    public static StatusListener getTamperListener(BlueToothService bleService) {
        return bleService.tamperListener;
    }

    public static CompletionListener getFlashListener(BlueToothService bleService) {
        return bleService.flashListener;
    }

    public static int getPollInterval(BlueToothService bleService) {
        return bleService.pollIntervalMs;
    }

    public static int getConnectionState(BlueToothService bleService) {
        return bleService.connectionState;
    }

    public static int getReconnectCount(BlueToothService bleService) {
        return bleService.reconnectCount;
    }

    /**
     * Returns the value before decrementing: with a count of 2 it returns 2 and leaves 1.
     */
    public static int decrementReconnectCount(BlueToothService bleService) {
        return bleService.reconnectCount--;
    }

    public static boolean isAutoReconnect(BlueToothService bleService) {
        return bleService.autoReconnect;
    }

    public static BluetoothGattCallback getGattCallback(BlueToothService bleService) {
        return bleService.gattCallback;
    }

    public static void applyDeviceArea(BlueToothService bleService) {
        bleService.refreshDeviceArea();
    }

    /**
     * 关闭GATT.
     * 置空当前连接的设备
     */
    @Override
    public void close() {
        // 需要新连接
        connectedAddress = null;
        // connectedAddress is cleared even when there is no GATT handle, so loadDeviceInfo has
        // nothing to save afterwards.
        if (bluetoothGatt == null) {
            return;
        }
        DebugUtil.writeBleLog("mBluetoothGatt closed");
        // Must run before bluetoothGatt is nulled, because refreshGattCache reflects on that same
        // field.
        refreshGattCache();
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result is reported
     * asynchronously through the {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt,
     * int, int)} callback.
     * <p>
     * 不需要置空当前连接的设备
     */
    @Override
    public void disconnect() {
        // Unlike close(), this keeps bluetoothGatt and connectedAddress. The handle is released
        // later, when onConnectionStateChange reports the disconnect.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        } else {
            Log.e(TAG, "disconnect()");
        }
        // BleApi.disconnectObu is sent only over a fully set-up link; a half-open link just gets
        // the GATT disconnect.
        if (connectionState == STATE_CONNECTED) {
            DebugUtil.writeBleLog("mService disconnect");
            BleApi.disconnectObu();
        }
        bluetoothGatt.disconnect();
    }

    /**
     * 操作蓝牙的时候需要绑定服务
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 获取设备版本号
     */
    @Override
    public String getVersion() {
        // Returns null while the link is not STATE_CONNECTED.
        if (connectionState != STATE_CONNECTED) {
            //在onDescriptorWrite 方法完成后进行读写
            return null;
        }


        String version=BleApi.readDeviceDetail();
        DebugUtil.writeAuthLog("获取版本："+version);
        return version;
    }

    /**
     * For API level 18 and above, initializes a reference to the local Bluetooth adapter.
     * 获取系统的蓝牙适配器
     * 成功获取后返回ture,否则返回false.
     */
    @Override
    public boolean initialize() {
        // Must succeed before scanning or connecting; it is also the only place the scanner is
        // created.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        scanner = new DeviceScanner();
        return true;
    }

    /**
     * 传输指令到写特征上
     *
     * @param encrypt   是否加密传输
     * @param cmd       指令标识
     * @param cardCmd   发送数据给蓝牙特征
     * @param cmdLen    发送数据长度
     * @param rsp       指令回应内容
     */
    @Override
    public int transCommand(boolean encrypt, byte cmd, byte[] cardCmd, int cmdLen, byte[] rsp) {
        // -4 is the same not-connected code the read methods return.
        final int STATE_ERROR=-4;
        if (connectionState != STATE_CONNECTED) {
            return STATE_ERROR;
        }

        // The protocol is chosen by BleApi.mode: 0 uses BleProtocol, 1 and 3 use BleProtocol2,
        // 2 uses ObuProtocol, 7 uses CardReaderLink, and anything else uses DeviceProtocol.
        int flag = BleApi.mode;
        // Only mode 0 passes encrypt and cmd on; the other protocols receive just the data, its
        // length and the response buffer.
        if (flag == 0) {
            return BleProtocol.doCommand(encrypt, cmd, cardCmd, cmdLen, rsp);
        } else if (flag == 1 || flag == 3) {
            return BleProtocol2.doCommand(cardCmd, cmdLen, rsp);
        } else if (flag == 2) {
            return ObuProtocol.executeCommand(cardCmd, cmdLen, rsp);
        } else if (flag == 7) {
            return CardReaderLink.sendCommand(cardCmd, cmdLen, rsp);
        }

        return DeviceProtocol.transceive(cardCmd, cmdLen, rsp);
    }

    /**
     * Returns the value it stored, for use inline in an expression.
     */
    public static BluetoothGatt setGatt(BlueToothService bleService, BluetoothGatt gatt) {
        bleService.bluetoothGatt = gatt;
        return gatt;
    }

    public static int setConnectionState(BlueToothService bleService, int connectionState) {
        bleService.connectionState = connectionState;
        return connectionState;
    }

    private void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * 根据读取到的服务判断当前设备区域
     *
     */
    @SuppressLint("NewApi")
    private int detectDeviceArea() {
        // Builds a bitmask from the discovered services: FEE7 adds 2 and FF12 adds 1. A device
        // with both gives 3, one with neither gives 0, and no GATT also gives 0.
        List<BluetoothGattService> gattServices = getServices();
        int areaFlag = 0;

        if (gattServices == null)
            return areaFlag;

        UUID SERVICE_FEE7_UUID = UUID
                .fromString("0000FEE7-0000-1000-8000-00805f9b34fb");
        UUID SERVICE_FF12_UUID = UUID
                .fromString("0000FF12-0000-1000-8000-00805f9b34fb");
        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            DebugUtil.writeBleLog("UUID = " + gattService.getUuid());
            if (gattService.getUuid().equals(SERVICE_FEE7_UUID)) {
                areaFlag |= 2;
            } else if (gattService.getUuid().equals(SERVICE_FF12_UUID)) {
                areaFlag |= 1;
            }
        }

        Log.e(TAG, "findDeviceArea-" + areaFlag);
        DebugUtil.writeBleLog("findDeviceArea:" + areaFlag);

        return areaFlag;
    }

    /**
     * 记录所有找到的服务到蓝牙log文档
     */
    private void logServices() {
        // Does nothing when there is no GATT handle.
        List<BluetoothGattService> gattServices = getServices();
        if (gattServices == null)
            return;
        DebugUtil.writeBleLog("list all services:");
        for (BluetoothGattService service : gattServices) {
            DebugUtil.writeBleLog("UUID = " + service.getUuid());
        }
    }

    /**
     * 通过反射刷新GATT缓存
     */
    private boolean refreshGattCache(){
            // refresh is not a public BluetoothGatt method, so it is looked up by reflection. Any
            // failure, including a null bluetoothGatt, is caught and gives false.
            DebugUtil.writeBleLog("refresh-反射清除蓝牙缓存");
        try {
            BluetoothGatt localBluetoothGatt = bluetoothGatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
            if (localMethod != null) {
                boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
                return bool;
            }
        } catch (Exception localException) {
            Log.e("refreshServices()", "An exception occured while refreshing device");
        }
        return false;

    }

    /**
     * 刷新设备区域标记
     */
    private void refreshDeviceArea() {
        // 选择设备区域
        DebugUtil.writeBleLog("selectDeviceArea:  BleApi.mode-" + BleApi.mode);
        // Because the argument is BleApi.mode itself, the stored area and the UUID choice always
        // agree on this path.
        setDeviceArea(BleApi.mode);

        DebugUtil.writeBleLog("Area = " + BleApi.mode);
    }

    /**
     * 读取设备信息后记录新的地址和名字
     */
    private void loadDeviceInfo() {
        // connect and the reconnect path set connectedAddress before the link comes up; close()
        // has cleared it otherwise, and then nothing is saved.
        String devAddress = connectedAddress;
        if (devAddress == null) {
            return;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(devAddress);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return;
        }
        // The name and address are taken from the adapter's device object and persisted through
        // BluetoothConfig.
        connectedAddress = device.getAddress();
        deviceName = device.getName();
        BluetoothConfig.saveDeviceInfo(deviceName, connectedAddress);
    }

    /**
     * Set the advertisement name
     * 设置扫描时目标设备名称的前缀
     *
     * @param name 需要设置的蓝牙搜索前缀
     */
    public void setScanFilter(String name) {
        // Throws if initialize has not created the scanner.
        scanner.setNamePrefix(name);
    }

    /**
     * Close the connection on a Gatt Server
     */
    public void disconnectGatt() {
        // Differs from disconnect() in that BleApi.disconnectObu is never sent first.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.disconnect();
    }

    /**
     * Enables notifications for the RX and TX UART characteristics.<br/>
     * 设置特征通知并写入描述来请求通知。
     *
     * @return false 如果服务或特征没有找到
     */
    public boolean enableUartNotifications() {
        // Notifications are enabled locally on both RX and TX, but the CCC descriptor is written
        // only on TX. That write's callback completes setup. If any lookup fails, it returns false
        // after ACTION_UART_UNSUPPORTED and connectionState stays unchanged.
        boolean success = false;

        // Enable notification for the RX characteristic
        BluetoothGattService service = bluetoothGatt.getService(RX_SERVICE_UUID);
        if (service == null) {
            logError("Rx service not found!");
            broadcastAction(BlueToothService.ACTION_UART_UNSUPPORTED);
            return success;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(RX_CHAR_UUID);
        if (characteristic == null) {
            logError("Tx charateristic not found!");
            broadcastAction(BlueToothService.ACTION_UART_UNSUPPORTED);
            return success;
        }
        // 设置RX特征的通知
        bluetoothGatt.setCharacteristicNotification(characteristic, true);

        // Enable notification for the TX characteristic
        characteristic = service.getCharacteristic(TX_CHAR_UUID);
        if (characteristic == null) {
            logError("Tx charateristic not found!");
            broadcastAction(BlueToothService.ACTION_UART_UNSUPPORTED);
            return success;
        }
        // 设置TX特征的通知
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        // 找到TX特征的描述值,设置其通知有效 并写入
        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(CCC_DESCRIPTOR_UUID);
        // Mode 0 asks for notifications; every other mode asks for indications.
        if (BleApi.mode != 0) {// 非默认区域使用indication
            descriptor
                    .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        } else {
            descriptor
                    .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        // The write is asynchronous, and its outcome arrives in onDescriptorWrite; returning true
        // means only that it was issued.
        bluetoothGatt.writeDescriptor(descriptor);

        return true;
    }

    /**
     * 请求读取远程设备的RSSI
     */
    public void requestRssi(){
        // The value itself arrives later through onReadRemoteRssi as a broadcast.
        if (bluetoothGatt.readRemoteRssi())
            Log.v("RSSI","the RSSI value has been requested successfully");
        else
            Log.v("RSSI","the RSSI value has been requested unsuccessfully");
    }

    /**
     * Get supported GATT services for the connected device 记录当前连接设备的服务
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getServices() {
        // Returns null when there is no GATT handle; callers such as detectDeviceArea and
        // logServices check for it.
        if (bluetoothGatt == null)
            return null;
        return bluetoothGatt.getServices();
    }

    /**
     * The value is put under EXTRA_DATA, with the given string as the intent action.
     */
    public static void broadcastExtra(BlueToothService bleService, String action, String value) {
        bleService.sendBroadcastExtra(action, value);
    }

    public static boolean setConnecting(BlueToothService bleService, boolean connecting) {
        bleService.connecting = connecting;
        return connecting;
    }

    @Override
    public String getConnectedAddress() {
        return connectedAddress;
    }

    /**
     * 获取设备标识
     */
    @Override
    public String getReaderStatus() {
        // Returns null when not connected. In mode 0 it also returns null if BleProtocol.configure
        // fails, before any device name is read.
        String devId = null;
        int flag = connectionState;
        boolean success=false;
        if (flag != STATE_CONNECTED)
            return null;
        flag = BleApi.mode;
        if (flag == 0) {
            success = BleProtocol.configure((byte) 0x00);
            if (!success)
                return null;
            devId = BleProtocol.getDeviceName();
        } else if (flag == 1 || flag == 3) {
            devId = BleProtocol2.queryPlainText();
        }  else if (flag == 2) {
            devId = ObuProtocol.readCardInfo();
        } else if(flag == 7){
            //获取uid
            devId = CardReaderLink.getCardUid();
        }else {

            devId = DeviceProtocol.getDeviceName();
        }

        DebugUtil.writeAuthLog("获取版本："+devId);
        return devId;
    }

    /**
     * 获取设备名
     */
    @Override
    public String getDeviceName() {
        return deviceName;
    }

    public static boolean setScanning(BlueToothService bleService, boolean scanning) {
        bleService.scanning = scanning;
        return scanning;
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app process.
     */
    public void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public static int setPollFlags(BlueToothService bleService, int pollFlags) {
        bleService.pollFlags = pollFlags;
        return pollFlags;
    }

    public static void handleCharacteristic(BlueToothService bleService, String action, BluetoothGattCharacteristic characteristic) {
        bleService.processCharacteristic(action, characteristic);
    }

    /**
     * 取消蓝牙设备扫描
     */
    @Override
    public boolean cancelDiscovery() {
        // Returns true even when no scan is running, because scanLeDevice(false) then returns
        // without doing anything.
        Log.i(TAG, "cancelDiscovery");
        DebugUtil.writeBleLog("cancelDiscovery()");
        if (bluetoothAdapter == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        scanLeDevice(false);
        return true;
    }

    public void setDeviceArea(int flag) {
        BluetoothConfig.setArea(flag);
        // The UUID choice reads BleApi.mode, not the flag argument. Areas 2, 3, 5, 7, 8 and 9
        // use service FEE7 with FEC7/FEC8. Area 4 uses FF16 and area 6 uses FF15, both with
        // FEC5/FEC6. Area 1 uses FEE8 with FEC3/FEC4. Every other value falls back to FF12 with
        // FF01/FF02.
        if (BleApi.mode == 2
                || BleApi.mode == 3
                || BleApi.mode == 5
                || BleApi.mode == 7
                || BleApi.mode == 8
                || BleApi.mode == 9) {
            RX_SERVICE_UUID = UUID
                    .fromString("0000FEE7-0000-1000-8000-00805f9b34fb");
            RX_CHAR_UUID = UUID
                    .fromString("0000FEC7-0000-1000-8000-00805f9b34fb");
            TX_CHAR_UUID = UUID
                    .fromString("0000FEC8-0000-1000-8000-00805f9b34fb");
        } else if (BleApi.mode == 4) {
            RX_SERVICE_UUID = UUID
                    .fromString("0000FF16-0000-1000-8000-00805f9b34fb");
            RX_CHAR_UUID = UUID
                    .fromString("0000FEC5-0000-1000-8000-00805f9b34fb");
            TX_CHAR_UUID = UUID
                    .fromString("0000FEC6-0000-1000-8000-00805f9b34fb");
        } else if (BleApi.mode == 6) {
            RX_SERVICE_UUID = UUID
                    .fromString("0000FF15-0000-1000-8000-00805f9b34fb");
            RX_CHAR_UUID = UUID
                    .fromString("0000FEC5-0000-1000-8000-00805f9b34fb");
            TX_CHAR_UUID = UUID
                    .fromString("0000FEC6-0000-1000-8000-00805f9b34fb");
        } else if (BleApi.mode == 1) {
            RX_SERVICE_UUID = UUID
                    .fromString("0000FEE8-0000-1000-8000-00805f9b34fb");
            RX_CHAR_UUID = UUID
                    .fromString("0000FEC3-0000-1000-8000-00805f9b34fb");
            TX_CHAR_UUID = UUID
                    .fromString("0000FEC4-0000-1000-8000-00805f9b34fb");
        } else {

            RX_SERVICE_UUID = UUID
                    .fromString("0000FF12-0000-1000-8000-00805f9b34fb");
            RX_CHAR_UUID = UUID
                    .fromString("0000FF01-0000-1000-8000-00805f9b34fb");
            TX_CHAR_UUID = UUID
                    .fromString("0000FF02-0000-1000-8000-00805f9b34fb");
        }
        DebugUtil.writeBleLog("BleApi.mode = " + BleApi.mode);
    }

    /**
     * 处理收到的数据
     * @param action 收到数据的广播
     * @param characteristic 收到数据的特征
     */
    private void processCharacteristic(final String action,
                                       final BluetoothGattCharacteristic characteristic) {
        // 只处理TX通知特征的数据
        if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
            // Only TX characteristic data is handled; the bytes are logged here, and the protocol
            // processing runs on AppExecutors' disk IO executor rather than on the GATT callback
            // thread.
            final byte[] data = characteristic.getValue();
            DebugUtil.writeBleLog("蓝牙设备返回数据：" + DebugUtil.bytesToHex(data, 0, data.length));

            dataHelper.getDiskIO().execute(new Runnable() {
                @Override
                public void run() {
                    if (data != null && data.length > 0) {
                        // Return values other than 3 to 6 produce no broadcast.
                        int notification = BleApi.sendRawData(data);
                        if (notification == 3) {// 刷卡
                            broadcastExtra(BlueToothService.this, ACTION_CARD_CHANGE, "1");
                        } else if (notification == 4) {// 拔卡
                            broadcastExtra(BlueToothService.this, ACTION_CARD_CHANGE, "0");
                        } else if (notification == 5) {// 打开
                            broadcastExtra(BlueToothService.this, ACTION_TAMPER_CHANGE, "1");
                        } else if (notification == 6) {// 关闭
                            broadcastExtra(BlueToothService.this, ACTION_TAMPER_CHANGE, "0");
                        }
                    }
                }
            });
        }
    }

    /**
     * Delivered in-process only, with the value under EXTRA_DATA.
     */
    private void sendBroadcastExtra(final String action, final String value) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Set the allowed devices for the scan filter.
     *
     * @param reslist 需要设置成扫描过滤的设备列表
     */
    public boolean setScanFilters(List<RequestResult> reslist) {
        // The scanner's result is passed straight back; initialize must have run first.
        return scanner.fillSortedDevices(reslist);
    }

    /**
     * 扫描蓝牙
     * The scan result is reported through the onLeScan(BluetoothDevice, int, byte[]) callback.
     */
    private void scanLeDevice(final boolean enable) {
        // Both directions are idempotent: starting an active scan and stopping an idle one each
        // return without broadcasting.
        if (enable) {
            // 已打开扫描,不重复扫描
            if (scanning) {
                return;
            }

            // Stops scanning after a pre-defined scan period.
            handler.postDelayed(scanTimeoutTask, scanPeriodMs);

            DebugUtil
                    .writeBleLog("mBluetoothAdapter.startLeScan");
            // The device list is cleared so each scan starts from an empty result set.
            scanner.clearDevices();
            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
            broadcastAction(ACTION_START_SCAN);
        } else {
            // 已关闭扫描,不重复停止
            if (!scanning) {
                return;
            }
            DebugUtil
                    .writeBleLog("mBluetoothAdapter.stopLeScan");
            // The pending timeout is removed so it cannot stop a scan started later; the timeout
            // task also checks the scanning flag itself.
            handler.removeCallbacks(scanTimeoutTask);
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
            broadcastAction(ACTION_STOP_SCAN);
        }
    }

    /**
     * 扫描蓝牙详细说明
     * @param timeoutMs 需要扫描的时间
     */
    @Override
    public boolean startDiscovery(long timeoutMs){
        Log.i(TAG, "startDiscovery");
        DebugUtil.writeBleLog("startDiscovery()");
        if (bluetoothAdapter == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Timeouts outside 2000–50000 ms become 10000: for example 1000 becomes 10000 and 30000 is
        // kept. If a scan is already running, the new period is stored but no new timeout is
        // posted.
        if (timeoutMs < 2000 || timeoutMs > 50000){
            timeoutMs = 10000;
        }

        scanPeriodMs = timeoutMs;
        scanLeDevice(true);
        return true;
    }

    /**
     * 连接设备
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address 需要连接的设备的地址
     */
    @Override
    public boolean connect(String address) {
        DebugUtil.writeBleLog("connect");
        // connecting is set before validation, so it stays true even when this returns false.
        connecting = true;
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // 移除之前的连接
        close();

        // The close() just before it has released any previous handle and nulled connectedAddress,
        // which is set again below.
        remoteDevice = bluetoothAdapter.getRemoteDevice(address);
        if (remoteDevice == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // 设置连接
        firstConnect = true;

        setConnectionState(this, STATE_CONNECTING);
        // Each connect call gets a fresh budget of two automatic retries in
        // onConnectionStateChange.
        reconnectCount = 2;
        connectedAddress = address;
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        setGatt(this, remoteDevice.connectGatt(this, false, gattCallback));
        Log.i(TAG, "Trying to create a new connection.");
        return true;
    }


    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}.
     * The read result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt,
     * android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     * 使用getService返回的BluetoothGattCharacteristic,调用读取特征的值.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The read result arrives in onCharacteristicRead, which only logs it.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * 发送数据给蓝牙特征
     *
     * @param data 发送数据给蓝牙特征
     */
    public void writeUart(byte[] data) {
        boolean status = false;

        // Uses the current static UUIDs, so setDeviceArea must already have run for this link;
        // bluetoothGatt must be non-null.
        BluetoothGattService RxService = bluetoothGatt.getService(RX_SERVICE_UUID);
        logError("mBluetoothGatt null" + bluetoothGatt);
        if (RxService == null) {
            logError("Rx service not found!");
            broadcastAction(ACTION_UART_UNSUPPORTED);
            return;
        }
        // 写蓝牙的RX特征
        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
        if (RxChar == null) {
            logError("Rx charateristic not found!");
            broadcastAction(ACTION_UART_UNSUPPORTED);
            return;
        }
        RxChar.setValue(data);
        // The boolean only tells whether the write was queued and is just logged; completion
        // arrives in onCharacteristicWrite.
        status = bluetoothGatt.writeCharacteristic(RxChar);

        Log.d(TAG, "write TXchar - status=" + status);
    }

    /**
     * 设置超时参数
     * @param sizes
     */
    @Override
    public void setBlockSizes(int sizes[]){
        // The array goes to BleApi.setTimeouts unchanged, with no connection check.
        BleApi.setTimeouts(sizes);
    }


    /**
     * 读取刷卡记录
     *
     * @param record 卡片信息
     * @return 是否读到
     */
    @Override
    public int readCardRecord(CardRecord record) {
        // Returns -4 unless the setup chain has reached STATE_CONNECTED.
        int flag = connectionState;
        if (flag != STATE_CONNECTED)
            return -4;
        return BleApi.readCardRecord(record);
    }

    /**
     * 获取卡片信息,并存储在CardInformation的对象里
     *
     * @param cardInfo 需要存储卡片信息的CardInformation对象
     */

    @Override
    public int readCardInformation(CardInformation cardInfo){
        // Returns -4 when not connected; otherwise CardInfoLoader's result is returned as is.
        if (connectionState != STATE_CONNECTED)
            return -4;

        return CardInfoLoader.readCard(cardInfo);
    }

    /**
     * 解析卡片数据
     * @param type type
     * @param cardInfo cardInfo
     * @param key key
     * @param svc svc
     * @param cardNo cardNo
     * @param obuDeviceInfo
     */
    @Override
    public int parseCardData(int type, String cardInfo, String key, String svc, String cardNo, ObuDeviceInfo obuDeviceInfo) {
        // Returns -4 when not connected; otherwise the arguments go to CardInfoLoader unchanged.
        if (connectionState != STATE_CONNECTED)
            return -4;
        return CardInfoLoader.parseCardData(type, cardInfo, key, svc, cardNo, obuDeviceInfo);
    }


    /*
     * 获取卡号的过程
     * @param keyA
     * @param obuDeviceInfo
     */
    @Override
    public int readCardNumber(String keyA, ObuDeviceInfo obuDeviceInfo) {
        // Returns -4 when not connected.
        if (connectionState != STATE_CONNECTED)
            return -4;

        return CardInfoLoader.readCardNumber(keyA,obuDeviceInfo);
    }

    /**
     * 读取History文件或SpecTransLog文件中的消费信息
     *
     * @param name    文件类型名称,History或SpecTransLog
     * @param amount  返回结果最大数目
     * @param records 消费信息存储的POJO对象数组
     */
    @Override
    public int readFileEntries(String name, int amount, List<TransactionRecord> records) {
        // Returns -4 when not connected; amount and records go to BleApi unchanged.
        if (connectionState != STATE_CONNECTED)
            return -4;

        return BleApi.readTransactionRecords(name, amount, records);
    }

    /**
     * 保存或读取History/Top Up Log/Authentication Log
     * @param type
     * @param records
     */
    @Override
    public int saveFileRecords(int type, List<obu.sdk.model.CardRecord> records) {
        // Returns -4 when not connected; otherwise BleApi.readConsumeRecords fills the list.
        if (connectionState != STATE_CONNECTED)
            return -4;

        return BleApi.readConsumeRecords(type,records);
    }

    @Override
    public int readOwner(String cardNo, CardOwner cardOwner){
        // Returns -4 when not connected.
        if (connectionState != STATE_CONNECTED)
            return -4;

        return BleApi.readCardOwner(cardNo, cardOwner);
    }

    /**
     * 启动刷卡检测的轮询.
     * 详解说明.
     *
     * @param enable    true开始刷卡检测, false结束刷卡检测
     * @param pollingMs 检测的间隔时间，单位毫秒
     * @param listener  刷卡状态事件的监听对象
     */
    public void setCardPolling(boolean enable, int pollingMs, ResultListener listener) {
        // The listener is replaced even when disabling, so passing null with false also stops the
        // callbacks.
        cardListener = listener;
        if (!enable) {
            // Only clearing the last bit stops the thread. interrupt and join block the caller
            // until the loop ends, which can take up to one poll interval.
            pollFlags &= ~FLAG_CARD_POLL;
            if (pollFlags == NO_FLAGS) {
                try {
                    if (pollThread != null) {
                        pollThread.interrupt();
                        pollThread.join();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // Intervals outside 1000–120000 ms become 1000: for example 500 becomes 1000. The interval
        // is shared by every poll source because there is one thread, and it is updated even when
        // card polling is already on.
        if (pollingMs < 1000 || pollingMs > 120000) {
            pollingMs = 1000;// 默认1S轮询
        }
        pollIntervalMs = pollingMs;

        if ((pollFlags & FLAG_CARD_POLL) == FLAG_CARD_POLL)
            return;

        pollFlags |= FLAG_CARD_POLL;
        // A thread is started only when the flags were zero before. Example: with tamper running,
        // flags go from 2 to 3 and the existing thread picks up card polling on its next pass.
        if (pollFlags == FLAG_CARD_POLL) {
            // 启动工作线程/服务
            pollThread = new PollingThread();
            pollThread.start();
        }
    }

    /**
     * 撬锁开关检测监听
     * @param enable
     * @param listener 撬锁检测事件的监听对象
     */
    public void setTamperPolling(boolean enable, StatusListener listener) {
        // Takes no interval and uses whatever pollIntervalMs currently holds.
        tamperListener = listener;
        if (!enable) {
            pollFlags &= ~FLAG_TAMPER_POLL;
            if (pollFlags == NO_FLAGS) {
                try {
                    if (pollThread != null) {
                        pollThread.interrupt();
                        pollThread.join();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        if ((pollFlags & FLAG_TAMPER_POLL) == FLAG_TAMPER_POLL)
            return;

        pollFlags |= FLAG_TAMPER_POLL;
        // As with card polling, a new thread starts only when no other poll was active.
        if (pollFlags == FLAG_TAMPER_POLL) {
            // 启动工作线程/服务
            pollThread = new PollingThread();
            pollThread.start();
        }
    }

    /**监听闪存
     * 把监听对象赋值给类.
     *
     * @param listener 写闪存事件的监听对象
     */
    public void setFlashPolling(CompletionListener listener) {

        // There is no disable path; the polling thread clears FLAG_FLASH_POLL itself once the
        // status reads 0.
        flashListener = listener;
        if ((pollFlags & FLAG_FLASH_POLL) == FLAG_FLASH_POLL)
            return;

        pollFlags |= FLAG_FLASH_POLL;
        if (pollFlags == FLAG_FLASH_POLL) {
            // 启动工作线程/服务
            pollThread = new PollingThread();
            pollThread.start();
        }
    }

    @Override
    public String getSdkVersion() {
        // Fixed SDK version string, independent of the connected device.
        return "Ble-TongYong-V1.0.7";
    }
}
