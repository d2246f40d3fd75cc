/*
 * Maps BLE UUID strings to readable labels and holds the UUIDs of the service, its characteristic
 * and the client configuration descriptor; the static block fills the shared map once at class
 * load, and lookup falls back to the caller's default.
 */
package obu.ble;

import java.util.HashMap;

public class ObuConstants {
    public static HashMap<String,String> attributes = new HashMap<>();

    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Same string as the client configuration UUID, so looking up either returns the label stored
     * for that key.
     */
    public static String DESCRIPTOR_INDICATION        = "00002902-0000-1000-8000-00805f9b34fb";
    public static String OBU_CHARACTERISTIC           = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static String OBU_SERVICE                  = "0000ffe0-0000-1000-8000-00805f9b34fb";

    static {
        attributes.put(OBU_CHARACTERISTIC, "OBU device");
        attributes.put(OBU_SERVICE, "OBU readwrite Service");
        attributes.put(CLIENT_CHARACTERISTIC_CONFIG, "OBU characteristic change id");
    };

    /**
     * Any UUID not put in the map, including differently cased text, returns defaultName.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
