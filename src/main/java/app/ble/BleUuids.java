/*
 * Keeps the BLE service, characteristic and descriptor identifiers as public static strings in the
 * 128-bit Bluetooth base form. The service and characteristic strings each also get a
 * java.util.UUID, parsed once when the class loads.
 */
package app.ble;

import java.util.UUID;

/**
 * BLE UUIDs.
 */
public class BleUuids {
    // CCCD
    public static String cccdUuid = "00002902-0000-1000-8000-00805f9b34fb";

    public static String serviceFee7 = "0000fee7-0000-1000-8000-00805f9b34fb";
    public static UUID serviceFee7Uuid = UUID.fromString(serviceFee7);
    public static String serviceFec7 = "0000fec7-0000-1000-8000-00805f9b34fb";
    public static UUID serviceFec7Uuid = UUID.fromString(serviceFec7);
    public static String charFec8 = "0000fec8-0000-1000-8000-00805f9b34fb";
    public static UUID charFec8Uuid = UUID.fromString(charFec8);
    public static String charFec9 = "0000fec9-0000-1000-8000-00805f9b34fb";
    public static UUID charFec9Uuid = UUID.fromString(charFec9);


    /**
     * Holds the same string as cccdUuid.
     */
    public static String cccdUuidAlt = "00002902-0000-1000-8000-00805f9b34fb";
}
