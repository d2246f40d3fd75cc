/*
 * Converts between hex strings and byte arrays and XORs byte data, serving as the encoding layer
 * for the DES helpers. Parsing reads two characters per byte, and output is upper-cased.
 */
package app.crypto2;

public final class HexUtil {

	/**
	 * Returns null for null input or input under two characters; len rounds down, so an odd
	 * trailing character is ignored, e.g. "ABC" yields the single byte 0xAB.
	 */
	public static byte[] hexToBytes(String str) {
		if (str == null) {
			return null;
		}
		if (str.length() < 2) {
			return null;
		}
		int len = str.length() / 2;
		byte[] buffer = new byte[len];
		for (int i = 0; i < len; i++) {
			buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2),
					16);
		}
		return buffer;
	}

	public static String padHexString(String str) {
		String hexData = null;
		int length = str.length();
		if (length == 0) {
			hexData = str;
		} else if (length % 2 != 0) {
			str = str + "";
		}
		int cnt = length / 2;

		// 字节数已是8的倍数时补一整块
		if (cnt % 8 == 0) {
			hexData = str + "";
		} else {
			hexData = str + "";
			cnt++;
			int res = cnt % 8;
			if (res != 0) {
				int tail = 8 - res;
				for (int i = 0; i < tail; i++) {
					hexData += "";
				}
			}
		}

		return hexData;

	}

	/**
	 * 字节数组转为大写十六进制字符串
	 * 
	 * @param data
	 *            byte[]
	 * @return String
	 */
	public static String bytesToHex(byte[] data) {
		if (data == null) {
			return null;
		}

		int len = data.length;
		String str = "";
		for (int i = 0; i < len; i++) {
			// Masking with 0xFF prints negative bytes as their unsigned value, e.g. (byte) -1
			// becomes ff before upper-casing.
			if ((data[i] & 0xFF) < 16)
				str = str + "" + java.lang.Integer.toHexString(data[i] & 0xFF);
			else
				str = str + java.lang.Integer.toHexString(data[i] & 0xFF);
		}
		return str.toUpperCase();
	}

	/**
	 * The loop runs over a's length, so b must be at least as long or indexing throws.
	 */
	public static byte[] xorBytes(byte[] a, byte[] b) {
		int len = a.length;
		byte[] c = new byte[len];
		for (int i = 0; i < len; i++) {
			c[i] = (byte) (a[i] ^ b[i]);
		}
		return c;
	}

	/**
	 * @return 长度跟a一致
	 */
	public static String xorHexStrings(String a, String b) {

		byte[] ab = hexToBytes(a);
		byte[] bb = hexToBytes(b);

		byte[] cb = xorBytes(ab, bb);

		return bytesToHex(cb);
	}

}
