/*
 * Declares the calls a reader client offers. These cover connecting and disconnecting, sending hex
 * commands to the card or ESAM, and raw transfers into a result array the caller supplies. They
 * also cover a two-call credit load whose second call takes a mac2 string, and reads of card and
 * device information.
 */
package obu.ble;

import com.alvebex.bdqf.etc.obulib.CardInformation;

/** The OBU reader API of the frame-channel client. */
public interface ObuReaderApi {
    void initialize();

    void releaseLocalContext();

    boolean isConnect();

    int CloseReader();

    int connectDevice(String devName);

    ServiceStatus connectDevice();

    ServiceStatus connectDevice(String devName, String devMac);

    ServiceStatus disconnectDevice();

    String cardCommand(String hexCommand);

    String easmCommand(String hexCommand);

    ServiceStatus transCommand(boolean radioChannel, byte enLinkMode, byte[] command, int timeout, byte[] result);

    ServiceStatus loadCreditGetMac1(String cardNo, int amount, String devId, String pin, String ksn, String cptk);

    ServiceStatus loadCreditWriteCard(String mac2);

    ServiceStatus getCardInfoMation(CardInformation body);

    DeviceInfo getDeviceInformation();
}
