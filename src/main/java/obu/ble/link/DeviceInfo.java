/*
 * Plain holder of string fields describing a device. The fields are public and start as null.
 */
package obu.ble.link;

public class DeviceInfo {
    public String macAddress;
    public String appVersion;
    public String bleName;
    public String bleId;
    public String deviceId;
    public String firmwareVersion;
    public String hardwareVersion;
    public String serialNumber;

    public DeviceInfo() {
    }
}
