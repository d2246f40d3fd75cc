package com.lannovio.obusdk.data;

/** What the OBU service reports about the connected device. */
public class DeviceInformation {
    public String batteryStatus;
    public String deviceName;
    public String deviceAddress;
    public String serialNumber;
    public String version;
    public String obuId;
}
