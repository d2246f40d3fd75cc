/*
 * Holds the GATT service, characteristic and descriptor UUID strings, plus a map naming three of
 * them. lookupName returns the mapped name or the caller's default.
 */
package obu.ble.link;

import java.util.HashMap;

public class BleConstants {
    public static HashMap<String, String> uuidNames = new HashMap<String, String>();

    public static String CCC_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    public static String NOTIFY_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";


    public static String lookupName(String uuid, String defaultName
    ) {
        String name = uuidNames.get(uuid);
        return name != null ? name : defaultName;
    }

    static {
        // Static initializers run in textual order, so this runs after the UUID fields above are
        // set. CCC and NOTIFY share one string, so this one entry names both.
        uuidNames.put(CHARACTERISTIC_UUID, "OBU device");

        uuidNames.put(SERVICE_UUID, "OBU readwrite Service");
        uuidNames.put(CCC_DESCRIPTOR_UUID, "OBU characteristic change id");
    }
}
