/*
 * Keeps a list of BLE devices seen during scanning and filters them by name prefix. recordDevice
 * stores each device as a RequestResult whose responseHex holds the name, requestHex the address
 * and errorCode the latest RSSI. fillSortedDevices copies the entries whose names match an enabled
 * prefix into the caller's list, strongest RSSI first. Each prefix is enabled by one bit of
 * filterMask, and setNamePrefix narrows matching to a single prefix.
 */
package app.ble.device;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import obu.sdk.model.RequestResult;

public class DeviceScanner {
    public String[] nameFilters = null;
    /**
     * Bit i enables nameFilters[i]; a value of 0 turns filtering off, so any non-empty name
     * matches.
     */
    public int filterMask = 0;
    public List<RequestResult> devices = new ArrayList<RequestResult>();

    public DeviceScanner() {
        nameFilters = new String[]{
                "LANNOVIO", "JY", "GANX-100/01", "SD_BT_WX", "GV",
                "ZYT", "36", "ETC", "GXETC_GV", "LJ", "SH", "15", "GWM"
        };
        // With 13 prefixes this is (1<<13)-1 = 0x1FFF, so every prefix is enabled.
        filterMask = (1 << nameFilters.length) - 1;
    }

    private boolean matchesFilter(String str) {
        if (str == null || str.isEmpty()) return false;
        if (filterMask == 0) return true;

        for (int i = 0; i < nameFilters.length; i++) {
            int bit = 1 << i;
            // A name matches when it starts with an enabled prefix, e.g. "SH01" matches "SH";
            // names shorter than the prefix are skipped.
            if ((filterMask & bit) == bit && str.length() >= nameFilters[i].length()) {
                String prefix = str.substring(0, nameFilters[i].length());
                if (nameFilters[i].equals(prefix)) return true;
            }
        }
        return false;
    }

    private int deviceCount() {
        return devices.size();
    }

    /**
     * Overwrites filter 0 and enables only bit 0; the other prefixes stay stored but are ignored
     * until filterMask changes.
     */
    public void setNamePrefix(String prefix) {
        nameFilters[0] = prefix;
        filterMask = 1;
    }

    public void clearDevices() {
        devices.clear();
    }

    private RequestResult getDevice(int index) {
        if (index >= devices.size()) return null;
        return devices.get(index);
    }

    public boolean isAllowed(BluetoothDevice device) {
        if (device == null) return false;
        return matchesFilter(device.getName());
    }

    /**
     * Returns false for a null result list, no recorded devices or no matching names. Otherwise it
     * appends new RequestResult copies, so later RSSI updates to stored entries do not change the
     * caller's list.
     */
    public boolean fillSortedDevices(List<RequestResult> result) {
        if (result == null) return false;

        int count = deviceCount();
        if (count == 0) return false;

        // Single device case
        if (count == 1) {
            RequestResult device = getDevice(0);
            if (matchesFilter(device.getResponseHex())) {
                RequestResult copy = new RequestResult();
                copy.setResponseHex(device.getResponseHex());
                copy.setRequestHex(device.getRequestHex());
                copy.setErrorCode(device.getErrorCode());
                result.add(copy);
                DebugUtil.writeBleLog("getJYJLDeviceList0: num = " + result.size());
                return true;
            }
            return false;
        }

        // Multiple devices: sort by RSSI (descending)
        byte[] rssiArray = new byte[count];
        int matchCount = 0;
        int idx = 0;
        for (RequestResult device : devices) {
            if (device.getResponseHex() == null) {
                rssiArray[idx] = -128;
            } else if (matchesFilter(device.getResponseHex())) {
                rssiArray[idx] = (byte) device.getErrorCode();
                matchCount++;
            } else {
                rssiArray[idx] = -128;
            }
            idx++;
        }

        if (matchCount == 0) return false;

        // Selection sort by RSSI descending
        for (int i = 0; i < count; i++) {
            byte maxRssi = rssiArray[i];
            int maxIdx = i;
            for (int j = 0; j < count; j++) {
                if (rssiArray[j] > maxRssi) {
                    maxRssi = rssiArray[j];
                    maxIdx = j;
                }
            }
            rssiArray[maxIdx] = -128;
            if (maxRssi == -128) break;

            RequestResult device = getDevice(maxIdx);
            RequestResult copy = new RequestResult();
            copy.setResponseHex(device.getResponseHex());
            copy.setRequestHex(device.getRequestHex());
            copy.setErrorCode(device.getErrorCode());
            result.add(copy);
        }

        DebugUtil.writeBleLog("getJYJLDeviceList1: num = " + result.size());
        return true;
    }

    public List<RequestResult> getDevices() {
        return devices;
    }

    /**
     * An entry with the same address only gets its RSSI updated; a device without a name is never
     * added.
     */
    public void recordDevice(BluetoothDevice device, int rssi) {
        boolean found = false;
        for (RequestResult dev : devices) {
            if (dev.getRequestHex().equals(device.getAddress())) {
                dev.setErrorCode(rssi);
                found = true;
                break;
            }
        }
        if (!found) {
            RequestResult newDev = new RequestResult();
            if (device.getName() == null) return;
            newDev.setResponseHex(device.getName());
            newDev.setRequestHex(device.getAddress());
            newDev.setErrorCode(rssi);
            devices.add(newDev);
        }
    }
}
