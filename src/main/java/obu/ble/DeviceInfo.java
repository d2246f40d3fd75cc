/*
 * Plain holder with public fields that are null until they are set.
 */
package obu.ble;

/** What BleObuClient reads from the OBU: address and name, version (C1), battery (C2), serial (C0), ESAM id. */
public class DeviceInfo {
    public String DevAddress;
    public String DevName;
    public String Version;
    public String Battery;
    public String Sn;
    public String VerId;
}
