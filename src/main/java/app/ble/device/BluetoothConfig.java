/*
 * Keeps the remembered Bluetooth device name, MAC, bond flag and area mode in static fields, and
 * mirrors them into a small text file of "Key:[value]" lines. loadConfig parses that file with
 * readBracketedField in the fixed order device, MAC, bond, area, while saveConfig and
 * saveDeviceInfo rewrite the whole file from the fields. getDeviceInfo, getAreaCode and setArea
 * reload the file first, so what is on file overrides the in-memory values. The area lives in
 * BleApi.mode and is mapped to and from a fixed set of labels. Helpers also validate and increment
 * 16-digit serial numbers and match scanned devices against the stored one.
 */
package app.ble.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class BluetoothConfig {
	public static String configPath = "/mnt/sdcard/btcfg.txt";
	
	public static String deviceName = "GV__BT_WX";
	public static String deviceMac = "84:DD:20:EB:B3:CF";
	/**
	 * When true, matchesDevice also requires the MAC to match; loadConfig resets it to false
	 * before parsing the file.
	 */
	public static boolean bonded = false;

	public static boolean enabled = true;
	public static String defaultSn = "4402154110000001";
	
	/**
	 * Reloads the file, then puts the name in info[0] and the MAC in info[1], so info needs at
	 * least two slots; the return value is the bond flag.
	 */
	public static boolean getDeviceInfo(String[] info) {
		loadConfig();
		
		info[0] = deviceName;
		info[1] = deviceMac;
		
		return bonded;
	}
	
	// Reads the next "[...]" value starting at offset[0] and moves offset[0] past its closing bracket.
	public static String readBracketedField(String str, int[] offset) {
		int len = str.length() - offset[0];
		char[] buf = null;
		int chCnt = 0;
		boolean isStart = false;
		
        int off = offset[0];
        
        if (len > 0) {
        	buf = new char[len];
        } else {
        	return null;
        }
        int i = off;
        
        System.out.println("str:" + str);
        
        // Characters before the first '[' are skipped, a later '[' restarts the value, and the
        // first ']' ends the scan. For "Device:[abc]\r\nMAC:[x]" at offset 0 this returns "abc"
        // and leaves offset[0] at 12, just past the ']'.
        for ( ; i < str.length(); i++) {
            char ch = str.charAt(i);
           	
           	if (ch == '[') {
           		isStart = true;
           		chCnt = 0;
           	} else if (ch == ']') {
           		break;
           	}
           	
           	if (isStart && ch != '[') {
           		buf [chCnt++] = ch;
           	}
        }
        
        // An empty "[]" or text with no '[' gives null and leaves offset[0] unchanged, which
        // loadConfig treats as the end of the fields.
        if (chCnt <= 0) return null;
        
        offset[0] = i + 1;

		return new String(buf, 0, chCnt);
	}
	
	/**
	 * Logs the pair even when one is null, then rewrites the whole file, taking the bond and area
	 * lines from the current bonded flag and BleApi.mode.
	 */
	public static void saveDeviceInfo(String devName, String devMac) {
		DebugUtil.writeBleLog("\u8bb0\u5f55\u8fde\u63a5\u8bbe\u5907\u7684\u540d\u79f0\u548cMAC:\nname:" + devName + "\taddress:" + devMac);
		if (devName == null || devMac == null) return;
		
		deviceName = devName;
		deviceMac = devMac;
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("Device:[" + devName +"]\r\n");
		buffer.append("MAC:[" + devMac + "]\r\n");
		if (bonded) {
			buffer.append("BOND:[Y]\r\n");
		} else {
			buffer.append("BOND:[N]\r\n");
		}
		
		// Modes 0, 1, 2 and 4 each have their own label; every other value, including 3, gets the
		// last label, which loadConfig maps back to 3.
		if (BleApi.mode == 0) {
			buffer.append("Area:[\u901a\u7528]\r\n");
		} else if (BleApi.mode == 1) {
			buffer.append("Area:[\u8d35\u5dde]\r\n");
		} else if (BleApi.mode == 2) {
			buffer.append("Area:[\u5e7f\u4e1c]\r\n");
		} else if (BleApi.mode == 4) {
			buffer.append("Area:[\u6c5f\u897f]\r\n");
		} else {
			buffer.append("Area:[\u6d4b\u8bd5]\r\n");
		}

		writeFile(configPath, buffer.toString());
	}
	
	public static int getAreaCode() {
		loadConfig();
		
		return BleApi.mode;
	}
	
	public static void setArea(int area) {
		// Loading first means the name, MAC and bond flag written back are the ones on file, not
		// stale fields.
		loadConfig();
		
		BleApi.mode = (byte)area;
		saveConfig(deviceName, deviceMac, bonded, area);
	}
	
	public static void writeFile(String fileName, String strLine) {
		try {
             // FileOutputStream without append truncates the file, so each call replaces it
             // completely; write errors are only printed.
             FileOutputStream os = new FileOutputStream(fileName);
             byte[] bs = strLine.getBytes();
             os.write(bs);
             os.flush();
             os.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
	}
	
	public static void saveConfig(String deviceName,
			String deviceMac, boolean bonded, int area) {
		// A null name writes nothing and changes no field; a null MAC is still stored and written
		// as the text "null".
		if (deviceName == null) return;
		
		BluetoothConfig.deviceName = deviceName;
		BluetoothConfig.deviceMac = deviceMac;
		BluetoothConfig.bonded = bonded;
		BleApi.mode = (byte)area;

		StringBuffer buffer = new StringBuffer();
		
		buffer.append("Device:[" + deviceName +"]\r\n");
		buffer.append("MAC:[" + deviceMac + "]\r\n");
		if (bonded) {
			buffer.append("BOND:[Y]\r\n");
		} else {
			buffer.append("BOND:[N]\r\n");
		}
		
		if (area == 0) {
			buffer.append("Area:[\u901a\u7528]\r\n");
		} else if (area == 1) {
			buffer.append("Area:[\u8d35\u5dde]\r\n");
		} else if (area == 2) {
			buffer.append("Area:[\u5e7f\u4e1c]\r\n");
		} else if (area == 4) {
			buffer.append("Area:[\u6c5f\u897f]\r\n");
		} else {
			buffer.append("Area:[\u6d4b\u8bd5]\r\n");
		}
		
		writeFile(configPath, buffer.toString());
	}
	
	public static void loadConfig() {
		String str = readFileText(configPath);
		
		int[] offset = {0};
		
		String bondStr;
		
		if (str == null) {
			// No config file yet: write the defaults
			saveConfig("LANNOVIO", "84:DD:20:EB:B3:CF", false, 0);
		} else {
			offset[0] = 0;
			
			// Bond and mode are reset before parsing, so a file that ends early leaves them at
			// false and 0 while keeping any name or MAC already read.
			bonded = false;
			
			BleApi.mode = 0;
			
			String name = readBracketedField(str, offset);
			
			if (name == null) return;
			
			deviceName = name;
			
			String mac = readBracketedField(str, offset);
			
			if (mac == null) return;
			
			deviceMac = mac;
			
			bondStr = readBracketedField(str, offset);
			
			if (bondStr == null) return;
			
			if (bondStr.equals("Y")) bonded = true;
			
			// The fourth bracketed value is the area label; an unrecognised label falls through to
			// mode 3.
			bondStr = readBracketedField(str, offset);
			
			if (bondStr == null) return;
			
			if (bondStr.equals("\u901a\u7528")) {
				BleApi.mode = 0;
			} else if (bondStr.equals("\u8d35\u5dde")) {
				BleApi.mode = 1;
			} else if (bondStr.equals("\u5e7f\u4e1c")) {
				BleApi.mode = 2;
			} else if (bondStr.equals("\u6c5f\u897f")) {
				BleApi.mode = 4;
			} else {
				BleApi.mode = 3;
			}
		}
	}
	
	public static byte[] readFileBytes(String filename) {
        byte[] buffer = null;
        
        // A missing file gives null; otherwise the size comes from available() and a single read
        // fills the buffer, with exceptions only printed.
        if (!new File(filename).exists()) return null;
        
        try {
            FileInputStream fis = new FileInputStream(filename);
            int length = fis.available();
            
            buffer = new byte[length];
            fis.read(buffer);
            
            fis.close();

        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
        return buffer;
	}
	
	public static String readFileText(String filename) {
        byte[] buffer = null;
        
        if (!new File(filename).exists()) return null;
        
        try {
            FileInputStream fis = new FileInputStream(filename);
            int length = fis.available();
            
            buffer = new byte[length];
            fis.read(buffer);
            
            fis.close();

        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }

		// The raw bytes are decoded as UTF-8.
		String str = EncodingUtils.getString(buffer, "UTF-8");
        
        return str;
	}
	
	public static byte[] getMacBytes() {
		System.out.println("getMacAddr0 = " + deviceMac);
		
		// Expects the 17-character colon form such as "AA:BB:CC:DD:EE:FF": the pairs at 0, 3, 6,
		// 9, 12 and 15 are joined into "AABBCCDDEEFF" before hex conversion, and a shorter MAC
		// makes substring throw.
		String str = deviceMac.substring(0, 2)
		+ deviceMac.substring(3, 5) + deviceMac.substring(6, 8)
		+ deviceMac.substring(9, 11) + deviceMac.substring(12, 14)
		+ deviceMac.substring(15);

		System.out.println("getMacAddr1 = " + str);
		
		return DebugUtil.hexStringToBytes(str);
	}

	public static String getNewDeviceSn(String str) {
		int i;
		String padding;
		int sn;
		String newSn;
		
		// Only a 16-character all-digit string is accepted; anything else gives null.
		if (str.length() != 16) {
			return null;
		}
		
		for (i = 0; i < 16; i++) {
			char ch = str.charAt(i);
			if (ch < '0' || ch > '9') {
				return null;
			}
		}

		newSn = str.substring(10);
		
		System.out.println("OldSn = " + str);
		
		// Only the last six digits are incremented, and the result replaces the tail of the
		// string. For "1234567890000041", "000041" becomes 42, and the first 14 characters plus
		// "42" give "1234567890000042".
		sn = Integer.valueOf(newSn);
		
		sn++;
		
		padding = String.valueOf(sn);
		newSn = str.substring(0, 16 - padding.length()) + padding;
		
		System.out.println("newSn = " + newSn);
		
		return newSn;
	}

	public static boolean isSameMac(String adr) {
		return deviceMac.equalsIgnoreCase(adr);
	}
	
	public static boolean matchesDevice(String btName, String adr) {
		// Unbonded, a name match alone is enough; bonded, the name and the MAC must both match,
		// ignoring case.
		if ((!bonded) && deviceName.equalsIgnoreCase(btName)) {
			return true;
		} else if (bonded
				&& deviceName.equalsIgnoreCase(btName)
				&& deviceMac.equalsIgnoreCase(adr)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean judgeDeviceSn(String strSn) {
		System.out.println("judgeDeviceSn");
		
		if (strSn.length() != 16) {
			return false;
		}
		
		System.out.println("judgeDeviceSn");		
		for (int i = 0; i < 16; i++) {
			char ch = strSn.charAt(i);
			if (ch < '0' || ch > '9') {
				System.out.println("judgeDeviceSn: ch = " +  ch);
				
				return false;
			}
		}

		
		// Besides being 16 digits, the serial counts as valid only if its last six digits are not
		// all zero.
		String str = strSn.substring(10);
		int usn = Integer.valueOf(str);
		
		System.out.println("judgeDeviceSn: num = " +  usn);
		
		return (usn == 0) ? false : true;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		BluetoothConfig.enabled = enabled;
	}

}
