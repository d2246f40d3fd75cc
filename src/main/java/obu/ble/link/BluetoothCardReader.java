/*
 * Implements a CardReader that reaches an OBU over Bluetooth LE. initialize fetches the adapter.
 * connectDevice then scans for a device advertising BleConstants.SERVICE_UUID, or reuses a
 * matching cached one, opens an ObuSession on it, handshakes with a heartbeat and sets powerOn.
 * The card and device methods share that session through the link, device and powerOn fields, and
 * each first returns early unless device is set and powerOn is true. Card APDUs are batched into
 * an ApduCommand and sent as one tagged frame; the reply is parsed back into one result per APDU,
 * whose last two bytes are the status word. disconnectDevice closes the session and clears
 * powerOn, so later calls fail their checks until connectDevice runs again.
 */
package obu.ble.link;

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

import com.alvebex.etc.obulib.CardInformation;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Only the hand-off between the scan callback and connectDevice is synchronized. Every other field
 * is read and written without locking.
 */
public class BluetoothCardReader implements CardReader ,BleConnection.PushListener{
	public static final String VERSION = "V1.0.3.0";// 读写器库版本
	public static final String TAG = "n";
	public final boolean debug;//启用调试日志条件
	/**
	 * Null until connectDevice opens a session. It is replaced on each connect and set back to
	 * null by disconnectDevice.
	 */
	public BleConnection link = null;// 蓝牙链路(OBU or SE)
	public Context context = null;// 本地上下文
	public BluetoothAdapter bluetoothAdapter = null;// 蓝牙适配器
	/**
	 * Written by the scan callback and kept after disconnect, so a later connectDevice with the
	 * same name, and the same address if one is given, skips the scan.
	 */
	public BluetoothDevice device = null;// 远程设备

	/**
	 * Codes compared against the int returned by the link's send and connect calls; only
	 * STATUS_SUCCESS is tested for directly.
	 */
	public static final int STATUS_SUCCESS = 0x00;//成功
	public static final int STATUS_BUSY = 0x81;//本地设备忙
	public static final int STATUS_NOT_FOUND = 0x82;//设备未连接
	public static final int STATUS_SEND_FAILED = 0x83;//发送失败
	public static final int STATUS_RECV_FAILED = 0x84;//接收失败
	public static final int STATUS_BAD_PARAM = 0x85;//请求参数错误
	public static final int STATUS_UNKNOWN = 0x86;//其他未描述错误

	public static final int FLAG_OFF  = 0;
	public static final int FLAG_ON = 1;
	/**
	 * Upper bound of the wait in connectDevice; a matching scan result ends the wait early through
	 * lock.notify.
	 */
	public static final int SCAN_TIMEOUT_MS = 5000;// LE超时时间
	/**
	 * Shared monitor: connectDevice waits on it and the scan callback stores device and notifies
	 * inside it.
	 */
	public Object lock = new Object();// 消息锁
	public String cachedText = "";// 缓存的字符串
	/**
	 * Reset to 0 on each connect. getDeviceInformation sends C501 while it is not 1 and then sets
	 * it to 1, so that command goes once per connection.
	 */
	public int initState = 0; // OBU状态
	public boolean closing = false;//正在关闭
	/**
	 * Set true only after a successful heartbeat and cleared by disconnectDevice. Every card and
	 * device command returns early while it is false.
	 */
	public boolean powerOn = false;//OBU设备是否上电
	/**
	 * An empty string means no name filter; it is read by the scan callback as well as by the
	 * cache check.
	 */
	public String targetName = "";
	public String targetAddress = "";
	public boolean unusedFlag = false;//未使用标志位

	public BluetoothCardReader(Context context) {
		debug = false;
		this.context =context;
	}

	public BluetoothCardReader(Context context, boolean debug) {
		this.debug = debug;
		this.context =context;
	}

	@Override
	public void initialize() {
		final BluetoothManager btManager =
				(BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (btManager != null) {
			this.bluetoothAdapter = btManager.getAdapter();
		}
	}

	@Override
	public void releaseLocalContext() {
		this.bluetoothAdapter = null;
	}

	@Override
	public boolean isConnect() {
		if (this.link != null)
			return this.link.isConnected();
		return false;
	}

	@Override
	public ReaderResult connectDevice() {
		return this.connectDevice(null, null);
	}

	@Override
	public ReaderResult connectDevice(String name, String type) {

		ReaderResult result = null;

		if (this.bluetoothAdapter == null) {
			result = new ReaderResult();
			result.state = -1;
			result.errorCode = -1;
			result.errorMessage = "操作失败";
			result.message = "操作失败";
			result.errorInfo = "未初始化";
			return result;
		}

		//当前的地址和名称
		this.targetName = name != null ? name : "";
		// Null name or address becomes "", which the isEmpty checks below treat as match anything.
		if (type != null)
			this.targetAddress = type;
		else
			this.targetAddress = "";

		//检查有无缓存的设备...
		if (this.device != null &&
				!this.targetName.isEmpty() &&
				(!this.targetAddress.isEmpty()
						? this.device.getName().equalsIgnoreCase(this.targetName) && this.device.getAddress().equalsIgnoreCase(this.targetAddress)
						: this.device.getName().equalsIgnoreCase(this.targetName))) {

			// Reached only when a cached device matches: a name must be given, and the address
			// must match too when one was given. An empty name therefore always forces a fresh
			// scan.
			if (debug)
				Log.d(TAG, "使用缓存设备...");

		} else {

			if (debug)
				Log.d(TAG, "开始扫描设备...");

			// Cleared before scanning so that the null check after the wait tells whether the
			// callback found anything.
			this.device = null;
			// 扫描设备
			BluetoothLeScanner scanner = this.bluetoothAdapter.getBluetoothLeScanner();
			// A result must have a scan record and a non-null name. It must match targetName and
			// targetAddress when those are set, and it must advertise SERVICE_UUID. The first
			// result passing all of these stores the device and wakes connectDevice.
			ScanCallback callback = new ScanCallback() {
				@Override
				public void onScanResult(int callbackType, final ScanResult result) {

					if (callbackType != ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
						Log.e(TAG, "LE Scan has already started");
						return;
					}

					final ScanRecord scanRecord = result.getScanRecord();

					//-- 仅处理带广播记录的设备
					if (scanRecord == null)
						return;

					//设备
					BluetoothDevice dev = result.getDevice();
					if (debug)
						Log.d(TAG, "DEV: " + dev.getName());

					//-- 检查名字
					if (dev.getName() == null)
						return;
					if (!targetName.isEmpty() && !dev.getName().equalsIgnoreCase(targetName))
						return;
					if (debug)
						Log.d(TAG, "DEV.MAC:" + dev.getAddress().toUpperCase());

					//-- 检查MAC地址
					if (dev.getAddress() == null)
						return;
					if (!targetAddress.isEmpty() && !dev.getAddress().equalsIgnoreCase(targetAddress))
						return;

					//-- 检查UUID
					boolean validUUID = false;
					// UUID.toString() yields lowercase hex, so this only matches if
					// BleConstants.SERVICE_UUID is written in that lowercase form.
					final List<ParcelUuid> __uuids = scanRecord.getServiceUuids();
					if ( __uuids != null ) {
						for (ParcelUuid uuid : __uuids) {
							if (uuid.getUuid().toString().equals(BleConstants.SERVICE_UUID)) {
								if (debug)
									Log.d(TAG, "UUID:" + uuid.getUuid().toString());
								validUUID = true;
							}
						}
					}
					if (!validUUID)
						return;

					//---通知
					synchronized (lock) {
						// A later match arriving before stopScan can overwrite device, so the
						// device used is the last one stored, not necessarily the first.
						device = dev;
						lock.notify();
					}
				}
			};


			ScanSettings.Builder builder = new ScanSettings.Builder()
					.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
			List<ScanFilter> filters = new ArrayList<ScanFilter>();
			// Filters are only built when a name is given. With no name the filter list is empty
			// and the callback's own checks do all the selection.
			if ( !this.targetName.isEmpty()) {

				builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);

				//---用设备名过滤

				ScanFilter filter = new ScanFilter.Builder().setDeviceName(this.targetName).build();
				filters.add(filter);

				// Android reports a result that matches any filter in the list, so the address
				// filter widens the scan. The callback still requires both name and address.
				// setDeviceAddress accepts only the upper-case colon form, hence toUpperCase.
				if ( !this.targetAddress.isEmpty()) {
					filter = new ScanFilter.Builder().setDeviceAddress(this.targetAddress.toUpperCase()).build();
					filters.add(filter);
				}
			}

			scanner.startScan(filters, builder.build(), callback);

			//---等待
			synchronized (this.lock) {
				//---等
				try {
					// Returns on notify or after 5000 ms. An interrupt is swallowed and treated
					// like a timeout.
					this.lock.wait(SCAN_TIMEOUT_MS);
				} catch (InterruptedException e) {
				}
			}

			// The scan is stopped after every wait, whether or not a device was found.
			scanner.stopScan(callback);

			//check...
			if (this.device == null) {
				result = new ReaderResult();
				result.state = 21;
				result.errorCode = 0;
				result.errorMessage = "";
				result.message = "";
				result.errorInfo = "未找到设备";
				return result;
			}

		}

		//---关闭旧设备
		if (this.link != null) {
			// Closing the old session first also clears powerOn, so a failure further down leaves
			// the reader unpowered.
			this.disconnectDevice();
		}

		//---打开设备
		this.link = new ObuSession(this.context, this.debug);
		this.link.setListener(this);
		int found = this.link.connect(this.device);
		if (found != STATUS_SUCCESS) {
			result = new ReaderResult();
			result.state = found;
			result.errorCode = 0;
			result.errorMessage = "";
			result.message = "";
			result.errorInfo = "=打开obu失败";
			return result;
		}

		//---初始化
		this.initState = 0;

		//握手
		ObuFrame.ObuResponse response = new ObuFrame.ObuResponse();
		found = this.link.sendHeartbeat(response);
		if (found != STATUS_SUCCESS) {
			this.link.close();
			result = new ReaderResult();
			result.state = found;
			result.errorCode = 0;
			result.errorMessage = "";
			result.message = "";
			result.errorInfo = "=设备握手失败";
			return result;
		}

		//打开电源
		this.powerOn = true;
		this.closing = false;

		this.link.sendPlainHex("", response);

		//---明细
		result = new ReaderResult();
		result.state = 0;
		result.errorCode = 0;
		result.errorMessage = "";
		result.message = "";
		result.errorInfo = "成功";
		return result;
	}

	@Override
	public int connectDevice(String name) {
		return this.connectDevice(name, null).state;
	}

	@Override
	public ReaderResult disconnectDevice() {
		ReaderResult result = null;

		//===================

		//关闭状态
		this.powerOn = false;
		this.closing = false;

		//关闭设备
		if (this.link != null)
			this.link.close();
		this.link = null;

		//---明细
		result = new ReaderResult();
		result.state = 0;
		result.errorCode = 0;
		result.errorMessage = "";
		result.message = "";
		result.errorInfo = "成功";
		return result;
	}

	@Override
	public int CloseReader() {
		ReaderResult result = this.disconnectDevice();
		return result.state;
	}

	@Override
	public ReaderResult readCardInfo(CardInformation ic) {
		ReaderResult result = null;
		int ret;

		//===================
		if (this.device == null) {
			result = new ReaderResult();
			result.state = -3;
			result.errorCode = 0;
			result.errorMessage = "";
			result.message = "";
			result.errorInfo = "设备未打开";
			return result;
		}

		if (!this.powerOn) {
			result = new ReaderResult();
			result.state = -3;
			result.errorCode = 0;
			result.errorMessage = "";
			result.message = "";
			result.errorInfo = "设备未上电";
			return result;
		}

		//应答缓存
		ObuFrame.ObuResponse response = new ObuFrame.ObuResponse();

		//===================
		ApduCommand adcm = new ApduCommand();
		adcm.addChild("00 A4 00 00 02 10 01", false,false);
		adcm.addChild("00 B0 95 00 2B",false,false);
		ret = this.link.sendTaggedFull((byte) 0x00, adcm.toBytes(), response);
		if (ret != STATUS_SUCCESS) {
			result = new ReaderResult();
			result.state = -1;
			result.errorCode = 0;
			result.errorMessage = "";
			result.message = "";
			result.errorInfo = "发送失败";
			return result;
		}
		// The reply must parse into exactly two results, one per APDU, otherwise the result is
		// state -1.
		if (adcm.parse(response.payload, 0x02) && adcm.childCount() == 0x02) {
			byte[] rb = adcm.getChild(0x01).getValue();// 获取第二条指令的返回
			// The status word is the last two bytes as hex; a reply ending 90 00 gives "9000". A
			// first status byte of 0x61 is accepted as well.
			String sw = HexUtil.bytesToHexRange(rb, rb.length - 2, 0x02);
			if ("9000".equals(sw) || "61".equals(HexUtil.byteToHex(rb[rb.length - 2]))) {
				if(debug){
					Log.d(TAG,"icInfo:"+HexUtil.bytesToHex(rb));
				}
				// The offsets index the second APDU's reply. The direct reads reach rb[42], so
				// this branch needs at least 43 bytes in front of the status word.
				ic.setProvider("3701"+HexUtil.bytesToHexRange(rb, 0x0C, 0x08));//设备序列，cpu+模块号
				ic.setCardType(HexUtil.byteToHex(rb[0x08]));//卡类型
				ic.setCardVersion(HexUtil.byteToHex(rb[0x09]));//发行方标识
				ic.setCardId(HexUtil.bytesToHexRange(rb, 0x00, 0x08));//卡号
				ic.setSignedDate(HexUtil.bytesToHexRange(rb, 0x14, 0x04));//发行日期
				ic.setExpiredDate(HexUtil.bytesToHexRange(rb, 0x18, 0x04));//起始日期
				String name;
				// Two zero bytes at 28–29 give an empty vehicle number. Otherwise bytes 28–29 are
				// decoded as one GB2312 character, and 10 bytes from offset 30 are appended as
				// ASCII.
				if(rb[28]==0x00 && rb[29]==0x00){//持卡人姓名
					name="";
					ic.setVehicleNumber(name);
				}else{
					byte[] nameBytes={rb[28],rb[29]};
					try {
						name=new String(nameBytes,"GB2312");
						ic.setVehicleNumber(name+HexUtil.bytesToAscii(rb,30,10));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				ic.setUserType(HexUtil.byteToHex(rb[40]));//证件类型
				String carColor="";
				// Values other than 0 to 3 leave the colour as an empty string.
				switch (rb[41]){//车牌颜色
					case 0x00:
						carColor="蓝色";
						break;
					case 0x01:
						carColor="黄色";
						break;
					case 0x02:
						carColor="黑色";
						break;
					case 0x03:
						carColor="白色";
						break;
				}
				ic.setPlateColor(carColor);

				ic.setVehicleMode(HexUtil.byteToHex(rb[42]));//车辆类型

			} else {
				result = new ReaderResult();
				result.state = -2;
				result.message = "recode:" + HexUtil.bytesToHexRange(rb, rb.length - 2, 0x02);
				result.errorCode = -1;
				result.errorMessage = "";
				result.errorInfo = "读取文件失败";
				return result;
			}
		} else {
			result = new ReaderResult();
			result.state = -1;
			result.message = "";
			result.errorCode = 0;
			result.errorMessage = "";
			result.errorInfo = "发送错误";
			return result;
		}

		//读余额
		adcm.reset();
		adcm.addChild("80 5C 00 02 04" ,false,false);
		ret = this.link.sendTaggedFull((byte) 0x00, adcm.toBytes(), response);
		if (ret != STATUS_SUCCESS) {
			result = new ReaderResult();
			result.state = -1;
			result.errorCode = 0;
			result.errorMessage = "";
			result.message = "";
			result.errorInfo = "发送失败";
			return result;
		}
		if (adcm.parse(response.payload, 0x02) && adcm.childCount() == 0x01) {
			byte[] rb = adcm.getChild(0x00).getValue();// 获取第一条指令的返回说明
			String sw = HexUtil.bytesToHexRange(rb, rb.length - 2, 0x02);
			if ("9000".equals(sw)) {
				if(debug){
					Log.d(TAG,"balanceInfo:"+HexUtil.bytesToHex(rb));
				}
				// The four bytes are read as big-endian hex into a long, so values above
				// 0x7FFFFFFF stay positive. For example, 00 00 27 10 gives "00002710" and a
				// balance of 10000.
				ic.setBalance(Long.parseLong(HexUtil.bytesToHexRange(rb, 0x00, 0x04),16));//余额
			} else {
				result = new ReaderResult();
				result.state = -2;
				result.message = "recode:" + HexUtil.bytesToHexRange(rb, rb.length - 2, 0x02);
				result.errorCode = -1;
				result.errorMessage = "";
				result.errorInfo = "读余额失败";
				return result;
			}
		} else {
			result = new ReaderResult();
			result.state = -1;
			result.message = "";
			result.errorCode = 0;
			result.errorMessage = "";
			result.errorInfo = "发送错误";
			return result;
		}

		//===================
		result = new ReaderResult();
		result.state = 0;
		result.errorCode = 0;
		result.errorMessage = "";
		result.message = "";
		result.errorInfo = "获取卡数据成功";
		return result;
	}

	@Override
	public void onPushEvent(byte[] bytes, int result) {

		if (bytes != null && bytes.length >= 0x01 && result != STATUS_SUCCESS) {
			if (debug)
				Log.d(TAG, "推送事件，OBU状态错误!");
		}
	}

	@Override
	public DeviceInfo getDeviceInformation() {
		DeviceInfo rb;

		//check condition
		if (this.device == null)
			return null;
		if (!this.powerOn)
			return null;

		//=============================
		ObuFrame.ObuResponse response = new ObuFrame.ObuResponse();
		rb = new DeviceInfo();
		int found;

		rb.macAddress = this.device.getAddress();
		rb.bleName = this.device.getName();

		do {
			//读OBU设备号
			found = this.link.sendRawHex("C1", response);
			if (found != STATUS_SUCCESS)
				break;
			// Byte 0 of the payload is skipped and the remaining bytes become the device id in
			// hex.
			rb.deviceId = HexUtil.bytesToHexRange(response.payload, 1, response.payload.length - 1);

			//读取obu.hd
			found = this.link.sendRawHex("C2", response);
			if (found != STATUS_SUCCESS)
				break;
			rb.hardwareVersion = HexUtil.byteToHex(response.payload[1]);

			//读取obu.sv
			found = this.link.sendRawHex("C0", response);
			if (found != STATUS_SUCCESS)
				break;
			// Unlike the two reads above, the whole payload including byte 0 is kept.
			rb.firmwareVersion = HexUtil.bytesToHex(response.payload);

			//首次读取时发送C501
			if (this.initState != 0x01) {
				found = this.link.sendRawHex("C501", response);
				if (found != STATUS_SUCCESS)
					break;
				this.initState = 0x01;
			}
			ApduCommand adcm = new ApduCommand();
			adcm.addChild("00 a4 00 00 02 3F 00",false,false);
			adcm.addChild("00 B0 81 00 29 ",false,false);
			// This call and easmCommand use sendTaggedFullAlt, while the card methods use
			// sendTaggedFull.
			found = this.link.sendTaggedFullAlt((byte) 0x00, adcm.toBytes(), response);
			if (found != STATUS_SUCCESS)
				break;
			if (adcm.parse(response.payload, 0x02) && adcm.childCount() == 0x02) {

				byte[] rb1 = adcm.getChild(0x01).getValue();// 获取第二条指令的返回
				String sw = HexUtil.bytesToHexRange(rb1, rb1.length - 2, 0x02);
				// serialNumber is set only when the status word passes; otherwise it stays unset
				// and rb is still returned.
				if ("9000".equals(sw) || "61".equals(HexUtil.byteToHex(rb1[rb1.length - 2]))) {

					if (debug) {
						Log.d(TAG, "systemInfo" + HexUtil.bytesToHex(rb1));
					}

					rb.serialNumber = HexUtil.bytesToHexRange(rb1, 0x0a, 0x08);
				}
			}

		} while (false);

		//---返回
		return rb;
	}

	@Override
	public CardNumberInfo readCardNumber()
	{
		//check condition
		if (this.device == null)
			return null;
		if (!this.powerOn)
			return null;

		//=============================
		ObuFrame.ObuResponse response = new ObuFrame.ObuResponse();
		CardNumberInfo rb = new CardNumberInfo();
		int found;

		//读取卡号
		found = this.link.sendRawHex("CB", response);
		if (found != STATUS_SUCCESS)
			return rb;

		//---返回
		rb.cardNumber = new String(response.payload).substring(1);
		return rb;
	}

	@Override
	public ReaderResult writeCardNumber(CardNumberInfo cardNumberInfo) {
		ReaderResult result = null;

		//===================
		if (this.device == null) {
			result = new ReaderResult();
			result.state = 0x01;
			result.errorCode = 0x01;
			result.errorMessage = "";
			result.message = "";
			result.errorInfo = "未连接";
			return result;
		}

		if (!this.powerOn) {
			result = new ReaderResult();
			result.state = 0x01;
			result.errorCode = 0x01;
			result.errorMessage = "";
			result.message = "";
			result.errorInfo = "未连接";
			return result;
		}

		//=============================

		//应答缓存
		ObuFrame.ObuResponse response = new ObuFrame.ObuResponse();
		int status = this.link.sendRawHex("CC" + HexUtil.bytesToHex(cardNumberInfo.cardNumber.getBytes()), response);
		if (status != STATUS_SUCCESS) {
			result = new ReaderResult();
			result.state = 0x01;
			result.errorCode = 0x01;
			result.errorMessage = "";
			result.message = "";
			result.errorInfo = "发送失败";
			return result;
		}
		if (response.payload[1] != STATUS_SUCCESS) {
			result = new ReaderResult();
			result.state = 0x01;
			result.errorCode = 0x01;
			result.errorMessage = "";
			result.message = "";
			result.errorInfo = "设置失败";
			return result;
		}

		result = new ReaderResult();
		result.state = 0;
		result.errorCode = 0;
		result.errorMessage = "";
		result.message = "";
		result.errorInfo = "设置成功";
		return result;
	}

	@Override
	public String cardCommand(String command) {
		//check condition
		if (this.device == null)
			return null;
		if (!this.powerOn)
			return null;

		//=============================
		ObuFrame.ObuResponse response = new ObuFrame.ObuResponse();
		ApduCommand adcm = new ApduCommand();
		adcm.addChild(command,false,false);
		if (this.link.sendTaggedFull((byte) 0x00, adcm.toBytes(), response) != STATUS_SUCCESS)
			return null;
		if (adcm.parse(response.payload, 2) && adcm.childCount() == 0x01) {
			byte[] rb = adcm.getChild(0x00).getValue();// 获取第一条指令的返回说明
			return HexUtil.bytesToHex(rb);
		}

		//---返回
		return null;
	}

	@Override
	public String easmCommand(String command) {
		//check condition
		if (this.device == null)
			return null;
		if (!this.powerOn)
			return null;

		//=============================
		ObuFrame.ObuResponse response = new ObuFrame.ObuResponse();
		ApduCommand adcm = new ApduCommand();
		adcm.addChild(command,false,false);
		if (this.link.sendTaggedFullAlt((byte) 0x00, adcm.toBytes(), response) != STATUS_SUCCESS)
			return null;
		if (adcm.parse(response.payload, 2) && adcm.childCount() == 0x01) {
			byte[] rb = adcm.getChild(0x00).getValue();// 获取第一条指令的返回说明
			return HexUtil.bytesToHex(rb);
		}

		//---返回
		return null;

	}

	@Override
	public ReaderResult loadCreditGetMac1(String cardNum, int charge, String termNo, String pinCode, String keyIndex, String keyInfo) {

		//===================
		if (this.device == null) {
			return makeResult(-3, "", 0, "", "设备未打开");
		}

		if (!this.powerOn) {
			return makeResult(-3, "", 0, "", "设备未上电");

		}

		if (cardNum.length() != 20) {
			return makeResult(-1, "", -1, "", "参数错误，卡号为20位");
		}
		if (termNo.length() != 12) {
			return makeResult(-1, "", -1, "", "参数错误，终端机编号为12位");
		}
		// 0x10 is 16 hex characters, so the length written below is at most 8 and always fits the
		// single digit the command appends.
		if (pinCode.length() > 0x10) {
			return makeResult(-1, "", -1, "", "参数错误，pinCode最大8位");
		}

		//应答缓存
		ObuFrame.ObuResponse response = new ObuFrame.ObuResponse();
		ApduCommand adcm = new ApduCommand();
		int ret;
		StringBuffer cmd;

		//===================
		cmd = new StringBuffer();
		// The byte count is appended as one digit. For pinCode "123456" this gives "00200000" +
		// "03" + "123456" = "0020000003123456".
		cmd.append("002000000").append(pinCode.length() / 2).append(pinCode);
		adcm.addChild(cmd.toString(), false,false);//pin校验
		cmd = new StringBuffer();
		cmd.append("80 50 00 ");
		// A single-character key index is padded to two hex digits, so "1" becomes "01".
		if (keyIndex.length() == 1) {
			cmd.append("0");//补0，充值密钥索引
		}
		// The amount is written as eight lowercase hex digits, so a charge of 100 becomes
		// "00000064".
		cmd.append(keyIndex).append("0B").append(keyInfo).append(String.format("%08x", charge)).append(termNo).append("10"); //init load
		adcm.addChild(cmd.toString(), false,false);//初始化圈存
		ret = this.link.sendTaggedFull((byte) 0x00, adcm.toBytes(), response);
		if (ret != STATUS_SUCCESS) {
			return makeResult(-1, "", 0, "", "发送失败");
		}
		if (adcm.parse(response.payload, 2) && adcm.childCount() == 0x02) {
			byte[] rb = adcm.getChild(0x01).getValue();// 获取第二条指令的返回
			String sw = HexUtil.bytesToHexRange(rb, rb.length - 2, 0x02);
			// 0x12 is 18 bytes: the 16 data bytes read below plus the status word.
			if (("9000".equals(sw) || "61".equals(HexUtil.byteToHex(rb[rb.length - 2]))) && rb.length >= 0x12) {
				if (debug) {
					Log.d(TAG, "initload" + HexUtil.bytesToHex(rb));
				}
				cmd = new StringBuffer();
				// a_cid is characters 3-18 of the 20-character card number. From the reply: a_cbb
				// is bytes 0-3 (read as a big-endian unsigned value), a_on is bytes 4-5, a_rnd is
				// bytes 8-11 and a_m1 is bytes 12-15.
				cmd.append("a_cid=").append(cardNum.substring(0x03, 0x13)).append("&a_pt=").append(charge).append("&a_rnd=").append(HexUtil.bytesToHexRange(rb, 0x08, 0x04)).
						append("&a_cbb=").append(Long.parseLong(HexUtil.bytesToHexRange(rb, 0x00, 0x04), 16)).append("&a_m1=").append(HexUtil.bytesToHexRange(rb, 0x0c, 0x04)).
						append("&a_on=").append(HexUtil.bytesToHexRange(rb, 0x04, 0x02));
				// The query string goes back to the caller in result.message, for example
				// "a_cid=…&a_pt=100&a_rnd=…&a_cbb=…&a_m1=…&a_on=…".
				return makeResult(0, cmd.toString(), 0, "", "圈存初始化成功");
			} else {
				return makeResult(-2, "recode:" + HexUtil.bytesToHexRange(rb, rb.length - 2, 0x02), -1, "", "圈存初始化失败");
			}
		} else {
			return makeResult(-1, "", 0, "", "发送错误");
		}

	}

	@Override
	public ReaderResult loadCreditWriteCard(String tac) {

		//===================
		if (this.device == null) {
			return makeResult(-3, "", 0, "", "设备未打开");
		}

		if (!this.powerOn) {
			return makeResult(-3, "", 0, "", "设备未上电");
		}

		// 22 hex characters are 11 bytes, matching the 0B length byte written in front of the tac
		// below.
		if (tac.length() != 22) {
			return makeResult(-1, "", -1, "", "参数错误，为22位");
		}

		//应答缓存
		ObuFrame.ObuResponse response = new ObuFrame.ObuResponse();
		ApduCommand adcm = new ApduCommand();
		int ret;
		StringBuffer cmd;

		//===================
		cmd = new StringBuffer();
		cmd.append("80 52 00 00 0B").append(tac).append("04");
		adcm.addChild(cmd.toString(), false,false);//圈存

		ret = this.link.sendTaggedFull((byte) 0x00, adcm.toBytes(), response);
		if (ret != STATUS_SUCCESS) {
			return makeResult(-1, "", 0, "", "发送失败");
		}
		if (adcm.parse(response.payload, 2) && adcm.childCount() == 0x01) {
			byte[] rb = adcm.getChild(0x00).getValue();// 获取第一条指令的返回说明
			String sw = HexUtil.bytesToHexRange(rb, rb.length - 2, 0x02);
			if ("9000".equals(sw) || "61".equals(HexUtil.byteToHex(rb[rb.length - 2]))) {
				if (debug) {
					Log.d(TAG, "creditload" + HexUtil.bytesToHex(rb));
				}
				return makeResult(0x00, "", 0, "", "圈存成功");
			} else {
				return makeResult(-2, "recode:" + HexUtil.bytesToHexRange(rb, rb.length - 2, 0x02), -1, "", "圈存失败");
			}
		} else {
			return makeResult(-1, "", 0, "", "发送错误");
		}

	}


	@Override
	public ReaderResult transCommand(boolean large, byte adr, byte[] pack, final int packLen, byte[] rbuf) {

		ReaderResult result;

		// Starts with 2048 bytes and grows as the reply needs.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(0x0800);
		int ret;
		ret = ((ObuSession) this.link).link.sendAndReceive(pack,0,packLen,bos);
		// A negative return from sendAndReceive gives state -1; any other value is treated as
		// success.
		if ( ret < 0) {
			return makeResult(-1, "失败", 0x00, "", "失败");
		}
		byte[] data = bos.toByteArray();
		System.arraycopy(data, 0, rbuf, 0, Math.min(data.length, rbuf.length));
		result = makeResult(0x00, "", 0x00, "", "成功");
		return result;
	}

	/**
	 * Callers use state 0 for success, -1 for a send, parse or parameter failure, -2 for a
	 * rejected status word, and -3 for not open or not powered.
	 */
	public ReaderResult makeResult(int state, String message, int errorCode, String errorMessage, String errorInfo) {
		ReaderResult result;
		result = new ReaderResult();
		result.state = state;
		result.message = message;
		result.errorCode = errorCode;
		result.errorMessage = errorMessage;
		result.errorInfo = errorInfo;
		return result;
	}

}
