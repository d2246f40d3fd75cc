/*
 * Android BLE client for an OBU device. connectDevice scans for a device that advertises
 * ObuConstants.OBU_SERVICE and optionally matches a name and MAC, opens an ObuChannel2 on it,
 * performs the handshake and marks it powered. Card and secure-element calls wrap APDU hex strings
 * as children of a TlvNode, send them through PICCChannel or SEChannel, and parse the reply TLV
 * starting at offset 2. mDevice, mReader and mPowerOn are shared by all calls, and most operations
 * refuse to run until mDevice is set and mPowerOn is true. Results come back as ServiceStatus
 * objects, with negative ServiceCode values for local failures.
 */
package obu.ble;

import obu.ble.link.HexUtil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import com.alvebex.bdqf.etc.obulib.CardInformation;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import obu.ble.ObuFrame.DataBuffer;

public class BleObuClient implements ObuReaderApi, ObuChannel.PushListener {
    public final static String TAG = "j";
    public final static String AAR_VERSION_STR = "V1.0.3.0";
    public final static int DEFAULT_TIMEOUT_VALUE = 5000;
    /**
     * Turns on debug logging and is also passed to each new ObuChannel2.
     */
    public final boolean VDBG;

    /**
     * Null while disconnected; every successful call to connectDevice replaces it with a new
     * channel.
     */
    public ObuChannel mReader = null;
    public Context mContext = null;
    public BluetoothAdapter mAdapter = null;
    /**
     * Set by the scan callback and kept after disconnect, so a later connect with a matching name
     * and MAC skips the scan.
     */
    public BluetoothDevice mDevice = null;
    /**
     * Monitor shared by the scan callback, which notifies after setting mDevice, and
     * connectDevice, which waits on it.
     */
    public Object mLock = new Object();
    public String mMacFilter = "";
    public final static int SE_CHINNEL_TYPE_SE = 0;
    public final static int SE_CHANNEL_TYPE_ESAM = 1;
    /**
     * Reset to SE on each connect; getDeviceInformation switches it to ESAM after sending C501.
     */
    public int mSEChannelType = SE_CHINNEL_TYPE_SE; // 0 SE, 1 ESAM
    public boolean mFlashing = false;
    /**
     * True only after a successful handshake; disconnectDevice clears it.
     */
    public boolean mPowerOn = false;
    /**
     * Name and MAC filters for the scan; an empty string matches any device.
     */
    public String mBleName = "";
    public String mBleMac = "";
    public boolean mNewDevice = false;

    public final static int ERR_OK = 0;
    public final static int ERR_BLE_NO_SUPPORT = 0x81;
    public final static int ERR_NOT_QIANFANG = 0x82;
    public final static int ERR_NO_BLE_DEVICE = 0x83; // 找不到对应的蓝牙设备
    public final static int ERR_PARAM = 0x84;
    public final static int ERR_AUTH_MAC = 0x85;
    public final static int ERR_ESAM_CHANNEL = 0x86;

    public BleObuClient(Context context) {
        this(context,false);
    }
    public BleObuClient(Context context,boolean isDebug) {
        VDBG = isDebug;
        mContext = context;
    }

    /**
     * 释放本地蓝牙适配器引用
     */
    @Override
    public void releaseLocalContext() {
        // After this, connectDevice returns the "not initialized" status until initialize runs
        // again.
        mAdapter = null;
    }

    /**
     * 初始化蓝牙设备
     */
    @Override
    public void initialize() {
        // If the system has no BluetoothManager, mAdapter stays null and every connect fails
        // early.
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            mAdapter = manager.getAdapter();
        }
    }

    @Override
    public boolean isConnect() {
        return mReader != null && mReader.isDeviceOpen();
    }

    @Override
    public int CloseReader() {
        // disconnectDevice always builds code 0, so this always returns 0.
        return disconnectDevice().ServiceCode;
    }

    @Override
    public int connectDevice(String devName) {
        // 默认5秒超时
        return connectDevice(devName, null)
                .ServiceCode;
    }

    @Override
    public String cardCommand(String hexCommand) {
        // Returns null when there is no device, the device is not powered, the channel fails, or
        // the reply does not parse into exactly one child. The status word is not checked and
        // stays in the returned hex.
        if (mDevice == null) {
            return null;
        }

        if (!mPowerOn) {
            return null;
        }

        DataBuffer dataBuffer = new DataBuffer();
        TlvNode tlv = new TlvNode();
        tlv.appendChildHex(hexCommand, false, false);
        int ret = mReader.PICCChannel(((byte) 0x00), tlv.toBytes(), dataBuffer);
        if (ret != 0) {
            return null;
        }
        // Parsing starts at offset 2 of the reply; the one child holds the card's response bytes,
        // status word included.
        if (tlv.parse(dataBuffer.mData, 2) && tlv.getChildCount() == 1) {
            return HexUtil.bytesToHex(tlv.getChild(0).getContent());
        }

        return null;
    }

    @Override
    public String easmCommand(String hexCommand) {
        // Same flow as cardCommand, but the APDU goes to the secure element through SEChannel.
        if (mDevice == null) {
            return null;
        }

        if (!mPowerOn) {
            return null;
        }

        DataBuffer dataBuffer = new DataBuffer();
        TlvNode tlv = new TlvNode();
        tlv.appendChildHex(hexCommand, false, false);
        int ret = mReader.SEChannel(((byte) 0x00), tlv.toBytes(), dataBuffer);
        if (ret != 0) {
            return null;
        }
        if (tlv.parse(dataBuffer.mData, 2) && tlv.getChildCount() == 1) {
            return HexUtil.bytesToHex(tlv.getChild(0).getContent());
        }

        return null;
    }

    public ServiceStatus BuildServiceStatus(int serviceCode, String serviceInfo, int obuCode, String obuInfo, String message) {
        ServiceStatus result = new ServiceStatus();
        result.ServiceCode = serviceCode;
        result.ServiceInfo = serviceInfo;
        result.ObuCode = obuCode;
        result.ObuInfo = obuInfo;
        result.Message = message;
        return result;
    }

    @Override
    public ServiceStatus connectDevice() {
        // A null name leaves mBleName empty, which always forces a rescan without filters, and the
        // first device advertising the service UUID wins.
        return connectDevice(null, null);
    }

    @Override
    public ServiceStatus connectDevice(String devName, String devMac) {
        if (mAdapter == null) {
            return BuildServiceStatus(-1, "操作失败", -1, "操作失败", "未初始化");
        }

        mBleName = devName != null ? devName : "";
        if (devMac != null) {
            mBleMac = devMac;
        } else {
            mBleMac = "";
        }

        // The cached device is reused only when a name is given and it matches, plus the MAC when
        // one is given. Example: cached OBU1/AA:.. with ("OBU1", null) is reused, while ("OBU1",
        // "BB:..") rescans.
        if (mDevice == null
                || mBleName.isEmpty()
                || (!mBleMac.isEmpty() && !(mDevice.getName().equalsIgnoreCase(mBleName) && mDevice.getAddress().equalsIgnoreCase(mBleMac)))
                || (mBleMac.isEmpty() && !mDevice.getName().equalsIgnoreCase(mBleName))) {

            if (VDBG) {
                Log.d(TAG, "开始扫描设备...");
            }

            // Cleared so that the null check after the wait can tell a timeout from a match.
            mDevice = null;
            BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
            ScanCallback callback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // With no filters the callback type is never set and Android's default,
                    // CALLBACK_TYPE_ALL_MATCHES, applies, so this check only rejects the other
                    // callback types.
                    if (callbackType != ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
                        Log.e(TAG, "LE Scan has already started");
                        return;
                    }

                    ScanRecord scanRecord = result.getScanRecord();
                    if (scanRecord == null) {
                        return;
                    }

                    BluetoothDevice device = result.getDevice();
                    if (VDBG) {
                        Log.d(TAG, "DEV: " + device.getName());
                    }
                    // The name and MAC filters are separate entries, and Android reports results
                    // that match any one of them, so both conditions are checked again here.
                    if (device.getName() != null && (mBleName.isEmpty() || device.getName().equalsIgnoreCase(mBleName))) {
                        if (VDBG) {
                            Log.d(TAG, "DEV.MAC:" + device.getAddress().toUpperCase());
                        }
                        if (device.getAddress() != null && (mBleMac.isEmpty() || device.getAddress().equalsIgnoreCase(mBleMac))) {
                            // 广播中须带有OBU服务UUID
                            boolean bGot = false;
                            // The comparison uses UUID.toString, which is lower case, so
                            // OBU_SERVICE must be held in that form.
                            List<ParcelUuid> uuidList = scanRecord.getServiceUuids();
                            if (VDBG) {
                                Log.d(TAG, "UUID:" + uuidList);
                            }
                            if (uuidList != null) {
                                for (ParcelUuid uuid : uuidList) {
                                    if (uuid.getUuid().toString().equals(ObuConstants.OBU_SERVICE)) {
                                        if (VDBG) {
                                            Log.d(TAG, "UUID:" + uuid.getUuid().toString());
                                        }
                                        bGot = true;
                                    }
                                }
                            }
                            if (!bGot) {
                                return;
                            }

                            // Assigned under the lock before notify. Later matches that arrive
                            // before stopScan can overwrite mDevice.
                            synchronized (mLock) {
                                mDevice = device;
                                mLock.notify();
                            }
                        }
                    }
                }
            };

            ScanSettings.Builder settingBuilder = new ScanSettings.Builder();
            settingBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

            List<ScanFilter> filterList = new ArrayList<ScanFilter>();
            // With no name the filter list stays empty, so every advertising device reaches the
            // callback.
            if (!mBleName.isEmpty()) {
                settingBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                filterList.add(new ScanFilter.Builder()
                        .setDeviceName(mBleName)
                        .build());
                if (!mBleMac.isEmpty()) {
                    filterList.add(new ScanFilter.Builder()
                            .setDeviceAddress(mBleMac.toUpperCase())
                            .build());
                }
            }

            scanner.startScan(filterList, settingBuilder.build(), callback);
            synchronized (mLock) {
                try {
                    // Wakes early on notify, otherwise gives up after DEFAULT_TIMEOUT_VALUE ms
                    // (5000). An interrupt ends the wait with no other effect.
                    mLock.wait(DEFAULT_TIMEOUT_VALUE);
                } catch (InterruptedException err) {
                }
            }

            // The scan is stopped whether or not a device was found.
            scanner.stopScan(callback);

            if (mDevice == null) {
                return BuildServiceStatus(21, "", 0, "", "未找到设备");
            }
        } else {
            if (VDBG) {
                Log.d(TAG, "使用缓存设备...");
            }
        }

        // Any previous channel is closed before a new one is opened on the device.
        if (mReader != null) {
            disconnectDevice();
        }

        mReader = new ObuChannel2(mContext, VDBG);
        mReader.setOnEventListener(this);
        int ret = mReader.openObu(mDevice);
        if (ret != ERR_OK) {
            return BuildServiceStatus(ret, "", 0, "", "=打开obu失败");
        }

        // A fresh channel starts on the SE path, so a later getDeviceInformation sends C501 again.
        mSEChannelType = SE_CHINNEL_TYPE_SE;
        DataBuffer dataBuffer = new DataBuffer();
        ret = mReader.handshake(dataBuffer);
        if (ret != 0) {
            mReader.closeObu();
            return BuildServiceStatus(ret, "", 0, "", "=设备握手失败");
        }

        // The card reset that follows does not affect the status returned.
        mPowerOn = true;
        mFlashing = false;
        mReader.resetPICC("", dataBuffer);

        return BuildServiceStatus(0, "", 0, "", "成功");
    }

    @Override
    public ServiceStatus disconnectDevice() {
        // mDevice is left in place so the next connect can reuse it.
        mPowerOn = false;
        mFlashing = false;
        if (mReader != null) {
            mReader.closeObu();
        }
        mReader = null;

        return BuildServiceStatus(0, "", 0, "", "成功");
    }

    @Override
    public ServiceStatus transCommand(boolean radioChannel, byte enLinkMode, byte[] command, int timeout, byte[] result) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(2048);
        // Reads mReader directly, so it must be called after a successful connect. Reply bytes are
        // copied up to result.length; any extra is cut off, and a shorter reply leaves the tail of
        // result untouched.
        int ret = ((ObuChannel2) mReader).mOBU.rawChannel(command, 0, timeout, byteStream);
        if (ret < 0) {
            return BuildServiceStatus(-1, "失败", 0, "", "失败");
        } else {
            byte[] cmdResult = byteStream.toByteArray();
            System.arraycopy(cmdResult, 0, result, 0, Math.min(cmdResult.length, result.length));
            return BuildServiceStatus(0, "", 0, "", "成功");
        }
    }

    @Override
    public ServiceStatus loadCreditGetMac1(String a_cardNo, int amount, String a_devId, String a_pin, String a_ksn, String a_cptk) {
        if (mDevice == null) {
            return BuildServiceStatus(-3, "", 0, "", "设备未打开");
        }

        if (!mPowerOn) {
            return BuildServiceStatus(-3, "", 0, "", "设备未上电");
        }

        // The card number must be 20 characters, the terminal ID 12 hex digits (6 bytes), and the
        // PIN at most 16 hex digits.
        if (a_cardNo.length() != 20) {
            return BuildServiceStatus(-1, "", -1, "", "参数错误，卡号为20位");
        }

        if (a_devId.length() != 12) {
            return BuildServiceStatus(-1, "", -1, "", "参数错误，终端机编号为12位");
        }

        if (a_pin.length() > 16) {
            return BuildServiceStatus(-1, "", -1, "", "参数错误，pinCode最大8位");
        }

        DataBuffer dataBuffer = new DataBuffer();
        TlvNode tlv = new TlvNode();
        StringBuffer str = new StringBuffer();

        // 校验PIN
        str.append("00200000").append(0x00).append(a_pin.length() / 2).append(a_pin);
        tlv.appendChildHex(str.toString(), false, false);
        str.setLength(0);

        // 初始化圈存
        str.append("80 50 00 ");
        // A one-character a_ksn is given a leading 0 so that it fills the P2 byte, so 1 becomes
        // 01.
        if (a_ksn.length() == 1) {
            str.append(0);
        }
        // Lc 0B is 11 data bytes: a_cptk (one byte), amount as 4 bytes, and a_devId (6 bytes).
        // The trailing 10 asks for 16 response bytes.
        str.append(a_ksn).append("0B").append(a_cptk).append(String.format("%08x", amount)).append(a_devId).append("10");
        tlv.appendChildHex(str.toString(), false, false);

        // The PIN verify and the initialize-load APDU go to the card in one exchange.
        int ret = mReader.PICCChannel(((byte) 0x00), tlv.toBytes(), dataBuffer);
        if (ret != 0) {
            return BuildServiceStatus(-1, "", 0, "", "发送失败");
        } else if (tlv.parse(dataBuffer.mData, 2) && tlv.getChildCount() == 2) {
            byte[] result = tlv.getChild(1).getContent();
            // Status 9000, or any status whose first byte is 61, counts as success.
            if (!"9000".equals(HexUtil.bytesToHexRange(result, result.length - 2, 2))) {
                if (!"61".equals(HexUtil.byteToHex(result[result.length - 2]))) {
                    return BuildServiceStatus(-2, "recode:" + HexUtil.bytesToHexRange(result, result.length - 2, 2), -1, "", "圈存初始化失败");
                }
            }

            if (VDBG) {
                Log.d(TAG, "initload" + HexUtil.bytesToHex(result));
            }

            str.setLength(0);
            // Builds the result string from the reply. a_cid takes card-number characters 3 to 18.
            // a_cbb is bytes 0-3 read as an unsigned decimal (00002710 gives 10000), a_on is bytes
            // 4-5, a_rnd is bytes 8-11 and a_m1 is bytes 12-15.
            str.append("a_cid=").append(a_cardNo.substring(3, 19)).append("&");
            str.append("a_pt=").append(amount).append("&");
            str.append("a_rnd=").append(HexUtil.bytesToHexRange(result, 8, 4)).append("&");
            str.append("a_cbb=").append(Long.parseLong(HexUtil.bytesToHexRange(result, 0, 4), 16)).append("&");
            str.append("a_m1=").append(HexUtil.bytesToHexRange(result, 12, 4)).append("&");
            str.append("a_on=").append(HexUtil.bytesToHexRange(result, 4, 2));

            return BuildServiceStatus(ERR_OK, str.toString(), 0, "", "圈存初始化成功");
        } else {
            return BuildServiceStatus(-1, "", 0, "", "发送错误");
        }
    }

    @Override
    public ServiceStatus loadCreditWriteCard(String a_mac2) {
        if (mDevice == null) {
            return BuildServiceStatus(-3, "", 0, "", "设备未打开");
        }

        if (!mPowerOn) {
            return BuildServiceStatus(-3, "", 0, "", "设备未上电");
        }

        // 22 hex digits are the 11 data bytes declared by Lc 0B; the trailing 04 asks for 4
        // response bytes.
        if (a_mac2.length() != 22) {
            return BuildServiceStatus(-1, "", -1, "", "参数错误，为22位");
        }

        DataBuffer dataBuffer = new DataBuffer();
        TlvNode tlv = new TlvNode();
        StringBuffer str = new StringBuffer();
        str.append("80 52 00 00 0B").append(a_mac2).append("04");
        tlv.appendChildHex(str.toString(), false, false);
        int ret = mReader.PICCChannel(((byte) 0x00), tlv.toBytes(), dataBuffer);
        if (ret != 0) {
            return BuildServiceStatus(-1, "", 0, "", "发送失败");
        } else if (tlv.parse(dataBuffer.mData, 2) && tlv.getChildCount() == 1) {
            byte[] result = tlv.getChild(0).getContent();
            if (!"9000".equals(HexUtil.bytesToHexRange(result, result.length - 2, 2))) {
                if (!"61".equals(HexUtil.byteToHex(result[result.length - 2]))) {
                    return BuildServiceStatus(-2, "recode:" + HexUtil.bytesToHexRange(result, result.length - 2, 2), -1, "", "圈存失败");
                }
            }

            if (VDBG) {
                Log.d(TAG, "creditload" + HexUtil.bytesToHex(result));
            }

            return BuildServiceStatus(ERR_OK, "", 0, "", "圈存成功");
        } else {
            return BuildServiceStatus(-1, "", 0, "", "发送错误");
        }
    }

    @Override
    public void onPushEvent(byte[] eventData, int eventId) {
        // Events with no data or with id 0 are ignored; anything else is only logged in debug
        // mode.
        if (eventData == null || eventData.length < 1 || eventId == 0) {
            return;
        }

        if (VDBG) {
            Log.d(TAG, "推送事件，OBU状态错误!");
        }
    }

    @Override
    public ServiceStatus getCardInfoMation(CardInformation body) {
        if (mDevice == null) {
            return BuildServiceStatus(-3, "", 0, "", "设备未打开");
        }

        if (!mPowerOn) {
            return BuildServiceStatus(-3, "", 0, "", "设备未上电");
        }

        DataBuffer dataBuffer = new DataBuffer();
        TlvNode tlv = new TlvNode();
        // Selects file 1001, then READ BINARY with P1 0x95 reads 0x2B (43) bytes from short file
        // 0x15. Offsets 0 to 42 below index into that data.
        tlv.appendChildHex("00 A4 00 00 02 10 01", false, false);
        tlv.appendChildHex("00 B0 95 00 2B", false, false);
        int ret = mReader.PICCChannel(((byte) 0x00), tlv.toBytes(), dataBuffer);
        if (ret != 0) {
            return BuildServiceStatus(-1, "", 0, "", "发送失败");
        } else if (tlv.parse(dataBuffer.mData, 2) && tlv.getChildCount() == 2) {
            byte[] result = tlv.getChild(1).getContent();
            if (!"9000".equals(HexUtil.bytesToHexRange(result, result.length - 2, 2))) {
                if (!"61".equals(HexUtil.byteToHex(result[result.length - 2]))) {
                    return BuildServiceStatus(-2, "recode:" + HexUtil.bytesToHexRange(result, result.length - 2, 2), -1, "", "读取文件失败");
                }
            }

            if (VDBG) {
                Log.d(TAG, "icInfo:" + HexUtil.bytesToHex(result));
            }

            // The card ID is 3701 followed by bytes 12-19 as hex.
            body.setCardId("3701" + HexUtil.bytesToHexRange(result, 12, 8));
            body.setCardType(HexUtil.byteToHex(result[8]));
            body.setCardVersion(HexUtil.byteToHex(result[9]));
            body.setProvider(HexUtil.bytesToHexRange(result, 0, 8));
            body.setSignedDate(HexUtil.bytesToHexRange(result, 20, 4));
            body.setExpiredDate(HexUtil.bytesToHexRange(result, 24, 4));
            // The plate is two GB2312 bytes (28-29) followed by 10 ASCII bytes (30-39); when both
            // leading bytes are zero the plate is empty. If GB2312 is unsupported, the plate is
            // left unset.
            if (result[28] == 0x00 && result[29] == 0x00) {
                body.setVehicleNumber("");
            } else {
                byte[] tem = new byte[2];
                tem[0] = result[28];
                tem[1] = result[29];
                try {
                    body.setVehicleNumber(new String(tem, "GB2312") + HexUtil.bytesToAscii(result, 30, 10));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            body.setUserType(HexUtil.byteToHex(result[40]));
            // Byte 41 maps values 0 to 3 to a color name; any other value gives an empty string.
            switch (result[41]) {
                case 0x00:
                    body.setPlateColor("蓝色");
                    break;
                case 0x01:
                    body.setPlateColor("黄色");
                    break;
                case 0x02:
                    body.setPlateColor("黑色");
                    break;
                case 0x03:
                    body.setPlateColor("白色");
                    break;
                default:
                    body.setPlateColor("");
                    break;
            }
            body.setVehicleMode(HexUtil.byteToHex(result[42]));

            // A second exchange reads the 4-byte balance, which is parsed as an unsigned
            // big-endian value. Unlike the file read, only status 9000 is accepted here.
            tlv.reset();
            tlv.appendChildHex("80 5C 00 02 04", false, false);
            ret = mReader.PICCChannel(((byte) 0x00), tlv.toBytes(), dataBuffer);
            if (ret != 0) {
                return BuildServiceStatus(-1, "", 0, "", "发送失败");
            } else if (tlv.parse(dataBuffer.mData, 2) && tlv.getChildCount() == 1) {
                byte[] balanceInfo = tlv.getChild(0).getContent();
                if (!"9000".equals(HexUtil.bytesToHexRange(balanceInfo, balanceInfo.length - 2, 2))) {
                    return BuildServiceStatus(-2, "recode:" + HexUtil.bytesToHexRange(balanceInfo, balanceInfo.length - 2, 2), -1, "", "读余额失败");
                }

                if (VDBG) {
                    Log.d(TAG, "balanceInfo:" + HexUtil.bytesToHex(balanceInfo));
                }

                body.setBalance(Long.parseLong(HexUtil.bytesToHexRange(balanceInfo, 0, 4), 16));
                return BuildServiceStatus(0, "", 0, "", "获取卡数据成功");
            } else {
                return BuildServiceStatus(-1, "", 0, "", "发送错误");
            }
        } else {
            return BuildServiceStatus(-1, "", 0, "", "发送错误");
        }
    }

    @Override
    public DeviceInfo getDeviceInformation() {
        // Sends C1, C2, C0 and then, if needed, C501 over the BLE channel, followed by an ESAM
        // read. Any failure returns the fields filled so far, and null is returned only when no
        // device is open or it is not powered.
        if (mDevice == null) {
            return null;
        }

        if (!mPowerOn) {
            return null;
        }

        DataBuffer dataBuffer = new DataBuffer();
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.DevAddress = mDevice.getAddress();
        deviceInfo.DevName = mDevice.getName();
        int ret = mReader.BLEChannel("C1", dataBuffer);
        if (ret != 0) {
            return deviceInfo;
        }
        // The version is every reply byte after the first.
        deviceInfo.Version = HexUtil.bytesToHexRange(dataBuffer.mData, 1, dataBuffer.mData.length - 1);

        //读obu电量
        ret = mReader.BLEChannel("C2", dataBuffer);
        if (ret != 0) {
            return deviceInfo;
        }
        deviceInfo.Battery = HexUtil.byteToHex(dataBuffer.mData[1]);

        //obu读Serial Number 
        ret = mReader.BLEChannel("C0", dataBuffer);
        if (ret != 0) {
            return deviceInfo;
        }

        String esamSerial = HexUtil.bytesToHex(dataBuffer.mData);
        // Sn is the last 8 hex digits (4 bytes), so the reply must hold at least 4 bytes.
        deviceInfo.Sn = esamSerial.substring(esamSerial.length() - 8, esamSerial.length());

        //如果读到esamSerial则读取版本号。
        if (mSEChannelType != SE_CHANNEL_TYPE_ESAM) {
            ret = mReader.BLEChannel("C501", dataBuffer);
            if (ret != 0) {
                return deviceInfo;
            }
            mSEChannelType = SE_CHANNEL_TYPE_ESAM;
        }

        TlvNode tlv = new TlvNode();
        // Selects 3F00, then READ BINARY with P1 0x81 reads 0x29 (41) bytes from short file 01.
        // VerId is bytes 10-17.
        tlv.appendChildHex("00 a4 00 00 02 3F 00", false, false);
        tlv.appendChildHex("00 B0 81 00 29 ", false, false);
        ret = mReader.SEChannel(((byte) 0x00), tlv.toBytes(), dataBuffer);
        if (ret != 0) {
            return deviceInfo;
        }

        if (tlv.parse(dataBuffer.mData, 2) && tlv.getChildCount() == 2) {
            byte[] systemInfo = tlv.getChild(1).getContent();
            if (!"9000".equals(HexUtil.bytesToHexRange(systemInfo, systemInfo.length - 2, 2))) {
                if (!"61".equals(HexUtil.byteToHex(systemInfo[systemInfo.length - 2]))) {
                    return deviceInfo;
                }
            }

            if (VDBG) {
                Log.d(TAG, "systemInfo" + HexUtil.bytesToHex(systemInfo));
            }

            deviceInfo.VerId = HexUtil.bytesToHexRange(systemInfo, 10, 8);
        }

        return deviceInfo;
    }
}
