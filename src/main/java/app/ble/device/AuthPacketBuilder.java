/*
 * Sends the three-byte command A0 C0 plus the mode byte through ObuProtocol and returns the whole
 * reply buffer only when the call succeeds and the reply starts B8 00; in every other case it
 * returns null.
 */
package app.ble.device;

/**
 * 鉴权包
 */
public class AuthPacketBuilder {
	public static int rxBufferSize = 1500;        // 接收缓冲区长度

	public static byte[] buildAuthPacket(byte pkg_mode, byte[] chg_buf) {
		byte[] buf = new byte[3];
		byte[] rxBuffer = new byte[rxBufferSize];
		buf[0] = (byte) 0xA0;
		buf[1] = (byte) 0xC0;
		buf[2] = pkg_mode;

		if (ObuProtocol.executeCommand(buf, 1, rxBuffer) <= 0) return null;

		if (rxBuffer[0] != (byte) 0xB8) return null;

		if (rxBuffer[1] != 0x00) return null;

		return rxBuffer;
	}
}
