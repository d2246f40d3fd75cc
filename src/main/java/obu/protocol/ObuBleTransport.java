/*
 * Carries framed OBU requests and responses over Bluetooth LE GATT. _open builds a BleGatt,
 * connects, then blocks on mLock three times: until the callback reports the link up, until
 * service discovery finds the OBU characteristics, and until the notify/indicate descriptor write
 * completes. sendRequest builds a frame with an 8-byte 0xFE 0x01 header, pads it to 20-byte chunks
 * and writes them one by one, waiting each time for onCharacteristicWrite. Incoming chunks collect
 * in mBleFIFO until the header's length is reached, then are joined into mWeixinFIFO for
 * waitResponse. Callbacks and callers share every flag, queue and error code through mLock with
 * wait/notify.
 */
package obu.protocol;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import obu.ble.link.BleGatt;
import obu.ble.FrameEventSource;
import obu.ble.link.HexUtil;
import obu.ble.ObuException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * OBU数据传输通道
 * 提供打开和关闭OBU的功能
 * 提供阻塞读和阻塞写的功能
 */
public class ObuBleTransport extends FrameEventSource {
	/**
	 * One protocol message: nCmdId and nSeq travel as 16-bit big-endian values in header bytes 4-5
	 * and 6-7, and pContent is everything after the 8-byte header.
	 */
	public static class ObuPacket {
		public int nCmdId;
		public int nSeq;
		public byte[] pContent;
	}
	
	/**
	 * State shared between the GATT callback thread and the blocking callers; both sides lock on
	 * this object and use its wait/notify. mBleFIFO holds raw incoming chunks, mWeixinFIFO whole
	 * joined frames, and mBleExpectPacketCount the chunk count for the frame being received.
	 */
	public class SharedState {
		public int mBleExpectPacketCount;
		public boolean mServiceConnected = false;
		public boolean mDeviceConnected = false;
		public boolean mObuConnected = false;
		public boolean mIoPending = false;
		public int mLastError = 0;
		public Queue<byte[]> mBleFIFO = new LinkedList<>();
		public Queue<byte[]> mWeixinFIFO = new LinkedList<>();
	}

	public static final String TAG = "b";
	/**
	 * Chunk size used when splitting incoming frames; sendRequest uses its own 20-byte BUFFER_SIZE
	 * for outgoing ones.
	 */
	public static final int MAX_BLE_PACKET_SIZE = 20;
	public Context mContext = null;
	public BleGatt mBluetoothLeService;
	public BluetoothGattCharacteristic mWriteCharacteristic;
	public BluetoothGattCharacteristic mIndicateCharacteristic;
	public BluetoothGattCharacteristic mReadCharacteristic;
	/**
	 * Status of the last onConnectionStateChange, reset to 0 by _open and returned by
	 * getBleStatus.
	 */
	public int mBleStatus = 0;

	/**
	 * mTimeout bounds each chunk-write wait in sendRequest and the disconnect wait in _close;
	 * mConnectTimeout bounds each of the three waits in _open.
	 */
	public long mTimeout = 10 * 1000;
	public long mConnectTimeout = 5 * 1000;
	/**
	 * Incremented before each send, so the first frame carries sequence 4; kept within 16 bits and
	 * 0 is skipped.
	 */
	public int mFrameSN = 3;
	public SharedState mLock = new SharedState();
	final public boolean VDBG;

	public ObuBleTransport(Context context) {
		this(context, false);
	}

	public ObuBleTransport(Context context, boolean debug) {
		VDBG = debug;
		mContext = context;
	}

	/**
	 * Turns GATT events into SharedState changes and wakes whichever of _open, _close, sendRequest
	 * or waitResponse is waiting on mLock.
	 */
	public final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.d(TAG, "onConnectionStateChange");
			mBleStatus = status;
			// Any non-success status goes to the else branch and is handled as a disconnect
			// whatever newState says.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					// 起动发现服务，这样才能进行数据传输
					synchronized (mLock) {
						mLock.mDeviceConnected = true;
						mLock.mLastError = 20;
					}
					// Discovery results arrive in onServicesDiscovered; if discovery cannot start,
					// _open's first wait is woken early with an error code.
					if (!mBluetoothLeService.discoverServices()) {// 发现
						synchronized (mLock) {
							mLock.mLastError = 25;
							mLock.notify();
						}
					}
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					// A disconnect clears every connection flag and wakes _close, whose loop waits
					// for mDeviceConnected to go false.
					if (null != mBluetoothLeService) {
						mBluetoothLeService.disconnect();
						mBluetoothLeService.close();
					}
					synchronized (mLock) {
						mLock.mDeviceConnected = false;
						mLock.mObuConnected = false;
						mLock.mIoPending = false;
						mLock.mLastError = 24;
						mLock.notify();
					}
				}
			} else {
				if (null != mBluetoothLeService) {
					mBluetoothLeService.disconnect();
					mBluetoothLeService.close();
					Thread.yield();
				}
				synchronized (mLock) {
					mLock.mDeviceConnected = false;
					mLock.mObuConnected = false;
					mLock.mIoPending = false;
					mLock.mLastError = 24;
					mLock.notify();
				}
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			synchronized (mLock) {
				// Only completes a descriptor write that _open marked pending, so a callback after
				// abort or a timeout changes nothing.
				if (mLock.mIoPending) {
					mLock.mLastError = (status == BluetoothGatt.GATT_SUCCESS) ? 0 : 28;
					mLock.mIoPending = false;
					mLock.notifyAll();
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (VDBG)
				Log.d(TAG, "onServicesDiscovered");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// On success the characteristic search sets mObuConnected and wakes _open's second
				// wait.
				searchOBUCharacteristic(mBluetoothLeService.getServices());
			} else {
				if (VDBG)
					Log.w(TAG, "onServicesDiscovered received: " + status);
				synchronized (mLock) {
					mLock.mLastError = 26;
					mLock.mIoPending = false;
					mLock.notifyAll();
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic charac, int status) {
			Log.d(TAG, "onCharacteristicRead");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Completes the single chunk write sendRequest is waiting on; 0 means success,
			// anything else becomes an error code.
			synchronized (mLock) {
				mLock.mIoPending = false;
				mLock.mLastError = (status == BluetoothGatt.GATT_SUCCESS) ? 0 : 28;
				mLock.notifyAll();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Each notification is one chunk. The first sets the expected count from its header;
			// when the queue reaches that count, the chunks are joined. Example: header length 45
			// gives (45-1)/20+1 = 3 chunks. A bad first chunk empties the queue and sets the count
			// to 1, so nothing is joined.
			byte[] rawData = characteristic.getValue();
			if (VDBG)
				Log.d(TAG, "BLE-RX " + HexUtil.bytesToHex(rawData));
			synchronized (mLock) {
				mLock.mBleFIFO.add(rawData);
				if (1 == mLock.mBleFIFO.size())
					OnFirstPacket();
				if (mLock.mBleFIFO.size() >= mLock.mBleExpectPacketCount)
					OnLastPacket();
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

			if (VDBG)
				Log.d(TAG, "onMtuChanged =" + status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

			if (VDBG)
				Log.d(TAG, "onReadRemoteRssi =" + status);
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			if (VDBG)
				Log.d(TAG, "onReliableWriteCompleted =" + status);
		}

	};

	/**
	 * Looks for the OBU service and, inside it, the write, indicate and read characteristics,
	 * stopping once three matches are counted. Only the first matching service is searched. The
	 * outcome is reported to _open through mLock: success sets mObuConnected, while a service
	 * without all three characteristics and a missing service each set a different error code.
	 */
	public boolean searchOBUCharacteristic(List<BluetoothGattService> gattServices) {
		boolean find_char = false;
		UUID uuid;

		if (null == gattServices)
			return false;

		for (BluetoothGattService service : gattServices) {
			uuid = service.getUuid();
			if (uuid.equals(ObuUuids.OBU_SERVICE_UUID)) {
				int nResults = 0;
				List<BluetoothGattCharacteristic> gattCharacteristics = service.getCharacteristics();
				for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
					uuid = characteristic.getUuid();
					if (uuid.equals(ObuUuids.OBU_WRITE_CHARACTERISTIC_UUID)) {
						mWriteCharacteristic = characteristic;
						nResults++;
					}
					if (uuid.equals(ObuUuids.OBU_INDICATE_CHARACTERISTIC_UUID)) {
						mIndicateCharacteristic = characteristic;
						nResults++;
					}
					if (uuid.equals(ObuUuids.OBU_READ_CHARACTERISTIC_UUID)) {
						mReadCharacteristic = characteristic;
						nResults++;
					}
					if (3 == nResults) {
						find_char = true;
						synchronized (mLock) {
							mLock.mObuConnected = true;
							mLock.mLastError = 0;
							mLock.notify();
						}
						break;
					}
				}
				if (!find_char) {
					synchronized (mLock) {
						mLock.mLastError = 29;
						mLock.notify();
					}
				}
				return find_char;
			}
		}
		if (!find_char) {
			synchronized (mLock) {
				mLock.mLastError = 30;
				mLock.notify();
			}
		}
		return find_char;
	}

	/**
	 * Runs under mLock from onCharacteristicChanged. A valid head chunk has at least 8 bytes and
	 * starts 0xFE 0x01. Bytes 2-3 give the big-endian total frame length, rounded up to whole
	 * chunks: 20 gives 1 and 21 gives 2.
	 */
	public int OnFirstPacket() {
		if (mLock.mBleFIFO.size() < 1)
			return 0;

		byte[] pCurrent = mLock.mBleFIFO.peek();
		if (pCurrent.length < 8 || ((pCurrent[0] & 0xff) != 0xfe) || (pCurrent[1] != 0x01)) {
			synchronized (mLock) {
				mLock.mBleFIFO.clear();
				mLock.mBleExpectPacketCount = 1;
			}
			return 0;
		}

		int nBodyLength = ((pCurrent[2] & 0xff) << 8) | (pCurrent[3] & 0xff);
		synchronized (mLock) {
			mLock.mBleExpectPacketCount = (nBodyLength - 1) / MAX_BLE_PACKET_SIZE + 1; // Head packet
		}

		return 1;
	}

	/**
	 * Joins all queued chunks in arrival order, empties the queue, resets the expected count to 1
	 * for the next frame, queues the result and wakes a waitResponse caller.
	 */
	public int OnLastPacket() {
		int nTotalLength;
		byte[] pData;
		synchronized (mLock) {
			Queue<byte[]> queue = mLock.mBleFIFO;
			int nCapacity = 0;
			for (byte[] packet : queue) {
				nCapacity += packet.length;
			}
			ByteBuffer packetBuff = ByteBuffer.allocate(nCapacity);
			while (queue.size() > 0) {
				packetBuff.put(queue.poll());
			}
			((Buffer) packetBuff).flip();
			nTotalLength = packetBuff.limit();
			pData = new byte[nTotalLength];
			packetBuff.get(pData);

			mLock.mBleExpectPacketCount = 1;
			mLock.mWeixinFIFO.add(pData);
			mLock.notify();
		}
		return 0;
	}

	/**
	 * Returns at once if already open to the same address, compared case-insensitively; otherwise
	 * closes first. Each failure path saves mLastError before _close, because the disconnect
	 * callback overwrites it, then restores it and throws ObuException. Each wait is a single
	 * bounded wait, so its flag is checked again afterwards.
	 */
	public void _open(BluetoothDevice device, String mac) throws ObuException {
		if (isOpen()) {
			if (null != mBluetoothLeService) {
				// 设备的地址不同，则要先关闭连接
				if (null != device && 0 == device.getAddress().compareToIgnoreCase(mBluetoothLeService.getBluetoothDeviceAddress()))
					return;
				if (null != mac && !mac.isEmpty() && 0 == mac.compareToIgnoreCase(mBluetoothLeService.getBluetoothDeviceAddress()))
					return;
			}
			_close();
		}
		mBleStatus = 0;
		synchronized (mLock) {
			mLock.mServiceConnected = false;
			mLock.mDeviceConnected = false;
			mLock.mObuConnected = false;
			mLock.mIoPending = false;
			mLock.mLastError = 0;
			mLock.mBleFIFO.clear();
			mLock.mWeixinFIFO.clear();
		}

		mBluetoothLeService = null;
		mBluetoothLeService = new BleGatt(mContext);
		synchronized (mLock) {
			if (!mBluetoothLeService.initialize()) {
				throw new ObuException("创建蓝牙服务失败!");
			}
			mBluetoothLeService.setGattCallback(mGattCallback);
			mLock.mServiceConnected = true;
		}

		synchronized (mLock) {
			// Marks the step as in progress; this value remains if the wait times out with no
			// callback.
			mLock.mLastError = 20;
		}
		if (null != device) {
			if (!mBluetoothLeService.connectDevice(device)) {
				if (VDBG)
					Log.d(TAG, "连接到蓝牙设备失败!");
				_close();
				synchronized (mLock) {
					mLock.mLastError = 23;
				}
				throw new ObuException("连接蓝牙设备失败");
			}
		} else if (null != mac) {
			if (!mBluetoothLeService.connectAddress(mac)) {
				if (VDBG)
					Log.d(TAG, "连接到蓝牙设备失败!");
				_close();
				synchronized (mLock) {
					mLock.mLastError = 23;
				}
				throw new ObuException("连接蓝牙设备失败");
			}
		} else {
			throw new ObuException("没有指定设备!");
		}

		// 同步等待连接消息
		synchronized (mLock) {
			if (!mLock.mDeviceConnected) {
				try {
					mLock.wait(mConnectTimeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (!mLock.mDeviceConnected) {
			int last_error = mLock.mLastError;
			if (VDBG)
				Log.d(TAG, "mLock.mDeviceConnected = false");
			_close();
			synchronized (mLock) {
				mLock.mLastError = last_error;
			}
			throw new ObuException("连接蓝牙设备错误!");
		}

		// 同步等待搜索服务消息
		synchronized (mLock) {
			if (!mLock.mObuConnected) {
				try {
					mLock.wait(mConnectTimeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (!mLock.mObuConnected || null == mIndicateCharacteristic) {
			int last_error = mLock.mLastError;
			if (VDBG)
				Log.d(TAG, "false == mLock.mObuConnected || null == mNotifyCharacteristic");
			_close();
			synchronized (mLock) {
				mLock.mLastError = last_error;
			}
			throw new ObuException("没有找到OBU属性!");
		}
		// 准备好没后，设置指点数据读回调函数
		mBluetoothLeService.setCharacteristicNotification(mIndicateCharacteristic, true);
		BluetoothGattDescriptor descriptor;
		if ((mIndicateCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {// Indicate
			descriptor = mIndicateCharacteristic.getDescriptor(UUID.fromString(ObuUuids.DESCRIPTOR_INDICATION));
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
		} else if ((mIndicateCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {// Notify
			descriptor = mIndicateCharacteristic.getDescriptor(UUID.fromString(ObuUuids.CLIENT_CHARACTERISTIC_CONFIG));
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		} else {
			_close();
			throw new ObuException("OBU属性不支持 Notify 或Indicate模式");
		}
		// mIoPending must be set before the write because onDescriptorWrite ignores callbacks when
		// nothing is pending.
		synchronized (mLock) {
			mLock.mLastError = 20;
			mLock.mIoPending = true;
		}
		mBluetoothLeService.writeDescriptor(descriptor);
		synchronized (mLock) {
			if (mLock.mIoPending) {
				try {
					mLock.wait(mConnectTimeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Success only when the callback reported success; a timeout leaves the in-progress code
		// and fails.
		if (mLock.mLastError == 0)
			return;
		int last_error = mLock.mLastError;
		_close();
		synchronized (mLock) {
			mLock.mLastError = last_error;
		}
		throw new ObuException("设置蓝牙读回调失败!");
	}

	public void open(BluetoothDevice device) throws ObuException {
		_open(device, null);
	}

	public void open(String mac) throws ObuException {
		_open(null, mac);
	}

	/**
	 * Disconnects and, if the device was connected, waits in a loop until the callback clears
	 * mDeviceConnected or about mTimeout has passed in total, throwing if still connected.
	 * Clearing mServiceConnected makes isOpen false.
	 */
	public void _close() throws ObuException {
		if (null != mBluetoothLeService) {
			try {
				mBluetoothLeService.disconnect();
			} catch (Exception e) {
				if (VDBG)
					Log.d(TAG, "disconnect() error");
				e.printStackTrace();
			}
			if (mLock.mDeviceConnected) {
				synchronized (mLock) {
					long ts_begin = System.currentTimeMillis();
					while (mLock.mDeviceConnected) {
						try {
							mLock.wait(mTimeout);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (System.currentTimeMillis() - ts_begin > mTimeout)
							break;
					}
				}
				if (mLock.mDeviceConnected) {
					throw new ObuException("断开设备失败!");
				}
			}
			mBluetoothLeService.close();
			synchronized (mLock) {
				mLock.mDeviceConnected = false;
				mLock.mObuConnected = false;
			}
		} else if (VDBG) {
			Log.d(TAG, "没有本地服务...");
		}
		if (mLock.mServiceConnected) {
			if (null != mBluetoothLeService) {
				mBluetoothLeService.close();
			}
			mLock.mServiceConnected = false;
		}
	}

	/**
	 * Wakes a pending chunk write or descriptor write with an error code; sendRequest returns that
	 * code negated, and a woken waitResponse returns null if no frame is queued.
	 */
	public void abort() {
		synchronized (mLock) {
			mLock.mIoPending = false;
			mLock.mLastError = 36;
			mLock.notifyAll();
		}
		if (VDBG)
			Log.d(TAG, "中断OBU上的读写操作!");
	}

	public void close() throws ObuException {
		_close();
	}

	/**
	 * True once BleGatt initialised in _open, whether or not a device is connected.
	 */
	public boolean isOpen() {
		return mLock.mServiceConnected;
	}

	/**
	 * Affects sendRequest and _close only; _open uses mConnectTimeout.
	 */
	public void setTimeout(long timeout) {
		mTimeout = timeout;
	}

	/**
	 * Returns 0 on success or a negative error code. The header holds 0xFE 0x01, the length
	 * (content + 8), the command id and mFrameSN as sequence, not packet.nSeq. Example: 5 content
	 * bytes give length 13 plus 7 zero bytes of padding, one 20-byte chunk; 12 bytes give exactly
	 * 20 and no padding.
	 */
	public int sendRequest(ObuPacket packet) {
		final int BUFFER_SIZE = 20;
		byte[] frameBuffer;
		byte[] pVariation = packet.pContent;

		try {
			ByteArrayOutputStream replyBuffer = new ByteArrayOutputStream(1024);
			int nBodyLen = pVariation.length + 8;
			mFrameSN++;
			mFrameSN &= 0xffff;
			if (0 == mFrameSN)
				mFrameSN = 1;
			int nSeq = packet.nSeq;
			nSeq = mFrameSN;
			byte[] buffer = new byte[BUFFER_SIZE];
			buffer[0] = (byte) 0xfe;
			buffer[1] = (byte) 0x01;
			buffer[2] = (byte) ((nBodyLen >> 8) & 0xff);
			buffer[3] = (byte) (nBodyLen & 0xff);
			buffer[4] = (byte) ((packet.nCmdId >> 8) & 0xff);
			buffer[5] = (byte) (packet.nCmdId & 0xff);
			buffer[6] = (byte) ((nSeq >> 8) & 0xff);
			buffer[7] = (byte) (nSeq & 0xff);
			replyBuffer.write(buffer, 0, 8);
			replyBuffer.write(pVariation);
			// Padding to a multiple of 20 keeps each 20-byte arraycopy below inside frameBuffer.
			if (0 != (nBodyLen % BUFFER_SIZE)) {
				int nPadding = BUFFER_SIZE - (nBodyLen % BUFFER_SIZE);
				for (int nPos = 0; nPos < nPadding; nPos++) {
					replyBuffer.write(0);
				}
			}
			frameBuffer = replyBuffer.toByteArray();

		} catch (IOException e) {
			if (VDBG)
				Log.d(TAG, e.getMessage());
			return -28;
		}
		int nTotalLength = frameBuffer.length;
		int nTransLength = 0;
		// The next chunk is not written until the previous write's callback clears mIoPending.
		while (nTransLength < nTotalLength) {
			byte[] dataBuffer = new byte[BUFFER_SIZE];
			System.arraycopy(frameBuffer, nTransLength, dataBuffer, 0, BUFFER_SIZE);
			nTransLength += BUFFER_SIZE;

			if (VDBG) {
				Log.d(TAG, "BLE-TX " + HexUtil.bytesToHex(dataBuffer));
			}
			synchronized (mLock) {
				mLock.mIoPending = true;
				mLock.mLastError = 20;
				mWriteCharacteristic.setValue(dataBuffer);
				// 把消息写入到OBU服务的写属性上
				if (!mBluetoothLeService.writeCharacteristic(mWriteCharacteristic)) {
					if (VDBG)
						Log.d(TAG, "写入数据失败!");
					return -28;
				}
				// mTimeout bounds each wait only. The loop ends only when onCharacteristicWrite,
				// abort or a disconnect clears mIoPending.
				while (mLock.mIoPending) {
					try {
						mLock.wait(mTimeout);
					} catch (InterruptedException e) {
						e.printStackTrace();
						mLock.mIoPending = false;
						return -39;
					} catch (Exception e) {
						if (VDBG)
							e.printStackTrace();
					}
				}
				// A failed chunk ends the send; the remaining chunks are not written.
				if (0 != mLock.mLastError) {
					return -mLock.mLastError;
				}
			}
		}
		return 0;
	}

	/**
	 * Waits once, up to timeout, for a joined frame and returns null if none arrives or it is
	 * under 8 bytes. Command id and sequence come from bytes 4-7; pContent is everything from byte
	 * 8 on, including any zero padding from the last chunk.
	 */
	public ObuPacket waitResponse(long timeout) {
		ObuPacket returnValue;
		int nTotalLength;
		byte[] pData;

		synchronized (mLock) {
			if (mLock.mWeixinFIFO.size() < 1) {
				try {
					mLock.wait(timeout);
				} catch (InterruptedException ex) {
				}
			}
			if (mLock.mWeixinFIFO.size() < 1) {
				return null;
			}
			pData = mLock.mWeixinFIFO.poll();
		}
		if (null == pData || pData.length < 8) {
			return null;
		}

		returnValue = new ObuPacket();
		nTotalLength = pData.length;
		returnValue.nCmdId = ((pData[4] & 0xff) << 8) | (pData[5] & 0x00ff);
		returnValue.nSeq = ((pData[6] & 0xff) << 8) | (pData[7] & 0x00ff);
		returnValue.pContent = new byte[nTotalLength - 8];
		System.arraycopy(pData, 8, returnValue.pContent, 0, nTotalLength - 8);

		return returnValue;
	}

	/**
	 * 0 (GATT_SUCCESS) after a successful connection.
	 */
	public int getBleStatus() {
		return mBleStatus;
	}

}
