/*
 * Adapts each ApduApi call onto one call of the shared static sdk held by BaseDeviceInterface.
 * Byte arrays are hex-encoded on the way in, and hex strings from the sdk are decoded back into
 * caller-supplied buffers. Every method first replaces the static BaseDeviceInterface.lastResult
 * with a new ServiceStatus tagged with the current method name, then returns that same object.
 * Because the field is static, any later call from any instance replaces it. Status 0 is set only
 * on success; otherwise the message is the invalid-parameter text, failureMessage, or nullMessage
 * when sdk is null. Exceptions are printed, logged with the method name, and the status is
 * returned as it stood.
 */
package app.device.impl2;

import app.ble.device.CompletionListener;
import app.ble.device.DebugUtil;
import app.ble.device.ResultListener;
import app.ble.device.StatusListener;
import app.device.api.ApduApi;
import obu.sdk.model.FileInfo;
import obu.sdk.model.ServiceStatus;

/**
 * Declared abstract, so it is used only through a subclass; every method shown here forwards to
 * the inherited static sdk rather than holding state of its own.
 */
public abstract class UKeyDeviceImpl extends BaseDeviceInterface implements ApduApi{

	@Override
	public ServiceStatus readRecord(int sfi, int cnt) {
		// The fresh status is stored before any check, so even an early return or caught exception
		// reports on this call and not on an earlier one.
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		try {
			if (BaseDeviceInterface.sdk != null){
				// Any sfi outside 1..100 is replaced by 10; for example, 0 or 150 both become 10,
				// while 55 is kept.
				if (sfi <= 0 || sfi > 100){
					sfi = 10;
				}
				
				// Only 0 and 1 survive for cnt; anything else, such as -3 or 2, becomes 0.
				if (cnt < 0 || cnt > 1){
					cnt = 0;
				}
			
				// Both values already fit in a byte after clamping, so the narrowing casts lose
				// nothing; cnt goes first, then sfi, then the fixed 1000. On success the data is
				// the successMessage text.
				if (BaseDeviceInterface.sdk.setPin((byte)cnt, (byte)sfi, 1000)){
					BaseDeviceInterface.lastResult.setStatus(0);
					BaseDeviceInterface.lastResult.setData(BaseDeviceInterface.lastResult.successMessage);
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		return BaseDeviceInterface.lastResult;
	}

	@Override
	public ServiceStatus encrypt(byte[] plain, int plain_len, byte[] encrypted) {
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		try {
			// The input length is fixed at exactly 128, and plain must hold at least that many
			// bytes.
			if (null == encrypted || plain == null || plain.length < plain_len || plain_len != 128){
				BaseDeviceInterface.lastResult.setMessage("参数无效");
				return BaseDeviceInterface.lastResult;
			}
			
			if (BaseDeviceInterface.sdk != null){
				// Only the first plain_len bytes are hex-encoded, and sendCardCommand answers with
				// a hex string, or null on failure.
				String s_plain = DebugUtil.bytesToHex(plain, 0, plain_len);
				String s_encrypted = BaseDeviceInterface.sdk.sendCardCommand(s_plain);
				if (s_encrypted != null){
					byte[] encryBytes = DebugUtil.hexStringToBytes(s_encrypted);
					// The output is length-prefixed: byte 0 holds the result length, and the
					// result follows from index 1. Since the prefix is a signed byte, a 200-byte
					// result reads back as -56 unless masked with 0xFF.
					encrypted[0] = (byte)encryBytes.length;
					System.arraycopy(encryBytes, 0, encrypted, 1, encryBytes.length);
					BaseDeviceInterface.lastResult.setStatus(0);
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		return BaseDeviceInterface.lastResult;
	}

	//返回的数据，已经做了判断。
	@Override
	public ServiceStatus decrypt(byte[] encrypted, int encrypted_len, byte[] plain) {
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		try {
			// Unlike encrypt, the input length is not fixed here; only plain must have room for
			// 128 bytes.
			if (null == plain || encrypted == null || encrypted.length < encrypted_len || plain.length < 128){
				BaseDeviceInterface.lastResult.setMessage("参数无效");
				return BaseDeviceInterface.lastResult;
			}
			
			if (BaseDeviceInterface.sdk != null){
				String s_encrypted = DebugUtil.bytesToHex(encrypted, 0, encrypted_len);
				String s_plain = BaseDeviceInterface.sdk.getCardField(s_encrypted);
				if (s_plain != null){
					byte[] plainBytes = DebugUtil.hexStringToBytes(s_plain);
					// Unlike encrypt, the result is copied from index 0 with no length prefix.
					// Bytes past the decoded length keep their earlier contents, and the status
					// carries no length.
					System.arraycopy(plainBytes, 0, plain, 0, plainBytes.length);
					BaseDeviceInterface.lastResult.setStatus(0);
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		return BaseDeviceInterface.lastResult;
	}

	@Override
	public ServiceStatus getResponse() {
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		try {
			if (BaseDeviceInterface.sdk != null){
				// A non-negative value counts as success and is returned boxed as the status data;
				// any negative value is a failure.
				int chForBle = BaseDeviceInterface.sdk.getCardStatus();
				if (chForBle >= 0){
					BaseDeviceInterface.lastResult.setStatus(0);
					BaseDeviceInterface.lastResult.setData(Integer.valueOf(chForBle));
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		return BaseDeviceInterface.lastResult;
	}

	@Override
	public ServiceStatus selectByName(String psFileName) {
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		try {
			// Parameter checks run before the sdk null check, so a null or empty name reports the
			// invalid-parameter text even when sdk is also null.
			if (psFileName == null || psFileName.isEmpty()){
				BaseDeviceInterface.lastResult.setMessage("参数无效");
				return BaseDeviceInterface.lastResult;
			}
			if (BaseDeviceInterface.sdk != null){
				if (BaseDeviceInterface.sdk.executeCommand(psFileName)){
					BaseDeviceInterface.lastResult.setStatus(0);
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		return BaseDeviceInterface.lastResult;
	}

	@Override
	public ServiceStatus writeRecord(FileInfo fileInfo) {
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		
		try {
			if (null == fileInfo){
				BaseDeviceInterface.lastResult.setMessage("参数无效");
				return BaseDeviceInterface.lastResult;
			}
			
			if (BaseDeviceInterface.sdk != null){
				// The FileInfo is passed through unchanged, and the boolean result alone decides
				// the status.
				if (BaseDeviceInterface.sdk.getOBUStatus(fileInfo)){
					BaseDeviceInterface.lastResult.setStatus(0);
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		return BaseDeviceInterface.lastResult;
	}

	@Override
	public ServiceStatus getVersion() {
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		try {
			if (BaseDeviceInterface.sdk != null){
				// The version string becomes the status data; null from the sdk counts as failure.
				String verStr = BaseDeviceInterface.sdk.getFirmwareVersion();
				if (verStr != null){
					BaseDeviceInterface.lastResult.setStatus(0);
					BaseDeviceInterface.lastResult.setData(verStr);
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		
		return BaseDeviceInterface.lastResult;
	}

	@Override
	public ServiceStatus sendWithLength(byte[] recv_buf, int recv_len) {
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		try {
			// recv_len must be exactly 40 and the buffer at least that long. A null recv_buf
			// raises NullPointerException here, which the catch block logs.
			if (recv_buf.length < 40 || recv_len != 40){
				BaseDeviceInterface.lastResult.setMessage("参数无效");
				return BaseDeviceInterface.lastResult;
			}
			
			// first 8 bytes: challenge, next 32 bytes: expected signature
			byte[] byteChallenge = new byte[8];
			byte[] byteSignature = new byte[32];
			System.arraycopy(recv_buf, 0, byteChallenge, 0, 8);
			System.arraycopy(recv_buf, 8, byteSignature, 0, 32);
			// The bytes become text through the platform default charset, not hex. readPid
			// therefore receives the 8 raw bytes as a string, and the comparison below is also on
			// text.
			String strChallenge = new String(byteChallenge);
			String strSignature = new String(byteSignature);
			if (BaseDeviceInterface.sdk != null){
				String strTemp = BaseDeviceInterface.sdk.readPid(strChallenge);
				// Success requires the returned string to equal the 32-byte expected value
				// exactly; a null reply fails.
				if (strTemp != null && strTemp.equals(strSignature)){
					BaseDeviceInterface.lastResult.setStatus(0);
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		return BaseDeviceInterface.lastResult;
	}

	@Override
	public ServiceStatus selectFile(int file_id) {
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		try {
			if (BaseDeviceInterface.sdk != null){
				// file_id is forwarded unchanged with no range check.
				if (BaseDeviceInterface.sdk.executeWithTimeout(file_id)){
					BaseDeviceInterface.lastResult.setStatus(0);
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		
		return BaseDeviceInterface.lastResult;
	}

	@Override
	public ServiceStatus sendRaw(byte[] recv_buf) {
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		try {
			// The buffer must hold at least 128 bytes; a null buffer throws into the catch block.
			if (recv_buf.length < 128){
				BaseDeviceInterface.lastResult.setMessage("参数无效");
				return BaseDeviceInterface.lastResult;
			}
			
			if (BaseDeviceInterface.sdk != null){
				// The sdk returns hex, so the decoded byte count is half the logged character
				// count; for example, 256 hex characters become 128 bytes, exactly filling the
				// minimum buffer.
				String pubKey_Str = BaseDeviceInterface.sdk.getAppInfo();
				if (pubKey_Str != null){
					DebugUtil.writeBleLog(pubKey_Str);
					DebugUtil.writeBleLog("xsKey len = "+pubKey_Str.length());
					byte[] pubKeyByteHead = DebugUtil.hexStringToBytes(pubKey_Str);
					// The decoded bytes overwrite the start of the caller's buffer with no length
					// prefix, and the logged byte length is the only record of how much was
					// written.
					System.arraycopy(pubKeyByteHead, 0, recv_buf, 0, pubKeyByteHead.length);
					DebugUtil.writeBleLog("pubkey len = "+pubKeyByteHead.length);
					BaseDeviceInterface.lastResult.setStatus(0);
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		return BaseDeviceInterface.lastResult;
	}

	@Override
	public ServiceStatus sendWithData(byte[] data, int data_len, byte[] recv_buf) {
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		try {
			// data_len must not exceed data.length, and recv_buf needs room for 128 bytes;
			// data_len itself has no fixed value here.
			if (null == data || recv_buf == null || recv_buf.length < 128 || data.length < data_len){
				BaseDeviceInterface.lastResult.setMessage("参数无效");
				return BaseDeviceInterface.lastResult;
			}
			
			if (BaseDeviceInterface.sdk != null){
				String s = DebugUtil.bytesToHex(data, 0, data_len);
				String signedStr = BaseDeviceInterface.sdk.getCardData(s);
				if (signedStr != null){
					byte[] signedBytes = DebugUtil.hexStringToBytes(signedStr);
					// The decoded reply is written from index 0 with no length prefix, as in
					// decrypt.
					System.arraycopy(signedBytes, 0, recv_buf, 0, signedBytes.length);
					BaseDeviceInterface.lastResult.setStatus(0);
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		
		return BaseDeviceInterface.lastResult;
	}

	@Override
	public ServiceStatus sendWithOffset(byte[] data, int data_len, byte[] recv_buf, int recv_len) {
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		try {
			// recv_len must be exactly 128, and both lengths must fit their arrays.
			if (null == recv_buf || data == null || data.length < data_len || recv_buf.length < recv_len || recv_len != 128){
				BaseDeviceInterface.lastResult.setMessage("参数无效");
				return BaseDeviceInterface.lastResult;
			}
			
			if (BaseDeviceInterface.sdk != null){
				String s_data = DebugUtil.bytesToHex(data, 0, data_len);
				// recv_buf is input here, not output: its first 128 bytes are hex-encoded and sent
				// together with data, and nothing is written back into it.
				String s_res = DebugUtil.bytesToHex(recv_buf, 0, recv_len);
				if (BaseDeviceInterface.sdk.writeData(s_data, s_res)){
					BaseDeviceInterface.lastResult.setStatus(0);
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		
		return BaseDeviceInterface.lastResult;
	}

	@Override
	public ServiceStatus sendApdu(byte cla_plus_ins,String lc_data,String[] le_data) {
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		try {
			// le_data serves as an out-parameter whose first slot receives the reply. An empty
			// array passes this check, then throws on the index below and ends in the catch block.
			if (null == lc_data || le_data == null){
				BaseDeviceInterface.lastResult.setMessage("参数无效");
				return BaseDeviceInterface.lastResult;
			}
			
			if (BaseDeviceInterface.sdk != null){
				
				// The slot is assigned even when the reply is null, so a failed call replaces any
				// earlier content with null.
				le_data[0] = BaseDeviceInterface.sdk.sendCommand(cla_plus_ins, lc_data);
				
				if (le_data[0] != null){
					BaseDeviceInterface.lastResult.setStatus(0);
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		
		return BaseDeviceInterface.lastResult;
	}

	@Override
	public ServiceStatus processPayment(boolean isModified, int timeout, ResultListener uploadListener) {
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		try {
			// timeout must lie between 1000 and 120000 inclusive; for example, 500 is rejected and
			// 60000 accepted.
			if (timeout < 1000 || timeout > 120000){
				BaseDeviceInterface.lastResult.setMessage("参数无效");
				return BaseDeviceInterface.lastResult;
			}
			
			if (BaseDeviceInterface.sdk != null){
				// The status reflects only the boolean that uploadSession returns; uploadListener
				// is forwarded without a null check.
				if (BaseDeviceInterface.sdk.uploadSession(isModified, timeout, uploadListener)){
					BaseDeviceInterface.lastResult.setStatus(0);
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		
		return BaseDeviceInterface.lastResult;
	}

	@Override
	public ServiceStatus setOption(boolean isCheckCAPK, StatusListener statusListener) {
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		try {
			if (BaseDeviceInterface.sdk != null){
				// This method has no parameter checks; the flag and listener go straight to
				// requestStatus.
				if (BaseDeviceInterface.sdk.requestStatus(isCheckCAPK, statusListener)){
					BaseDeviceInterface.lastResult.setStatus(0);
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		
		return BaseDeviceInterface.lastResult;
	}

	@Override
	public ServiceStatus applyChange(CompletionListener completionListener) {
		BaseDeviceInterface.lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
		try {
			if (BaseDeviceInterface.sdk != null){
				// completionListener is forwarded unchecked, and the status depends only on the
				// boolean result.
				if (BaseDeviceInterface.sdk.updateDevice(completionListener)){
					BaseDeviceInterface.lastResult.setStatus(0);
				} else{
					BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.failureMessage);
				}
			} else{
				BaseDeviceInterface.lastResult.setMessage(BaseDeviceInterface.lastResult.nullMessage);
			}
		}catch(Exception e){
			e.printStackTrace();
			DebugUtil.writeBleLog(DebugUtil.currentMethodName()+" 捕捉异常");
		}
		
		return BaseDeviceInterface.lastResult;
	}

}
