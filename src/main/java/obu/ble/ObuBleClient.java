/*
 * Talks to an OBU device over a BLE GATT link. Requests are split into small framed packets, and
 * replies are rebuilt from notification packets. Calling threads block in open and rawChannel on
 * monitors held in SyncState. The BluetoothGattCallback sets flags and error codes on those
 * monitors and wakes the waiting threads. open must succeed before rawChannel, because open finds
 * the one characteristic used for both writes and notifications and turns on notify or indicate
 * for it. A rebuilt reply goes to the waiting reader, or to the callback passed to open when its
 * first byte is 0xFF.
 */
package obu.ble;

import obu.ble.link.BleGatt;

import obu.ble.link.HexUtil;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * OBU BLE 类 通过BLE模块 收发指令, 与OBU通信
 */
public class ObuBleClient extends FrameEventSource {
	public static final String TAG = "i";

	/**
	 * Each packet is the header byte 0x33, a serial number, a sequence byte, a length byte, the
	 * payload and one BCC byte. Those 5 overhead bytes leave 15 payload bytes in a 20-byte packet,
	 * which is the piece size rawChannel uses.
	 */
	public static final int MAX_BLE_PACKET_SIZE = 20;
	public static final int MAX_BLE_PAYLOAD_SIZE = MAX_BLE_PACKET_SIZE - 5;

	/**
	 * Replaced on each _open and null before the first one; the GATT callbacks, _close and
	 * rawChannel all go through it.
	 */
	public BleGatt mBluetoothLeService;
	/**
	 * Set by searchOBUCharacteristic; rawChannel writes request packets to it and the device's
	 * replies arrive on it.
	 */
	public BluetoothGattCharacteristic mNotifyCharacteristic;
	public Context mContext = null;
	/**
	 * Last status passed to onConnectionStateChange, reset to success on each open.
	 */
	public int mBleStatus = BluetoothGatt.GATT_SUCCESS;
	public final boolean VDBG;
	/**
	 * In milliseconds; bounds each packet-write wait, the reply wait and the disconnect wait in
	 * _close. mConnectTimeout bounds each of the three waits in _open.
	 */
	public long mTimeout = 10000;
	public long mConnectTimeout = 5000;
	/**
	 * Put in byte 1 of every sent packet. It is incremented before use and kept to the low four
	 * bits, so starting from 3 the first packet carries 4 and the value then cycles from 0 to 15.
	 */
	public byte mFrameSN = 0x03;

	/*
	 * 与BLE 的服务的无关线程的同步
	 */
	public class SyncState {
		/**
		 * The SyncState object itself guards the connection flags and mConnectError, mWriteLock
		 * guards mWriting and mWriteError, and mReadLock guards the reading flags, FIFO and
		 * buffer. A waiter presets its flag, then the GATT callback clears it, stores an error
		 * code and notifies.
		 */
		public boolean mServiceConnected;
		public boolean mDeviceConnected;
		public boolean mObuConnected;
		public boolean mConnecting;
		public int mConnectError;
		public boolean mWriting;
		public int mWriteError;
		public boolean mReading;
		public int mReadError;
		public Object mWriteLock;
		public Object mReadLock;
		/**
		 * Holds one rebuilt reply from index 0; rawChannel copies mReadLength bytes out of it.
		 */
		public byte[] mReadBuffer;
		public int mReadLength;
		/**
		 * Packets of the reply being received, queued until its last packet arrives.
		 */
		public Queue<byte[]> mFIFO;

		public SyncState() {
			mServiceConnected = false;
			mDeviceConnected = false;
			mObuConnected = false;
			mConnecting = false;
			mConnectError = 0;
			mWriting = false;
			mWriteError = 0;
			mWriteLock = new Object();
			mReading = false;
			mReadError = 0;
			mReadLock = new Object();
			mReadBuffer = new byte[1024];
			mReadLength = 0;
			mFIFO = new LinkedList<>();
		}
	}

	public SyncState mSync = new SyncState();
	/**
	 * Ends a pending rawChannel reply wait and passes on err as the read result, where 0 means a
	 * usable reply; frames that arrive when no read is pending are ignored.
	 */
	public final FrameCallback mDefaultFrameCallback = new FrameCallback() {
		public void onOBUFrame(FrameEventSource sender, byte[] data, int offset, int length, int err) {
			synchronized (mSync.mReadLock) {
				if (mSync.mReading) {
					mSync.mReading = false;
					mSync.mReadError = err;
					mSync.mReadLock.notifyAll();
				}
			}
		}
	};

	/*
	 * CallBack 定义了我们需要关心的事件 比较重要是OnCharacteristicWrite(), OnConnectionStateChange(), OnDescriptorWrite,
	 * OnServiceDiscovered() 至于其他事件，在OBU客户端中用不到。
	 */
	// Implements callback methods for GATT events that the app cares about. For example,connection change and
	// services discovered.
	public final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		/*!<
		 * 作用:写特征值的回调 用在 OBU Write中
		 * 
		 * @param gatt 操作的BluetoothGatt对象
		 * 
		 * @param characteristic 具体操作的特征值
		 * 
		 * @param status 写入的状态
		 */

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Clears mWriting even if no write was pending; a failed status becomes error 28,
			// which rawChannel returns as -28.
			synchronized (mSync.mWriteLock) {
				mSync.mWriting = false;
				mSync.mWriteError = (BluetoothGatt.GATT_SUCCESS != status) ? 28 : 0;
				mSync.mWriteLock.notifyAll();
			}
		}

		/*
		 * ! 作用: 开启Notify 或 Indicate属性的描述符写入完成的回调 设置为 Notify 或 Indicate 后，当GATT
		 * Server的Value改变时，也就是当OBU 数据来时就会收到OnChracteristicChanged()的回调
		 */
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Acts only on the descriptor write that _open marked pending, releasing its wait with
			// 0 or 28.
			synchronized (mSync.mWriteLock) {
				if (mSync.mWriting) {
					mSync.mWriteError = (BluetoothGatt.GATT_SUCCESS == status) ? 0 : 28;
					mSync.mWriting = false;
					mSync.mWriteLock.notifyAll();
				}
			}
		}

		/*
		 * !< 作用:系统会去自动搜索ble server的UUID，调用这个回调进行一些处理
		 * 
		 * @param gatt 操作的BluetoothGatt对象
		 * 
		 * @param status 是否处理成功
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// On success, searchOBUCharacteristic records the outcome and wakes _open; on failure,
			// error 26 is stored here instead.
			if (BluetoothGatt.GATT_SUCCESS == status) {
				searchOBUCharacteristic(mBluetoothLeService.getServices());
			} else {
				if (VDBG) {
					Log.w(TAG, "onServicesDiscovered received: " + status);
				}
				synchronized (mSync) {
					mSync.mConnectError = 26;
					mSync.mConnecting = false;
					mSync.notifyAll();
				}
			}
		}

		/*!<
		 * 作用 : 处理蓝牙连接状态
		 * 
		 * @param gatt 操作的BluetoothGatt对象
		 * 
		 * @param status 状态
		 * 
		 * @param newState 新的状态
		 */

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// 连接改变的回调，分为 STATE_CONNECT 和 STATE_DISCONNECT
			Log.d(TAG, "onConnectionStateChange newState : " + newState);
			mBleStatus = status;
			if (BluetoothGatt.GATT_SUCCESS == status) {
				// This branch does not notify. The thread in _open is woken later by
				// searchOBUCharacteristic or by a failed discovery, and otherwise by its timeout;
				// error 20 stays set until then.
				if (BluetoothProfile.STATE_CONNECTED == newState) {
					synchronized (mSync) {
						mSync.mDeviceConnected = true;
						mSync.mConnectError = 20;
					}
					boolean result = mBluetoothLeService.discoverServices();
					if (!result) {
						synchronized (mSync) {
							mSync.mConnectError = 25;
							mSync.notify();
						}
					}
				} else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
					// A clean disconnect releases the GATT, clears both link flags and wakes the
					// loop in _close that waits for mDeviceConnected to fall.
					if (null != mBluetoothLeService) {
						mBluetoothLeService.disconnect();
						mBluetoothLeService.close();
					}
					synchronized (mSync) {
						mSync.mDeviceConnected = false;
						mSync.mObuConnected = false;
						mSync.mConnectError = 24;
						mSync.notify();
					}
				}
			} else {
				// Any non-success status is handled as a lost link, whatever newState says, with
				// the same teardown and error 24.
				if (null != mBluetoothLeService) {
					mBluetoothLeService.disconnect();
					mBluetoothLeService.close();
					Thread.yield();
				}
				synchronized (mSync) {
					mSync.mDeviceConnected = false;
					mSync.mObuConnected = false;
					mSync.mConnectError = 24;
					mSync.notify();
				}
			}
		}

		/*
		 * 属性值改变的回调，当我们收到OBU上来的数据时底层会自动回调这个函数
		 */

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] frame = characteristic.getValue();
			if (VDBG) {
				Log.d(TAG, "BLE-RX " + HexUtil.bytesToHex(frame));
			}

			// A packet shorter than the 5 overhead bytes cannot be parsed; it ends a pending read
			// with error 27 and is dropped.
			if (frame.length < 5) {
				if (VDBG) {
					Log.d(TAG, "发现了一点错误");
				}
				synchronized (mSync.mReadLock) {
					if (mSync.mReading) {
						mSync.mReading = false;
						mSync.mReadError = 27;
						mSync.mReadLock.notifyAll();
					}
				}
				return;
			}
			/**
			 * 先放入队列，收到最后一帧包 (顺序码为 0) 后再组包校验
			 */
			synchronized (mSync.mReadLock) {
				// Bit 0x80 of the sequence byte marks the first packet of a reply, so leftovers
				// from an earlier unfinished reply are discarded.
				if (0 != (frame[2] & 0x80)) {
					mSync.mFIFO.clear();
					mSync.mFIFO.offer(frame);
				} else {
					mSync.mFIFO.offer(frame);
				}
			}
			// The low seven bits count the packets still to come, so only the packet carrying 0
			// triggers reassembly.
			if (0 != (frame[2] & 0x7F))
				return;
			synchronized (mSync.mReadLock) {
				int seq = -1, err = 0;
				mSync.mReadLength = 0;
				byte[] frames;
				// Sequence bytes must count down by one. For a three-packet reply they read 0x82,
				// 0x01, 0x00: seq starts at 2, and then 1 and 0 match. A gap, a bad BCC or an
				// overflow sets err 31, but the other packets are still copied, so receivers must
				// check err.
				while (null != (frames = mSync.mFIFO.poll())) {
					if (-1 == seq) {
						seq = frames[2] & 0x7F;
					} else {
						if (--seq != frames[2]) {
							Log.d(TAG, "数据包不连续");
							err = 31;
						}
						seq = frames[2];
					}
					// The BCC is the XOR of every byte from the serial number to the last payload
					// byte, and it is stored in the final byte.
					if (getBCC(frames, 1, frames.length - 2) != frames[frames.length - 1]) {
						Log.d(TAG, "BCC 错误");
						err = 31;
					}
					// remove head and tail.
					int payload = frames.length - 5;
					// The payload length is the packet size minus the 4 header bytes and the BCC,
					// copied from index 4. A payload that would run past the end of the 1024-byte
					// buffer is skipped with err 31.
					if (payload > mSync.mReadBuffer.length - mSync.mReadLength) {
						Log.d(TAG, "数据长度超出缓冲区");
						err = 31;
						continue;
					}
					System.arraycopy(frames, 4, mSync.mReadBuffer, mSync.mReadLength, payload);
					mSync.mReadLength += payload;
				}
				// A reply whose first byte is 0xFF goes to the callback given to open. Other
				// replies, and every reply when that callback is null, go to mDefaultFrameCallback
				// to finish a pending rawChannel.
				if (null == mEventCallback) {
					mDefaultFrameCallback.onOBUFrame(ObuBleClient.this, mSync.mReadBuffer, 0, mSync.mReadLength, err);
				} else {
					if ((byte) 0xFF != mSync.mReadBuffer[0]) {
						mDefaultFrameCallback.onOBUFrame(ObuBleClient.this, mSync.mReadBuffer, 0, mSync.mReadLength, err);
					} else {
						if (VDBG)
							Log.d(TAG, "设备事件...");
						mEventCallback.onOBUFrame(ObuBleClient.this, mSync.mReadBuffer, 0, mSync.mReadLength, err);
					}
				}
			}
		}

		/*! \~chinese
		 * !< 作用: 读取远端的设备信号强度后，调用这个回调进行显示
		 *
		 */
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			if (VDBG)
				Log.d(TAG, "onReadRemoteRssi =" + status);
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			if (VDBG)
				Log.d(TAG, "onMtuChanged =" + status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.d(TAG, "onCharacteristicRead = " + status);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		};

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			// 在 Reliable write transaction完成后给予Callback
			if (VDBG)
				Log.d(TAG, "onReliableWriteCompleted =" + status);
		};
	};

	public int getBleStatus() {
		return mBleStatus;
	}

	public ObuBleClient(Context context) {
		this(context, false);
	}

	public ObuBleClient(Context context, boolean vdbg) {
		VDBG = vdbg;
		mContext = context;
	}

	public void open(BluetoothDevice device, FrameCallback cb) throws ObuException {
		_open(device, null, cb);
	}

	public void open(String device, FrameCallback cb) throws ObuException {
		_open(null, device, cb);
	}

	/**
	 * The steps run in order: create and initialise BleGatt, connect, wait for the link, wait for
	 * the OBU characteristic, then enable notify or indicate and wait for that descriptor write.
	 * Failures from the connect step onward close the link and throw ObuException, with the cause
	 * left in mConnectError or mWriteError.
	 */
	public void _open(BluetoothDevice device, String sDevice, FrameCallback cb) throws ObuException {
		if (isOpen()) {
			if (null != mBluetoothLeService) {
				// Opening the address that is already open is a no-op, matched ignoring case; any
				// other open closes the current link first.
				if (null != device && 0 == device.getAddress().compareToIgnoreCase(mBluetoothLeService.getBluetoothDeviceAddress())) return;
				if (!(null == sDevice || sDevice.isEmpty()) && 0 == sDevice.compareToIgnoreCase(mBluetoothLeService.getBluetoothDeviceAddress())) return;
			}
			this._close();
		}
		// Clears the state of the earlier session so stale flags or errors cannot satisfy the
		// waits below.
		mBleStatus = BluetoothGatt.GATT_SUCCESS;
		synchronized (mSync) {
			mSync.mServiceConnected = false;
			mSync.mDeviceConnected = false;
			mSync.mObuConnected = false;
			mSync.mConnecting = false;
			mSync.mConnectError = 0;
			mSync.mWriting = false;
			mSync.mWriteError = 0;
			mSync.mReading = false;
			mSync.mReadError = 0;
			mSync.mFIFO.clear();
		}
		mBluetoothLeService = null;
		mEventCallback = cb;

		// 创建蓝牙 GATT 服务
		mBluetoothLeService = new BleGatt(mContext);

		synchronized (mSync) {
			if (!mBluetoothLeService.initialize()) {
				mSync.mConnectError = 16;
				throw new ObuException("创建蓝牙服务失败!");
			}
			mBluetoothLeService.setGattCallback(mGattCallback);
			mSync.mConnectError = 0;
			mSync.mServiceConnected = true;
		}

		// 初始化 Gatt 引用的状态
		synchronized (mSync) {
			// Preset so that if no connection callback arrives before the timeout, the reported
			// error is 20.
			mSync.mConnectError = 20;
		}
		// 尝试连接到 BLE 设备
		if (null != device) {
			boolean result = mBluetoothLeService.connectDevice(device);
			if (!result) {
				if (VDBG)
					Log.d(TAG, "连接到蓝牙设备失败!");
				_close();
				synchronized (mSync) {
					mSync.mConnectError = 23;
				}
				throw new ObuException("连接蓝牙设备失败");
			}
		} else if (null != sDevice) {
			boolean result = mBluetoothLeService.connectAddress(sDevice);
			if (!result) {
				if (VDBG)
					Log.d(TAG, "连接到蓝牙设备失败!");
				_close();
				synchronized (mSync) {
					mSync.mConnectError = 23;
				}
				throw new ObuException("连接蓝牙设备失败");
			}
		} else {
			throw new ObuException("没有指定设备!");
		}

		// 等待BLE设备连接
		synchronized (mSync) {
			// Waits once, for up to mConnectTimeout; the connection or discovery callbacks can end
			// the wait early.
			if (!mSync.mDeviceConnected) {
				try {
					mSync.wait(mConnectTimeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (!mSync.mDeviceConnected) {
			// Saved before _close because the disconnect callback that runs during _close can
			// overwrite it with 24; restoring it afterwards lets the caller see the first cause.
			int err = mSync.mConnectError;
			if (VDBG)
				Log.d(TAG, "mLock.mDeviceConnected = false");
			_close();
			synchronized (mSync) {
				mSync.mConnectError = err;
			}
			throw new ObuException("连接蓝牙设备错误!");
		}

		// 搜索 OBU 指定的 Characteristic
		synchronized (mSync) {
			if (!mSync.mObuConnected) {
				try {
					mSync.wait(mConnectTimeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// searchOBUCharacteristic sets mObuConnected together with mNotifyCharacteristic;
		// otherwise the discovery path has left error 25, 26 or 30, or 20 if nothing arrived.
		if (!mSync.mObuConnected || null == mNotifyCharacteristic) {
			if (VDBG)
				Log.d(TAG, "false == mLock.mObuConnected || null == mNotifyCharacteristic");
			int err = mSync.mConnectError;
			_close();
			synchronized (mSync) {
				mSync.mConnectError = err;
			}
			throw new ObuException("没有找到OBU属性!");
		}

		// 设置 OBU 客户端 的 read/write callback
		mBluetoothLeService.setCharacteristicNotification(mNotifyCharacteristic, true);
		BluetoothGattDescriptor descriptor;
		// Indicate is chosen over notify when both properties are present, and each uses its own
		// descriptor UUID.
		if ((mNotifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
			descriptor = mNotifyCharacteristic.getDescriptor(UUID.fromString(ObuConstants.DESCRIPTOR_INDICATION));
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			if (VDBG)
				Log.d(TAG, "使用 Indicate 模式");
		} else if ((mNotifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
			descriptor = mNotifyCharacteristic.getDescriptor(UUID.fromString(ObuConstants.CLIENT_CHARACTERISTIC_CONFIG));
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			if (VDBG)
				Log.d(TAG, "使用 Notify 模式");
		} else {
			_close();
			throw new ObuException("OBU属性不支持 Notify 或Indicate模式");
		}
		synchronized (mSync.mWriteLock) {
			// Preset to 20 so that a timeout with no onDescriptorWrite leaves a nonzero error and
			// open fails.
			mSync.mWriteError = 20;
			mSync.mWriting = true;
		}
		// The write is marked pending before it is issued, so a fast callback is not missed; the
		// wait is skipped if the write has already finished.
		mBluetoothLeService.writeDescriptor(descriptor);
		synchronized (mSync.mWriteLock) {
			try {
				if (mSync.mWriting) {
					mSync.mWriteLock.wait(mConnectTimeout);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int err = mSync.mWriteError;
		if (0 != err) {
			_close();
			synchronized (mSync.mWriteLock) {
				mSync.mWriteError = err;
			}
			throw new ObuException("设置蓝牙读回调失败!");
		}
	}

	/**
	 * If the link was up, waits until onConnectionStateChange clears mDeviceConnected. The
	 * elapsed-time check keeps repeated wakeups from stretching the wait beyond about mTimeout. If
	 * the link is still up after that, it throws before closing the GATT.
	 */
	public void _close() throws ObuException {
		if (null == mBluetoothLeService) {
			if (VDBG)
				Log.d(TAG, "没有本地服务...");
		} else {
			try {
				mBluetoothLeService.disconnect();
			} catch (Exception e) {
				if (VDBG)
					Log.d(TAG, "disconnect() error");
				e.printStackTrace();
			}
			if (mSync.mDeviceConnected) {
				synchronized (mSync) {
					long ms = System.currentTimeMillis();
					while (mSync.mDeviceConnected) {
						try {
							mSync.wait(mTimeout);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (System.currentTimeMillis() - ms > mTimeout)
							break;
					}
				}
				if (mSync.mDeviceConnected)
					throw new ObuException("断开设备失败!");
			}
			mBluetoothLeService.close();
			synchronized (mSync) {
				mSync.mDeviceConnected = false;
				mSync.mObuConnected = false;
			}
		}
		// isOpen reads this flag, so clearing it lets the next open start over.
		if (mSync.mServiceConnected) {
			if (null != mBluetoothLeService)
				mBluetoothLeService.close();
			mSync.mServiceConnected = false;
		}
	}

	public void close() throws ObuException {
		_close();
	}

	/*!
	 * \~chinese 触发 READ/WRITE callback 中的操作
	 *
	 */
	public void abort() {
		// Ends both pending waits with error 36, so a blocked rawChannel returns -36 from either
		// its write wait or its reply wait.
		synchronized (mSync.mWriteLock) {
			mSync.mWriting = false;
			mSync.mWriteError = 36;
			mSync.mWriteLock.notifyAll();
		}
		synchronized (mSync.mReadLock) {
			mSync.mReading = false;
			mSync.mReadError = 36;
			mSync.mReadLock.notifyAll();
		}
		if (VDBG)
			Log.d(TAG, "中断OBU上的读写操作!");
	}

	/**
	 * Reports only that a GATT service object was set up; isDeviceOpen reports the BLE link
	 * itself.
	 */
	public boolean isOpen() {
		return mSync.mServiceConnected;
	}

	public boolean isDeviceOpen() {
		return mSync.mDeviceConnected;
	}

	/**
	 * Changes only mTimeout; the waits in _open keep using mConnectTimeout.
	 */
	public void setTimeout(long timeout) {
		this.mTimeout = timeout;
	}

	/**
	 * XOR of len bytes starting at offset; data[offset] is read even when len is 0. For example,
	 * 0x01, 0x02, 0x03 gives 0x00.
	 */
	public byte getBCC(byte[] data, int offset, int len) {
		byte hash = data[offset];
		for (int i = 1; i < len; i++) {
			hash = (byte) (hash ^ data[offset + i]);
		}
		return hash;
	}

	/**
	 * Sends len bytes from off as framed packets, waits for each write, then blocks for the
	 * rebuilt reply and appends it to baos. It returns the reply length, or a negated error code:
	 * -28 when a write cannot start, -21 on timeout, -39 on interrupt, -36 after abort.
	 */
	public int rawChannel(byte[] data, int off, int len, ByteArrayOutputStream baos) {
		byte[] buffer = new byte[MAX_BLE_PACKET_SIZE];
		try {
			synchronized (mSync.mReadLock) {
				// Marked as reading before any packet goes out, so a reply that arrives while the
				// last writes are still completing is caught and not ignored.
				mSync.mReading = true;
				mSync.mReadLength = 0;
				mSync.mReadError = 20;
			}
			byte[] cache = data;
			int retry = 0;
			while (true) {
				// 按每包最多 15 字节分包发送
				int count = (len - 1) / 15 + 1;
				// For len 32, count is 3, the pieces are 15, 15 and 2, and the sequence bytes are
				// 0x82, 0x01 and 0x00. When len is an exact multiple of 15, every piece is 15.
				for (int n = 0; n < count; n++) {
					int piece = (n + 1) * 15 <= len ? 15 : len % 15;
					mFrameSN = (byte) ((mFrameSN + 1) & 0x0F);
					buffer[0] = 0x33;
					buffer[1] = mFrameSN;
					buffer[2] = (byte) (count - 1 - n);
					if (0 == n) {
						buffer[2] |= (byte) 0x80;
					}
					buffer[3] = (byte) piece;
					System.arraycopy(cache, off + n * 15, buffer, 4, piece);
					// Covers the serial number, sequence byte, length byte and payload, which is
					// piece + 3 bytes from index 1; the result is stored right after the payload.
					buffer[piece + 4] = getBCC(buffer, 1, piece + 3);
					byte[] result = new byte[piece + 5];
					System.arraycopy(buffer, 0, result, 0, piece + 5);
					if (VDBG) {
						Log.d(TAG, "BLE-TX " + HexUtil.bytesToHex(result));
					}
					// Packets go out one at a time: the next is written only after
					// onCharacteristicWrite reports this one, and mWriting still being true after
					// the wait means a timeout.
					synchronized (mSync.mWriteLock) {
						mSync.mWriting = true;
						mSync.mWriteError = 20;
						mNotifyCharacteristic.setValue(result);
						boolean status = mBluetoothLeService.writeCharacteristic(mNotifyCharacteristic);
						if (!status) {
							if (VDBG)
								Log.d(TAG, "写入数据失败!");
							return -28;
						}
						try {
							mSync.mWriteLock.wait(mTimeout);
						} catch (InterruptedException e) {
							e.printStackTrace();
							mSync.mWriting = false;
							return -39;
						} catch (Exception e) {
							if (VDBG)
								e.printStackTrace();
							mSync.mWriting = false;
							return -39;
						}
						if (mSync.mWriting) {
							mSync.mWriting = false;
							return -21;
						}
						if (0 != mSync.mWriteError) {
							return -mSync.mWriteError;
						}
					} // end sync (writeLock)
				} // end for
				byte[] resend;
				synchronized (mSync.mReadLock) {
					try {
						if (mSync.mReading)
							mSync.mReadLock.wait(mTimeout);
					} catch (InterruptedException e) {
						if (VDBG)
							e.printStackTrace();
						mSync.mReading = false;
						return -39;
					}
					if (mSync.mReading) {
						mSync.mReading = false;
						return -21;
					}
					// Error 31 marks a corrupted reply; any other nonzero code, such as 27 or 36,
					// is returned at once.
					if (0 == mSync.mReadError) {
						int length = mSync.mReadLength;
						baos.write(mSync.mReadBuffer, 0, length);
						return length;
					}
					if (31 != mSync.mReadError) {
						return -mSync.mReadError;
					}
					// 收到的数据有误, 发送 0xA0 命令帧重试
					resend = new ObuFrame.CommandFrame((byte) 0xA0).toBytes();
					// A corrupted reply is answered by sending a command frame carrying 0xA0, and
					// the read state is rearmed before the lock is released.
					len = resend.length;
					retry++;
					mSync.mReading = true;
					mSync.mReadLength = 0;
					mSync.mReadError = 20;
				} // end sync (readLock)
				// retry reaches 4 on the fourth corrupted reply, so at most three 0xA0 frames
				// follow the first request before -21 is returned.
				if (retry > 3) {
					return -21;
				}
				cache = resend;
				off = 0;
			}
		} catch (Exception e) {
			if (VDBG)
				e.printStackTrace();
			// An unexpected exception returns the current read error negated, which is -20 while a
			// reply is still awaited.
			return -mSync.mReadError;
		}
	}

	/**
	 * Records the first characteristic with the OBU characteristic UUID inside the OBU service,
	 * then sets mObuConnected and wakes _open. No match sets error 30; a null list returns without
	 * waking anyone.
	 */
	public boolean searchOBUCharacteristic(List<BluetoothGattService> gattServices) {
		if (null == gattServices) {
			return false;
		}

		final UUID uuidService = UUID.fromString(ObuConstants.OBU_SERVICE);
		final UUID uuidChar = UUID.fromString(ObuConstants.OBU_CHARACTERISTIC);

		BluetoothGattService service;
		for (int i = 0; i < gattServices.size(); i++) {
			service = gattServices.get(i);
			if (service.getUuid().equals(uuidService)) {
				List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
				for (BluetoothGattCharacteristic chara : characteristics) {
					int properties = chara.getProperties();
					if (chara.getUuid().equals(uuidChar)) {
						mNotifyCharacteristic = chara;
						synchronized (mSync) {
							mSync.mObuConnected = true;
							mSync.mConnectError = 0;
							mSync.notify();
							return true;
						}
					}
				}
			}
		}
		synchronized (mSync) {
			mSync.mConnectError = 30;
			mSync.notify();
			return false;
		}
	}
}
