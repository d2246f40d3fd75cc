/*
 * Carries the same seven device fields as ShakeHandInfo but does no parsing. Values arrive only
 * through the setters or the public fields, and the getters return them unchanged.
 */
package obu.sdk.model;

public class ObuDeviceInfo {
    /**
     * Every field starts null rather than empty, so callers must handle null for any value that
     * was never set.
     */
    public String deviceType = null;
    public String deviceNo = null;
    public String esamVersion = null;
    public String obuVersion = null;
    public String battery = null;
    public String cardValid = null;
    public String obuActived = null;

    /**
     * The accessors return the stored strings as they are; nothing here converts or validates
     * them.
     */
    public String getEsamVersion() {
        return esamVersion;
    }

    public String getCardValid() {
        return cardValid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getBattery() {
        return battery;
    }

    public String getObuVersion() {
        return obuVersion;
    }

    public String getObuActived() {
        return obuActived;
    }

    public void setEsamVersion(String esamVersion) {
        this.esamVersion = esamVersion;
    }

    public void setCardValid(String cardValid) {
        this.cardValid = cardValid;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public void setObuVersion(String obuVersion) {
        this.obuVersion = obuVersion;
    }

    public void setObuActived(String obuActived) {
        this.obuActived = obuActived;
    }
}
