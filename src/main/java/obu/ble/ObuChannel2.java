/*
 * Carries OBU commands and pushed events over a BLE link held in an ObuBleClient. The open methods
 * connect the client with this object as its frame callback, so onOBUFrame then receives pushed
 * frames. commonChannel sends a CommandFrame through the client's rawChannel and parses the reply
 * into the caller's DataBuffer. Results are integer codes, with 0 for success.
 */
package obu.ble;

import obu.ble.link.HexUtil;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import obu.ble.FrameEventSource.FrameCallback;
import obu.ble.ObuFrame.CommandFrame;
import obu.ble.ObuFrame.DataBuffer;

public class ObuChannel2 extends ObuChannel implements FrameCallback {
	
	public static final String TAG = "o";
	
	public static final int DEFAULT_BUFFER_SIZE = 1024;
	public static final int DELAY_BEFORE_CONNECT_BLE = 1000;
	public final boolean VDBG;
	
	public Context mContext = null;
	public ObuBleClient mOBU = null;
	/**
	 * This value is passed to the client once, in the constructor, so assigning the field later
	 * does not change the client's timeout.
	 */
	public long mTimeout = 5000;
	
	
	public ObuChannel2(Context context) {
		this(context, false);
	}
	
	public ObuChannel2(Context context, boolean debug){
		VDBG = debug;
		mContext = context;
		mOBU = new ObuBleClient(context, debug);
		mOBU.setTimeout(mTimeout);
	}
	
	
	@Override
	public void abortObu() {
		
		mOBU.abort();
	}
	
	@Override
	public int closeObu() {
		try {
			mOBU.close();
		} catch (ObuException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	public int openObu(String mac) {
		final int MAX_COUNT = 2;
		// With MAX_COUNT 2 the loop body runs only for i = 1, so there is a single attempt. A
		// failure with status 133 leaves the loop and returns 38.
		for (int i = 1; i < MAX_COUNT; i += 1) {
			try {
				//返回133错误时， 延迟一秒再试
				Thread.sleep(DELAY_BEFORE_CONNECT_BLE);
				mOBU.open(mac, this);
				return 0;
			} catch (ObuException e) {
				e.printStackTrace();
				if (mOBU.getBleStatus() == 133) {
					continue;
				}else{
					return 38;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 38;
			}
		}
		
		return 38;
	}

	@Override
	public boolean isOpen() {
		return mOBU.isOpen();
	}
	
	public void raiseException(int ret) throws ObuException {
		
		throw new ObuException(getErrorMessage(ret));
	}
	
	@Override
	public boolean isDeviceOpen() {
		return mOBU.isDeviceOpen();
	}
	
	@Override
	public int openObu(BluetoothDevice device)  {
		final int MAX_COUNT = 3;
		// Here i takes 1 and 2, so there are at most two attempts, each after the one-second wait.
		// Only BLE status 133 leads to a retry; any other failure, or an interrupt, returns 38.
		for (int i = 1; i < MAX_COUNT; i += 1) {
			try {
				//返回133错误时， 延迟一秒再试
				Thread.sleep(DELAY_BEFORE_CONNECT_BLE);
				mOBU.open(device, this);
				return 0;
			} catch (ObuException e) {
				e.printStackTrace();
				if (mOBU.getBleStatus() == 133) {
					continue;
				}else{
					return 38;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 38;
			}
		}
		
		return 38;
	}
	
	
	/////////////////////////
	//OBU 事件响应， 通知
	/////////////////////////
	@Override
	public void onOBUFrame(FrameEventSource src, 
			byte[] frame, int off, int len, int error) {
		
		// Frames from any other source are dropped, as are frames that arrive with no listener set
		// or that fail to parse.
		if (src != mOBU) {
			return;
		}
		if (mEventListener == null) {
			return;
		}
		
		DataBuffer response = new DataBuffer();
		if (!response.parseBytes(frame, off, len)) {
			return;
		}
		int type = response.mType & 0xff;
		//只有type为0xff的帧是推送事件
		if (type != 0xff) {
			if (VDBG) {
				Log.d(TAG, "mType=" + HexUtil.byteToHex(response.mType));
			}
			return;
		}
		
		mEventListener.onPushEvent(response.mData, response.mStatus);	
			
	}
	

	@Override
	public int commonChannel(byte cla, byte ins, byte[] data, int dataOff,
			int dataLen, DataBuffer response) {
		
		if (!mOBU.isOpen()) {
			return 36;
		}
		// Cleared once the link check passes, so a failed exchange after this point leaves no raw
		// bytes from an earlier call.
		response.mRawData = null;
		CommandFrame cmd = new CommandFrame(cla);
		// Because ins is a byte, 0xFF cast to byte equals -1 and also keeps the default type.
		if (-1 != ins) {
			//等于-1时使用默认的数据类型
			cmd.mDataType = ins;
		}
		if (data != null) {
			cmd.mData = data;
			cmd.mDataOffset = dataOff;
			cmd.mDataLength = dataLen;
		}
		
		byte[] bs = cmd.toBytes();
		ByteArrayOutputStream stream = new ByteArrayOutputStream(2048);
		
		if (VDBG) {
			Log.d(TAG, "Request: " + HexUtil.bytesToHex(bs));
		}
		
		int r = mOBU.rawChannel(bs, 0, bs.length, stream);
		// A negative result is an error code returned with its sign flipped; for example, -5 gives
		// 5.
		if (r < 0) {
			return -r;
		}
		response.mRawData = stream.toByteArray();
		if (VDBG) {
			Log.d(TAG, "Response: " + HexUtil.bytesToHex(response.mRawData));
		}
		if (!response.parseBytes(response.mRawData)) {
			return 18;
		}
		// A nonzero status is turned into an error code by the buffer itself, while mRawData stays
		// set for the caller.
		if (response.mStatus != 0) {
			return response.makeError();
		}
		
		return 0;
	}


	
}
