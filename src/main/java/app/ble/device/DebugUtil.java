/*
 * Static helpers used by the BLE code: byte-order and hex conversions, checksums, GBK and UTF-8
 * text decoding, file and directory utilities, and a daily log. writeBleLog appends to that log
 * only while BluetoothConfig.isEnabled() is true. The methods keep no state between calls, and
 * each one opens and closes any file it touches.
 */
package app.ble.device;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DebugUtil {
	/**
	 * Little-endian: b[0] holds the lowest byte of v and b[7] the highest.
	 */
	public static byte[] longToBytesLe(long v) {
		byte[] b = new byte[8];

		for (int i = 0; i < 8; i++) {
			b[i] = (byte) ((v >> (i * 8)) & 0xFF);
		}

		return b;
	}

	/**
	 * Reads len leading bytes, most significant first. For example, {0x01, 0x02} with len 2 gives
	 * 0x0102 = 258; a len outside 1..4 gives 0.
	 */
	public static int bytesToIntBe(byte[] b, int len) {
		int k = 0;
		int ret = 0;

		if (len <= 0 || len > 4) {
			return 0;
		}

		while (k < len) {
			ret = (ret << 8) | (b[k] & 0xff);
			k++;
		}
		return ret;
	}

	/**
	 * Reads len leading bytes, last byte first. For example, {0x01, 0x02} with len 2 gives 0x0201
	 * = 513; a len outside 1..4 gives 0.
	 */
	public static int bytesToIntLe(byte[] b, int len) {
		int k = len - 1;
		int ret = 0;

		if (len <= 0 || len > 4) {
			return 0;
		}

		while (k >= 0) {
			ret = (ret << 8) | (b[k] & 0xff);
			k--;
		}

		return ret;
	}

	public static byte[] intToBytesBe(int i) {
		byte[] arr = new byte[4];
		arr[3] = (byte) (i & 0xFF);
		arr[2] = (byte) ((i & 0xFF00) >> 8);
		arr[1] = (byte) ((i & 0xFF0000) >> 16);
		// The shift sign-extends, but the byte cast keeps only the low 8 bits, so arr[0] is the
		// top byte.
		arr[0] = (byte) ((i & 0xFF000000) >> 24);
		return arr;
	}

	public static byte[] intToBytesLe(int i) {
		byte[] arr = new byte[4];
		arr[0] = (byte) (i & 0xFF);
		arr[1] = (byte) ((i & 0xFF00) >> 8);
		arr[2] = (byte) ((i & 0xFF0000) >> 16);
		arr[3] = (byte) ((i & 0xFF000000) >> 24);
		return arr;
	}

	public static void clearBytes(byte[] buffer, int len) {
		for (int i = 0; i < len; i++) {
			buffer[i] = 0x00;
		}
	}

	/**
	 * Returns the value of one hex digit, either case. Any other string gives 0, the same as "0".
	 */
	public static int hexDigitValue(String ds) {
		int nValue = 0;
		ds = ds.toLowerCase(Locale.ROOT);
		// 0-9 整数
		for (int i = 0; i < 10; i++) {
			if (ds.equals(String.valueOf(i))) {
				nValue = i;
			}
		}

		if (ds.equals("a")) {
			nValue = 10;
		} else if (ds.equals("b")) {
			nValue = 11;
		} else if (ds.equals("c")) {
			nValue = 12;
		} else if (ds.equals("d")) {
			nValue = 13;
		} else if (ds.equals("e")) {
			nValue = 14;
		} else if (ds.equals("f")) {
			nValue = 15;
		}
		return nValue;
	}

	/**
	 * Every character is read as a hex digit whatever nBase is. The sum is built in double and cut
	 * to int. For example, "1A" with base 16 gives 1*16 + 10 = 26, returned as "26".
	 */
	public static String hexBaseNumber(String ds, int nBase) {
		int ret = 0;
		int weight = 0;// 权
		int count = 0;

		count = ds.length();

		for (int i = 0; i < ds.length(); i++) {
			weight = count - i - 1;
			ret = (int) (ret + hexDigitValue(ds.substring(i, i + 1))
					* Math.pow(nBase, weight));
		}

		return String.valueOf(ret);
	}

	/**
	 * @param hexstr
	 *            十六进制字符串
	 * @return 二进制字符串
	 */
	public static String hexToBinaryString(String hexstr) {
		int intValue = 0;

		// For example, "1A" gives 26, which becomes "11010" with no leading zeros.
		intValue = Integer.valueOf(hexBaseNumber(hexstr, 16));
		return Integer.toBinaryString(intValue);
	}

	public static int checksumComplement(byte[] bytes, int nLength) {
		int i, nSum = 0;

		for (i = 0; i < nLength; i++) {
			nSum += (bytes[i] & 0xFF);
		}

		// Bitwise NOT of the unsigned byte sum; the mask leaves the int unchanged. For example,
		// bytes 01 02 sum to 3 and give ~3 = 0xFFFFFFFC.
		nSum = 0xFFFFFFFF & (~nSum);
		return nSum;
	}

	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null) {
			return null;
		}

		int nLen = 0, k = 0, p = 0, q = 0, nIndex = 0;
		byte high = 0;
		boolean bLow = true;
		// A string shorter than two characters returns null, and with an odd length the last digit
		// is never written.
		nLen = hexString.length() / 2;

		if (nLen == 0) { // 长度为0
			return null;
		}

		byte[] byteBuff = new byte[nLen];

		for (k = 0; k < hexString.length(); k++) {
			// 交替处理高4位和低4位
			bLow = !bLow;

			p = hexString.charAt(k);

			if (p >= 48 && p <= 57) { // 0~9
				q = (p - 48);
			} else if (p >= 97 && p <= 102) { // a~f
				q = (p - 97) + 10;
			} else if (p >= 65 && p <= 70) { // A~F
				q = (p - 65) + 10;
			} else { // 无效字符
				// A single non-hex character rejects the whole string.
				return null;
			}

			if (bLow == true) {
				byteBuff[nIndex++] = (byte) (q | high << 4);
			} else {
				high = (byte) q;
			}
		}
		return byteBuff;
	}

	public static boolean isMacAddress(String str) {
		boolean bMacAddress = false;
		char chrt = '\0';

		// 长度为17
		if (null == str || str.length() != 17) {
			bMacAddress = false;
			return bMacAddress;
		}

		for (int i = 0; i < str.length(); i++) {

			chrt = str.charAt(i);

			// Requires exactly 17 characters, with colons at positions 2, 5, 8, 11 and 14 and hex
			// digits of either case everywhere else.
			if (i == 2 || i == 5 || i == 8 || i == 11 || i == 14) {
				// 第2,5,8,11,14位为':'
				if (chrt != ':') {
					bMacAddress = false;
					return bMacAddress;
				}
			} else { // 为'0-9'或'A-F'
				if ((chrt >= '0' && chrt <= '9') || (chrt >= 'A' && chrt <= 'F')
						|| (chrt >= 'a' && chrt <= 'f')) {
					bMacAddress = true;
				} else {
					bMacAddress = false;

					return bMacAddress;
				}
			}
		}

		return bMacAddress;
	}

	public static void makeDirectory(String file) {
		try {
			File filepath = new File(file);
			if (!filepath.exists()) // 如果以..../xx/yy格式输入，当xx不存在时，这样写不会创建xx及yy，可以完善
			{
				// mkdir makes one level only, so a missing parent makes the call fail without any
				// error.
				filepath.mkdir();
			}
		} catch (Exception e) {
			Log.i("error:", e + "");
		}
	}

	public static byte[] readFileBytes(String path) {
		FileInputStream fis = null;
		byte[] buffer = null;

		File file = new File(path);

		// 文件不存在
		if (!file.exists()) {
			return null;
		}

		try {
			fis = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

			return buffer;
		}

		try {
			// The whole file is read by a single read of available() bytes. A missing file returns
			// null.
			buffer = new byte[fis.available()];

			fis.read(buffer);

			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buffer;
	}

	public static byte[] stringToGbkBytes(String s) {
		byte[] d = null;
		try {
			d = s.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		System.out.println("stringToByte:" + s + ",length=" + d.length);

		return d;
	}

	public static String hexStringToUtf8(String src) {
		String result = null;

		byte[] data;

		if (null == src || src.equals("")) {
			return result;
		}

		// Spaces are removed first and pairs are read in order. A pair that fails to parse leaves
		// a 0 byte, and an odd trailing character is ignored.
		String ret = src.replace(" ", "");
		int len = ret.length();
		int half = len / 2;

		data = new byte[half];
		for (int i = 0; i < half; i++) {
			try {
				data[i] = (byte) (Integer.parseInt(ret.substring(i * 2, i * 2 + 2), 16) & 0xFF);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// If decoding fails, the space-stripped hex string is returned.
			ret = new String(data, "UTF-8");

			new String();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static void writeBleLog(String s) {
		if (BluetoothConfig.isEnabled() == false)
			return;

		Date nowdate = new Date();
		String CurrentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:sss", Locale.getDefault()).format(nowdate);
		String CurrentDate2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(nowdate);
		// One file per day, named with the date and appended to; each line starts with the full
		// timestamp.
		String addrFile = "/mnt/sdcard/BleTest/" + "ble_log_" + CurrentDate2 + ".txt ";
		FileWriter writer = null;
		try {
			writer = new FileWriter(addrFile, true);
			writer.write(CurrentDate + "：" + s + "\r\n");
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean clearBleLogDir() {
		String addrDir = "/mnt/sdcard/BleTest/";

		// Removes the files inside the log directory and, recursively, inside its subdirectories.
		// deleteDirectory never deletes a directory itself, so the folders remain.
		return deleteDirectory(addrDir);
	}

	/**
	 * 删除目录
	 * 
	 * @param sPath
	 *            被删除目录的文件路径
	 * @return 目录删除成功返回true，否则返回false
	 */
	public static boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// Stops at the first file that cannot be deleted and returns false.
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} // 删除子目录
			else if (files[i].isDirectory()) {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		return true;
	}

	public static boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.exists() && file.isFile()) {
			if (file.delete()) {
				flag = true;
			}
		}
		return flag;
	}

	public static String currentTimestamp() {
		Date nowdate = new Date();
		String CurrentDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(nowdate);

		// Drops the separators at fixed positions to give 14 digits, yyyyMMddHHmmss.
		String result = CurrentDate.substring(0, 4) + CurrentDate.substring(5, 7) + CurrentDate.substring(8, 10)
				+ CurrentDate.substring(11, 13) + CurrentDate.substring(14, 16) + CurrentDate.substring(17);

		return result;
	}

	public static File createFile(String strDir, String strFile) {
		DebugUtil.makeDirectory(strDir);

		File fdstFile = null;
		try {
			// strDir is joined to strFile as is, so it must end with a separator.
			fdstFile = new File(strDir + strFile);

			if (!fdstFile.exists()) { // 如果文件不存在，则创建文件
				fdstFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fdstFile;
	}

	public static int writeAuthLog(String s) {
		String addrFile = "/mnt/sdcard/auth_log.txt";
		FileWriter writer = null;
		try {
			writer = new FileWriter(addrFile, true);
			writer.write(s + "\r\n");
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static String bytesToGbkString(byte[] data, int index, int len) {
		// Returns null when the first byte is zero. Otherwise the text ends at the first zero
		// byte, or after len bytes if there is none.
		if (data[index] == 0) {
			return null;
		}

		int i = 0;
		// 求实际长度
		while (i < len) {
			if (data[index + i] == 0) {
				break;
			}
			i++;
		}

		byte[] temp = new byte[i];
		System.arraycopy(data, index, temp, 0, i);
		String layer_name_k = null;
		try {
			layer_name_k = new String(temp, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return layer_name_k;
	}

	public static String bytesToHex(byte[] bytes, int offset, int nLen) {
		String str = null;

		byte[] b = new byte[nLen * 2];
		int one = 0;
		int k = 0;
		byte[] str1 = { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45,
				0x46 };

		if (nLen <= 0) {
			return null;
		}

		// Each signed byte is moved into 0..255. Its high and low nibbles then index the 16-entry
		// table, so the output is twice nLen characters long.
		for (int i = 0; i < nLen; i++) {
			if (bytes[offset] >= 0) {
				one = bytes[offset];
			} else {
				one = bytes[offset] + 256;
			}
			offset++;

			b[k++] = str1[one >> 4];
			b[k++] = str1[one & 0x0f];
		}

		try {
			str = new String(b, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		System.out.println("binToHex:" + str);

		return str;
	}

	public static void sleepMillis(int nMillisec) {
		try {
			// An interrupt is printed and swallowed, so the sleep just ends early.
			Thread.sleep(nMillisec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void ensureBleLogDir() {
		if (BluetoothConfig.isEnabled() == false)
			return;

		String str = "/mnt/sdcard/BleTest/";

		File destDir = new File(str);

		if (!destDir.exists()) {
			// mkdirs also creates any missing parent directories.
			destDir.mkdirs();
		}
	}

	public static void ensureFileExists(String filename) {
		String str = "/mnt/sdcard/" + filename;

		File destDir = new File(str);

		if (!destDir.exists()) {
			try {
				destDir.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String currentMethodName() {
		// Index 0 of the stack trace is this method, so index 1 is the method that called it.
		return new Exception().getStackTrace()[1].getMethodName();
	}
}
