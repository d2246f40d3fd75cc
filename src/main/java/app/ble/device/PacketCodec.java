/*
 * Frames commands for the device, sends them with ObuProtocol.doCommandAndRead into a bufLen-sized
 * buffer, and checks that the reply's first byte is the expected status for that command. The
 * payload comes back as hex, except that the status query returns the raw buffer. A non-positive
 * read length, a wrong status, a rejected result byte or an out-of-range length gives null.
 */
package app.ble.device;

public class PacketCodec {
	public static int bufLen = 1500;
	
	public static String sendFlaggedData(boolean encrypt, byte[] data) {
		byte[] cmd = new byte[bufLen];
		byte[] buf = new byte[bufLen];
		
		cmd[0] = (byte) 0xA7;
		
		// Byte 1 carries the encrypt flag and bytes 2..3 the little-endian data length, so 300
		// bytes are sent as 0x2C, 0x01; data must fit in bufLen minus 4.
		cmd[1] = (byte) (encrypt ?1:0);
		
		cmd[2] = (byte) (data.length & 0xFF);
		cmd[3] = (byte) ((data.length >> 8) & 0xFF);
		
		System.arraycopy(data, 0, cmd, 4, data.length);
		
		int length = ObuProtocol.doCommandAndRead(cmd, 4 + data.length, buf);
		
		if (length <= 0) return null;
		
		byte status = buf[0];
		
		if (status != (byte) 0xB7) {
			return null;
		}
		
		byte ret = buf[1];
		
		// Result 0xCF is accepted alongside 0, and the payload length is taken from buf[3..4] with
		// the payload starting at buf[5].
		if (ret != 0 && ret != (byte)0xCF) {
			return null;
		}
		
		length = buf[3] & 0xFF;
		
		length |= (buf[4] << 8) & 0xFF00;
		
		if (length == 0) return null;
		
		if (length > buf.length - 5) return null;
		
		return DebugUtil.bytesToHex(buf, 5, length);
	}
	
	public static byte[] readStatus() {
		byte[] cmd = new byte[1];
		byte[] buf = new byte[bufLen];
		
		cmd[0] = (byte) 0xA8;

		int length = ObuProtocol.doCommandAndRead(cmd, 1, buf);
		
		if (length <= 0) return null;
		
		byte status = buf[0];
		
		if (status != (byte) 0xB8) {
			return null;
		}
		
		byte ret = buf[1];
		
		if (ret != 0) {
			return null;
		}
		
		// The whole reply buffer is returned unparsed, so callers read the fields at their fixed
		// positions.
		return buf;
	}

	public static String requestInfo(int selector) {
		byte[] cmd = new byte[8];
		byte[] buf = new byte[bufLen];
		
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
		
		// Same frame as LegacyPacketCodec.requestLegacyInfo: the length from buf[2..3] minus one,
		// with the payload from buf[5].
		length = buf[2] & 0xFF;
		
		length |= (buf[3] << 8) & 0xFF00;
		
		length--;
		
		if (length > buf.length - 5) return null;
		
		if (length <= 0) return null;
		
		return DebugUtil.bytesToHex(buf, 5, length);
	}

	public static String sendData(int selector, byte[] data) {
		byte[] cmd = new byte[bufLen];
		byte[] buf = new byte[bufLen];
		
		cmd[0] = (byte) 0xAC;
		cmd[1] = (byte) (selector & 0xFF);

		// Only the low byte of the data length is sent, so data is expected to stay within 255
		// bytes.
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
		
		length = buf[3] & 0xFF;
		
		length |= (buf[4] << 8) & 0xFF00;
		
		if (length == 0) return null;
		
		if (length > buf.length - 5) return null;
		
		return DebugUtil.bytesToHex(buf, 5, length);
	}

}
