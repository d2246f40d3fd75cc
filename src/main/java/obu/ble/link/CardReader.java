/*
 * Contract for an OBU card reader: connecting and disconnecting, device and card queries,
 * card-number writes, two load-credit steps and raw command pass-through, mostly reporting through
 * ReaderResult. The KEY_ strings are short text keys, and MODE_ and FLAG_ are small int options.
 * None of these constants is used by the interface itself.
 */
package obu.ble.link;

import com.alvebex.etc.obulib.CardInformation;

public interface CardReader {
    String KEY_APP_RELEASE = "aar";
    String KEY_MAC = "mac";
    String KEY_BLE_NAME = "blename";
    String KEY_BLE_ID = "bleid";
    String KEY_DEVICE_ID = "devid";
    String KEY_VERSION = "ver";
    String KEY_BATTERY_LEVEL = "batlev";
    String KEY_OBU_ID = "obuid";
    String KEY_OBU_SERIAL = "obusn";
    String KEY_OBU_NUMBER = "obunumb";
    String KEY_OBU_ACTIVATION_STATE = "obuactstate";

    int MODE_DEFAULT = 0;
    int MODE_ALTERNATE = 1;
    int FLAG_ON = 1;
    int FLAG_OFF = 0;


    void initialize();

    void releaseLocalContext();

    DeviceInfo getDeviceInformation();

    boolean isConnect();

    int CloseReader();

    ReaderResult readCardInfo(CardInformation cardInfo);

    ReaderResult writeCardNumber(CardNumberInfo params);

    CardNumberInfo readCardNumber();

    String cardCommand(String input);

    /**
     * There are three connectDevice overloads: this one takes a name and returns a plain int,
     * while the others return a ReaderResult.
     */
    int connectDevice(String deviceName);

    ReaderResult connectDevice();

    ReaderResult connectDevice(String serialNumber, String firmwareVersion);

    ReaderResult disconnectDevice();

    String easmCommand(String input);

    ReaderResult loadCreditGetMac1(
            String cardNumber,
            int amount,
            String mode,
            String timeout,
            String terminalId,
            String channelId
    );

    ReaderResult loadCreditWriteCard(String input);

    ReaderResult transCommand(
            boolean highPriority,
            byte id1,
            byte[] command,
            int length,
            byte[] input
    );
}
