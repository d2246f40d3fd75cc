/*
 * Builds two device request frames, sends them through ObuProtocol.doCommandAndRead and returns
 * the checked reply payload as hex, or null when any check fails.
 */
package app.ble.device;

public class LegacyPacketCodec {
	public static int bufLen = 1500;
	
	public static String requestLegacyInfo(int selector) {
		byte[] cmd = new byte[8];
		byte[] buf = new byte[bufLen];
		
		// Five bytes are sent: 0xAB, 0x02, 0x00, 0xC0 and the selector; the reply must start with
		// 0xBB and a zero result byte.
		cmd[0] = (byte) 0xAB;
		cmd[1] = (byte) 0x2;
		cmd[2] = (byte) (0 & 0xFF);
		cmd[3] = (byte) (0xC0 & 0xFF);
		cmd[4] = (byte)selector;
		
		int length = ObuProtocol.doCommandAndRead(cmd, 5, buf);
		
		if (length <= 0) return null;
		
		byte status = buf[0];
		
		if (status != (byte) 0xBB) {
			return null;
		}
		
		byte ret = buf[1];
		
		if (ret != 0) {
			return null;
		}
		
		// The reply length is little-endian in buf[2..3] and counts one byte beyond the payload,
		// so 0x05, 0x00 yields 4 bytes from buf[5].
		length = buf[2] & 0xFF;
		
		length |= (buf[3] << 8) & 0xFF00;
		
		length--;
		
		if (length > buf.length - 5) return null;
		
		if (length <= 0) return null;
		
		return DebugUtil.bytesToHex(buf, 5, length);
	}

	public static String sendLegacyData(int selector, byte[] data) {
		byte[] cmd = new byte[bufLen];
		byte[] buf = new byte[bufLen];
		
		cmd[0] = (byte) 0xAC;
		cmd[1] = (byte) (selector & 0xFF);

		// Only the low byte of the data length is sent, and the reply length is read from
		// buf[3..4].
		cmd[2] = (byte) (data.length & 0xFF);
		
		System.arraycopy(data, 0, cmd, 3, data.length);
		
		int length = ObuProtocol.doCommandAndRead(cmd, 3 + data.length, buf);
		
		if (length <= 0) return null;
		
		byte status = buf[0];
		
		if (status != (byte) 0xBC) {
			return null;
		}
		
		byte ret = buf[1];
		
		if (ret != 0 && ret != (byte)0xCF) {
			return null;
		}
		
		int datLen = buf[3] & 0xFF;
		
		datLen |= (buf[4] << 8) & 0xFF00;
		
		if (datLen == 0) return null;
		
		if (datLen > buf.length - 5) return null;
		
		return DebugUtil.bytesToHex(buf, 5, datLen);
	}
	
}
