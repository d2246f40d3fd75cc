/*
 * Holds OBU system information read from a hex response, with tear and battery status derived from
 * one flag byte. parseSystemInfo slices the hex string at fixed offsets and decodes only the
 * provider as text. setXsFlag derives the same two status strings when the flag is assigned on its
 * own. buildKey joins the provider bytes and the parsed hex fields back into one hex string.
 */
package obu.sdk.model;

import app.ble.device.DebugUtil;

public class ObuSystemInformation {
    public String obuId;            // OBUID
    public String provider;         // 发行供应商厂商标志
    public String type;             // OBU类型
    public String version;          // OBU版本
    public String serialNumber;     // OBU应用序列号
    public String signedDate;       // OBU安装日期
    public String expiredDate;      // OBU失效日期
    public String xsFlag;           // OBU故障/拆卸等标志
    public String tearFlag;         // 拆卸标志
    public String battery;          // 电量
    public String esamId;           // ESAM ID

    public void setEsamId(String esamId) {
        this.esamId = esamId;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setObuId(String obuId) {
        this.obuId = obuId;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSignedDate(String signedDate) {
        this.signedDate = signedDate;
    }

    /**
     * Only the first byte of xsFlag is read: bit 0x02 sets tearFlag to the removed label and bit
     * 0x01 sets battery to the low label. For example, "03" sets both and "00" clears both. These
     * bit tests must stay in step with the same tests in parseSystemInfo.
     */
    public void setXsFlag(String xsFlag) {
        this.xsFlag = xsFlag;

        // 拆卸标志
        byte[] bytes = DebugUtil.hexStringToBytes(xsFlag);
        int check = bytes[0] & 0x02;
        if (check != 0) {
            this.tearFlag = "已拆卸";
        } else {
            this.tearFlag = "未拆卸";
        }

        // 电量
        check = bytes[0] & 0x01;
        if (check != 0) {
            this.battery = "电量低";
        } else {
            this.battery = "正常";
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Offsets count hex characters, and at least 54 (27 bytes) are needed; otherwise nothing
     * changes and nothing is logged. Bytes 0..7 give provider as text. type, version,
     * serialNumber, signedDate, expiredDate and xsFlag follow as hex of 1, 1, 8, 4, 4 and 1 bytes.
     */
    public void parseSystemInfo(String xsSysInfo) {
        if (xsSysInfo != null && xsSysInfo.length() >= 54) {
            DebugUtil.writeBleLog("xsSysInfo = " + xsSysInfo);
            byte[] bytes = DebugUtil.hexStringToBytes(xsSysInfo);

            this.provider = DebugUtil.bytesToGbkString(bytes, 0, 8);

            int pos = 16;
            this.type = xsSysInfo.substring(pos, pos + 2);
            pos += 2;
            this.version = xsSysInfo.substring(pos, pos + 2);
            pos += 2;
            this.serialNumber = xsSysInfo.substring(pos, pos + 16);
            pos += 16;
            this.signedDate = xsSysInfo.substring(pos, pos + 8);
            pos += 8;
            this.expiredDate = xsSysInfo.substring(pos, pos + 8);
            pos += 8;
            this.xsFlag = xsSysInfo.substring(pos, pos + 2);
            pos += 2;
            // obuId and esamId are read only when at least 70 characters (35 bytes) arrive;
            // otherwise they keep their previous values.
            if (xsSysInfo.length() >= 70) {
                this.obuId = xsSysInfo.substring(pos, pos + 8);
                pos += 8;
                this.esamId = xsSysInfo.substring(pos, pos + 8);
                pos += 8;
            }

            // 拆卸标志
            int check = bytes[26] & 0x02;
            if (check != 0) {
                this.tearFlag = "已拆卸";
            } else {
                this.tearFlag = "未拆卸";
            }

            // 电量
            check = bytes[26] & 0x01;
            if (check != 0) {
                this.battery = "电量低";
            } else {
                this.battery = "正常";
            }
            DebugUtil.writeBleLog("Battery = " + this.battery);
        }
    }

    // 用OBU系统信息作KEY，但不包括电量信息
    public String buildKey() {
        String key;

        // The bytes from DebugUtil.stringToGbkBytes are copied into a cleared 8-byte buffer, so a
        // shorter provider still yields 16 hex characters. A provider longer than 8 bytes makes
        // System.arraycopy throw IndexOutOfBoundsException.
        byte[] buff = new byte[8];
        DebugUtil.clearBytes(buff, 8);
        byte[] providerBytes = DebugUtil.stringToGbkBytes(this.provider);
        System.arraycopy(providerBytes, 0, buff, 0, providerBytes.length);
        key = DebugUtil.bytesToHex(buff, 0, buff.length);

        // The remaining fields are appended as stored hex, giving 16+2+2+16+8+8+2 = 54 characters
        // after a full parse. obuId, esamId and the derived strings are left out, and a null field
        // appends the text "null".
        key += this.type;
        key += this.version;
        key += this.serialNumber;
        key += this.signedDate;
        key += this.expiredDate;
        key += this.xsFlag;

        return key;
    }

    @Override
    public String toString() {
        return "ObuSystemInformation{" +
                "ObuId='" + obuId + "'" +
                ", Provider='" + provider + "'" +
                ", Type='" + type + "'" +
                ", Version='" + version + "'" +
                ", SerialNumber='" + serialNumber + "'" +
                ", SignedDate='" + signedDate + "'" +
                ", ExpiredDate='" + expiredDate + "'" +
                ", xsFlag='" + xsFlag + "'" +
                ", TearFlag='" + tearFlag + "'" +
                ", Battery='" + battery + "'" +
                ", EsamId='" + esamId + "'}";
    }

    public String getBattery() {
        return battery;
    }

    public String getEsamId() {
        return esamId;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public String getObuId() {
        return obuId;
    }

    public String getProvider() {
        return provider;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getTearFlag() {
        return tearFlag;
    }

    public String getType() {
        return type;
    }

    public String getSignedDate() {
        return signedDate;
    }

    public String getVersion() {
        return version;
    }

}
