/*
 * Holds handshake fields parsed from a hex string at fixed offsets; every field except the device
 * number stays as hex text.
 */
package obu.sdk.model;

import app.ble.device.DebugUtil;

public class ShakeHandInfo {
    public String deviceType;  // 设备类型
    public String deviceNo;    // 设备号
    public String esamVersion; // ESAM版本
    public String obuVersion;  // OBU_SP卡版本
    public String battery;     // 电池状态
    public String cardValid;   // 有无OBU卡
    public String obuActived;  // OBU激活状态

    /**
     * Needs at least 50 hex characters (25 bytes). Null or shorter input leaves every field
     * untouched, and since nothing is returned, a caller can only tell by checking the fields. No
     * status word is checked, and characters after 50 are ignored.
     */
    public void parseResponse(String shakeHandHex) {
        if (shakeHandHex != null && shakeHandHex.length() >= 50) {
            byte[] shakeHandBytes = DebugUtil.hexStringToBytes(shakeHandHex);
            // deviceType is byte 0, and deviceNo comes from the byte array with arguments (1, 16),
            // covering characters 2..34. After that, esamVersion takes 2 bytes, obuVersion takes
            // 3, and battery, cardValid and obuActived take 1 byte each, all kept as hex.
            this.deviceType = shakeHandHex.substring(0, 2);
            this.deviceNo = DebugUtil.bytesToGbkString(shakeHandBytes,1, 16);
            this.esamVersion = shakeHandHex.substring(34, 38);
            this.obuVersion = shakeHandHex.substring(38, 44);
            this.battery = shakeHandHex.substring(44, 46);
            this.cardValid = shakeHandHex.substring(46, 48);
            this.obuActived = shakeHandHex.substring(48, 50);
        }
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getBattery() {
        return battery;
    }

    public String getCardValid() {
        return cardValid;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setCardValid(String cardValid) {
        this.cardValid = cardValid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getEsamVersion() {
        return esamVersion;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getObuActived() {
        return obuActived;
    }

    public void setEsamVersion(String esamVersion) {
        this.esamVersion = esamVersion;
    }

    public String getObuVersion() {
        return obuVersion;
    }

    public void setObuActived(String obuActived) {
        this.obuActived = obuActived;
    }

    public void setObuVersion(String obuVersion) {
        this.obuVersion = obuVersion;
    }

    /**
     * Field values print as they are, so fields that were never parsed appear as null.
     */
    @Override
    public String toString() {
        return "ShakeHandInfo{" +
                "deviceType='" + deviceType + '\'' +
                ", deviceNo='" + deviceNo + '\'' +
                ", esamVersion='" + esamVersion + '\'' +
                ", obuVersion='" + obuVersion + '\'' +
                ", battery='" + battery + '\'' +
                ", cardValid='" + cardValid + '\'' +
                ", obuActived='" + obuActived + '\'' +
                '}';
    }
}
