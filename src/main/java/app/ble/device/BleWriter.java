/*
 * Runs one BLE link through static state. Notification chunks enter processRecvFrame, which uses
 * receiveFrame to rebuild a full framed message and then dispatches on its command id. For auth
 * and init requests it answers with a protobuf reply; for device data it routes the inner packet
 * by BleApi.mode. Outgoing payloads go through sendPayload, which adds the 8-byte header where the
 * mode needs it and writes 20-byte chunks with writeGattCharacteristic. The single frameHeader
 * holds both the last parsed header and the header for the next send, so p2 must be set just
 * before each sendPayload call. setGatt must come first, and markReadyToSend opens the write gate
 * again after each write.
 */
package app.ble.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.util.Log;

import app.crypto.ObuServiceController;
import app.device.impl2.SingletonDeviceInterface;
import com.lannovio.obusdk.manage.BlueToothService;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Date;
import java.util.UUID;

import app.ble.proto.ProtoMessages.AuthResponseMessage;
import app.ble.proto.ProtoMessages.ErrorCodeMessage;
import app.ble.proto.ProtoMessages.InitRequestMessage;
import app.ble.proto.ProtoMessages.InitResponseMessage;
import app.ble.proto.ProtoMessages.InitResponseMessageX;
import app.ble.proto.ProtoMessages.ProtoEnvelope;
import app.ble.proto.ProtoMessages.SendMessage;
import app.ble.proto.ProtoMessages.SessionInfo;
import app.ble.proto.ProtoMessages.StatusMessage;

public class BleWriter {
	public static final String TAG = "ProtoBufProtocol";
	/**
	 * Not read anywhere in this class; the chunk size in sendPayload is fixed at 20.
	 */
	public static int maxFrameLength = 200;
	public static BluetoothGatt gatt;	// handle to communicate
	public static boolean authed;
	public static boolean initialized;
	public static boolean responsePending;
	/**
	 * Reassembly buffer shared across receiveFrame calls; rxLength counts the valid bytes in it.
	 */
	public static byte[] rxBuffer = new byte[512];
	/**
	 * Copy of the last outgoing payload, filled by sendPayload; a payload longer than 512 bytes
	 * makes that copy throw.
	 */
	public static byte[] txBuffer = new byte[512];
	public static int rxLength;
	public static int txLength;
	/**
	 * Parsed as cla, ins, p1 = total frame length including the 8 header bytes, p2 = command id,
	 * lc; sendPayload reuses the same object to build outgoing headers.
	 */
	public static ApduCommand frameHeader = new ApduCommand();
	/**
	 * Set for each 10002 envelope: true only when the envelope type number is 10001.
	 */
	public static boolean authRequestFlag;
	public static long lastSendTime;
	public static long initTime = 0;
    /**
     * Write gate: writeGattCharacteristic clears it after every write, and only markReadyToSend
     * sets it again.
     */
    public static boolean readyToSend = true ;

	public static void setGatt(BluetoothGatt gatt_) {
		// A new handle starts a new session: auth and init flags, the pending flag and any partly
		// received frame are all reset.
		gatt = gatt_;
		authed = false;
		initialized = false;
		responsePending = false;
		rxLength = 0;
	}

	public static boolean isInitTimeout() {
		if (initialized == false)
			return false;

		// True only once init has completed and more than 1000 ms have passed since initTime.
		if (System.currentTimeMillis() - initTime > 1000)
			return true;

		return false;
	}

	public static boolean isAuthed() {
		return authed;
	}

	public static boolean isResponsePending() {
		return responsePending;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/*
	 *	清除正在处理
	 */
	public static void clearResponsePending() {
		responsePending = false ;
	}
	// receive a new Frame, decode and store command data
	public static byte[] receiveFrame(byte[] data) {
		// Before auth, a chunk that starts a new frame must begin with 0xFE; other stray chunks
		// are dropped.
		if (authed == false
				&& data[0] != (byte)0xFE
				&& rxLength == 0)
			return null;

		// Reaching the buffer length is treated as overflow: the partial frame is discarded and
		// reassembly restarts.
		if (rxLength + data.length >= rxBuffer.length) {
			DebugUtil.writeBleLog("overflow:("+rxLength+","+ data.length+")");
			rxLength = 0;
			return null;
		}

		System.arraycopy(data, 0, rxBuffer, rxLength, data.length);
		rxLength += data.length;

		// p1, p2 and lc are big-endian 16-bit fields at bytes 2..7. For example, 00 0C in bytes
		// 2..3 means a 12-byte frame with a 4-byte payload.
		if (rxLength < 8) { // must wait for the complete frame header
			return null;
		}

		frameHeader.cla = (byte) (rxBuffer[0]); // check 0xFE
		frameHeader.ins = (byte) (rxBuffer[1]); // check 0x01
		frameHeader.p1 = (int) ((rxBuffer[2] << 8) & 0xFF00) | (rxBuffer[3] & 0x00FF);
		frameHeader.p2 = (int) ((rxBuffer[4] << 8) & 0xFF00) | (rxBuffer[5] & 0x00FF);
		frameHeader.lc = (int) ((rxBuffer[6] << 8) & 0xFF00) | (rxBuffer[7] & 0x00FF);

		// A length below the header size cannot be valid, so the buffered bytes are dropped.
		if (frameHeader.p1 < 8) {
			DebugUtil.writeBleLog("invalid frame length:" + frameHeader.p1);
			rxLength = 0;
			return null;
		}

		if (rxLength < frameHeader.p1) { // must wait for IncomingData to accumulate
			return null;
		}

		byte[] apduMsg = new byte[frameHeader.p1 - 8];
		System.arraycopy(rxBuffer, 8, apduMsg, 0, apduMsg.length);
		DebugUtil.writeBleLog("recvProtoFrame:"+DebugUtil.bytesToHex(rxBuffer, 0, frameHeader.p1));
		// Reassembly restarts after every complete frame. Any extra bytes that arrived in the same
		// chunk after p1 are discarded with it.
		rxLength = 0;
		// The cla byte is checked only after the frame is complete, so a frame with the wrong
		// start byte is still consumed and then ignored.
		if (frameHeader.cla != (byte) 0xFE)	{
			return null;
		}
		return apduMsg;
	}


	public static int processRecvFrame(byte[] data) {
		// Returns 0 while a frame is still incomplete or was rejected. A non-zero result comes
		// only from the mode 1 and default routes in case 10002.
		byte[] incomingData = receiveFrame(data);

		if (incomingData == null)
			return 0;

		DebugUtil.writeBleLog("recvProtoProcess-data:" + DebugUtil.bytesToHex(incomingData, 0, incomingData.length));
		DebugUtil.writeBleLog("CmdId：" + frameHeader.p2);
		switch (frameHeader.p2) {
			case 10001: // auth request
				// The request body is parsed only to check it. A parse failure is printed and the
				// reply is still sent.
				authed = false;

				try {
					AuthResponseMessage.parseFrom(incomingData);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}

				/*
				 * 	Auth，包验证正确接收到的相应
				 */
				InitResponseMessage.Builder initRes = InitResponseMessage.newBuilder();
				StatusMessage.Builder initStatus = StatusMessage.newBuilder();
				initStatus.setCode(0);
				initStatus.setMessage("OK");
				initRes.setSignature(ByteString.copyFrom("".getBytes()));
				initRes.setStatus(initStatus);
				byte[] initResponse = initRes.build().toByteArray();

				// p2 must be set before sendPayload because it becomes the command id in the
				// outgoing header. lc keeps whatever the last received header held.
				frameHeader.p2 = 20001;
				DebugUtil.writeBleLog("ECI_req_auth-buf:" + DebugUtil.bytesToHex(initResponse, 0, initResponse.length));
				sendPayload(initResponse);
				// authed becomes true only after the reply writes were attempted; from then on
				// receiveFrame accepts chunks that do not begin with 0xFE.
				authed = true;
				DebugUtil.writeBleLog("receive auth req");
				break;

			case 10002: // data from the device
				// Marked before parsing; clearResponsePending is the only place that clears it.
				responsePending = true;
				ProtoEnvelope protoEnvelope = null;

				try {
					protoEnvelope = ProtoEnvelope.parseFrom(incomingData);

					if (protoEnvelope.hasType())
					{
						if (protoEnvelope.getType().getNumber() == 10001)
						{
							BleWriter.authRequestFlag = true ;
						}
						else
						{
							BleWriter.authRequestFlag = false ;
						}
					}
					else
					{
						BleWriter.authRequestFlag = false ;
					}
					byte[] pmuPacket = protoEnvelope.getData().toByteArray();

					int error_code = 0;
					int iRet=0;
					// A packet with 0xBF at index 4 carries a status byte at index 7. That byte
					// maps to codes 1..6 (C1..C6), and any other value gives 0.
					if(pmuPacket.length > 7 && pmuPacket[4] == (byte)0xBF)
					{
						switch(pmuPacket[7]) {
							case (byte)0xC1:
								error_code = 1;//"ucs cmd card failed"
								break;
							case (byte)0xC2:
								error_code = 2;//"ucs cmd card locked"
								break;
							case (byte)0xC3:
								error_code = 3;//"ucs cmd card unauth"
								break;
							case (byte)0xC4:
								error_code = 4; //"ucs cmd not support"
								break;
							case (byte)0xC5:
								error_code = 5; //"card key update failed"
								break;
							case (byte)0xC6:
								error_code = 6; //"card file update failed"
								break;
							default:
								error_code = 0; //未知状态
								break;
						}

						// When a listener is registered it receives the code and the packet in
						// hex, and the packet is not routed further. Without a listener the packet
						// falls through to the routing below.
						if(SingletonDeviceInterface.listener != null)
						{
							String hexData = DebugUtil.bytesToHex(pmuPacket, 0, pmuPacket.length);
							SingletonDeviceInterface.listener.onResult(error_code,hexData);
							return 0;
						}
					}

					if (pmuPacket != null)
					{
						// Modes 2, 5, 7 and 8 append the raw packet to ObuProtocol's receive
						// buffer. Mode 1 goes to CardReaderLink and every other mode to
						// DeviceProtocol, and both forward the packet only when their length check
						// returns 0.
						if ((BleApi.mode == 2)
								|| BleApi.mode == 5
								|| BleApi.mode == 7
								|| BleApi.mode == 8)
						{

							ObuProtocol.writeToReceiveBuffer(pmuPacket,0,pmuPacket.length);
						}
						else if (BleApi.mode == 1)
						{
							iRet = CardReaderLink.getResponseLength(pmuPacket);
							if(iRet == 0)
								CardReaderLink.writeBytes(pmuPacket, 0, pmuPacket.length);
							else
								return iRet;

						}
						else
						{
							iRet =DeviceProtocol.parseFrameLength(pmuPacket);
							if(iRet == 0)
								DeviceProtocol.sendBytes(pmuPacket,0,pmuPacket.length);
							else
								return iRet;

						}
					}

				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				break;

			case 10003: // init request
				// Init is handled only while firstConnect is true. It is cleared below, so
				// repeated init requests are ignored until other code sets it again.
				if(BlueToothService.firstConnect == false )
					return 0;

				initialized = false;

				try {
					InitRequestMessage.parseFrom(incomingData);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}

				InitResponseMessageX.Builder initResponse_ = InitResponseMessageX.newBuilder();
				StatusMessage.Builder status_ = StatusMessage.newBuilder();
				status_.setCode(0);
				status_.setMessage("OK");
				initResponse_.setStatus(status_);
				// Zero is sent for frame length, payload size and flags.
				initResponse_.setMaxFrameLength(0);
				initResponse_.setMaxPayload(0);
				initResponse_.setFlags(0);
				byte[] initResponse_Buffer = initResponse_.build().toByteArray();
				frameHeader.p2 = 20003;
				sendPayload(initResponse_Buffer);
				initialized = true;
				// Starts the window that isInitTimeout measures.
				initTime = System.currentTimeMillis();
				DebugUtil.writeBleLog("receive init req");
				BlueToothService.firstConnect = false ;

				//发送初始化完成广播
				ObuServiceController.BroadcastSender.send("com.bluetooth.manage.ACTION_GATT_SERVICES_DISCOVERED");
				break;
		}
		return 0;
	}

	public static boolean sendPayload(byte[] data) {
		byte[] sendBuffer;
		if (data == null)
			return false;
		txLength = data.length;
		System.arraycopy(data, 0, txBuffer, 0, txLength);
		// Modes 4, 6 and 1 send the payload as is; all other modes prepend the 8-byte FE 01 header
		// with big-endian length, command id and lc.
		if ((BleApi.mode != 0x04)
			&& (BleApi.mode != 0x06)
			&& (BleApi.mode != 0x01))
		{
			// p1 counts the header too. For example, a 30-byte payload gives p1 = 38, which is
			// sent as chunks of 20 and 18 bytes.
			frameHeader.p1 = 8 + data.length;
			sendBuffer = new byte[frameHeader.p1];

			sendBuffer[0] = (byte) 0xFE;
			sendBuffer[1] = (byte) 0x01;
			sendBuffer[2] = (byte) ((frameHeader.p1 >> 8) & 0xFF);
			sendBuffer[3] = (byte) (frameHeader.p1 & 0xFF);
			sendBuffer[4] = (byte) ((frameHeader.p2 >> 8) & 0xFF);
			sendBuffer[5] = (byte) (frameHeader.p2 & 0xFF);
			sendBuffer[6] = (byte) ((frameHeader.lc >> 8) & 0xFF);
			sendBuffer[7] = (byte) (frameHeader.lc & 0xFF);
			System.arraycopy(data, 0, sendBuffer, 8, data.length);

		}else
		{
			frameHeader.p1  = data.length;
			sendBuffer = new byte[frameHeader.p1];
			System.arraycopy(data, 0, sendBuffer, 0, data.length);
		}
		int nFrames = frameHeader.p1 / 20;
		int nLastFrame = frameHeader.p1 % 20;
		lastSendTime = new Date().getTime();
		int sendLength = frameHeader.p1;
		int offset = 0;
		byte[] frameBuffer;
		int frameLen;
		// Each chunk is a separate characteristic write carrying the same command id. The first
		// failed write stops sending and returns false, leaving any later chunks unsent.
		do { // send frame by frame, 20 bytes each
			if (sendLength >= 20)
				frameLen = 20;
			else
				frameLen = sendLength;
			frameBuffer = new byte[frameLen];
			System.arraycopy(sendBuffer, offset, frameBuffer, 0, frameLen);
			offset += frameLen;
			sendLength -= frameLen;
			if (writeGattCharacteristic(frameBuffer, (int)frameHeader.p2) == false)
				return false;
		} while (sendLength > 0);
		return true;
	}

	/*
	 * 	发送包
	 */
	public static boolean sendProtoMessage(byte[] data) {
		SendMessage.Builder res = SendMessage.newBuilder();
		// The payload is wrapped in a SendMessage with a default header and status 0, then sent
		// under command id 30001 with lc 0.
		res.setHeader(SessionInfo.getDefaultInstance());
		res.setPayload(ByteString.copyFrom(data));
		res.setStatus(ErrorCodeMessage.fromNumber(0));
		byte[] response = res.build().toByteArray();
		frameHeader.p2 = 30001;
		frameHeader.lc = 0;
		return sendPayload(response);
	}

    /*
     * 发送就绪，应用程序层面可以发送缓存区发送
     */

    public static void markReadyToSend()
    {
        readyToSend = true ;
    }

	/*
	 * 	发送到特性
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static boolean writeGattCharacteristic(byte[] data, int cmdId) {
		if (data == null)
			return false;

		if (gatt == null)
		{
			DebugUtil.writeBleLog("Ble Disconnected");
			return false ;
		}

		// Protocol replies (20001, 20003), proto sends (30001) and every write in modes 4, 6 and 1
		// wait up to about 300 one-millisecond sleeps for readyToSend. The write goes ahead even
		// if the wait runs out.
		if (cmdId == 30001
				|| cmdId == 20001
				|| cmdId == 20003
				|| (BleApi.mode == 0x04)
				|| (BleApi.mode == 0x06)
				|| (BleApi.mode == 0x01))
		{
			int sleepCount = 0;
			while (!readyToSend){
				DebugUtil.sleepMillis(1);

				if (sleepCount++ > 300)
					break ;
			}
		}

        readyToSend = false;

		UUID uuidServ = null;
		UUID uuidCharWrite = null;
		// The mode chooses the service and write characteristic. Modes 4 and 6 share a
		// characteristic UUID under different services, and every mode not listed uses the last
		// pair.
		if(BleApi.mode == (byte)0x04)
		{
			uuidServ = UUID.fromString("0000FF16-0000-1000-8000-00805F9B34FB");
			uuidCharWrite = UUID.fromString("0000FEC5-0000-1000-8000-00805F9B34FB");
		}
        else if(BleApi.mode == (byte)0x06)
        {
            uuidServ = UUID.fromString("0000FF15-0000-1000-8000-00805F9B34FB");
            uuidCharWrite = UUID.fromString("0000FEC5-0000-1000-8000-00805F9B34FB");
        }
		else if(BleApi.mode == (byte)0x01)
        {
            uuidServ = UUID.fromString("0000FEE8-0000-1000-8000-00805F9B34FB");
            uuidCharWrite = UUID.fromString("0000FEC3-0000-1000-8000-00805F9B34FB");
        }
		else
		{
			uuidServ = UUID.fromString("0000FEE7-0000-1000-8000-00805F9B34FB");
            uuidCharWrite = UUID.fromString("0000FEC7-0000-1000-8000-00805F9B34FB");
        }

		BluetoothGattService gattService = gatt.getService(uuidServ);
		// A missing service or characteristic returns false after readyToSend was already cleared,
		// so the next gated write waits out its full delay unless markReadyToSend is called.
		if (gattService == null) // not connected
			return false;

		BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(uuidCharWrite);

		 if (gattCharacteristic == null) // not connected
			    return false;

		Log.e(TAG, DebugUtil.bytesToHex(data,0,data.length));
		gattCharacteristic.setValue(data);
		DebugUtil.writeBleLog("send:" + DebugUtil.bytesToHex(data,0,data.length));

        if (null == gatt)
        {
            return  false ;
        }

		gatt.writeCharacteristic(gattCharacteristic);

		// Every write except 30001 is followed by an 80 ms pause, which spaces out the chunks of
		// multi-chunk replies.
		if(cmdId != 30001 )
		{
			DebugUtil.sleepMillis(80);
		}


		return true;
	}
}
