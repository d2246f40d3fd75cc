/*
 * Declares the operations a BLE card reader offers. These cover device discovery, connection and
 * shutdown; low-level command transfer; and reading card, owner, record and device information.
 * Most data operations return an int code and write their results into a caller-supplied object or
 * list. The connection calls return booleans.
 */
package app.ble.device;

import obu.sdk.model.CardOwner;
import obu.sdk.model.ObuDeviceInfo;
import obu.sdk.model.TransactionRecord;
import com.lannovio.obusdk.data.CardInformation;

import java.util.List;

public interface CardReader {

    /**
     * @param isEncrypt 是否批量加密
     * @param comHead   控制头
     * @param command   要发送给Apdu的数据,即命令数据
     * @param commNum   命令数量
     * @param sw2       输出状态码
     */
    public int transCommand(boolean isEncrypt, byte comHead, byte[] command, int commNum, byte[] sw2);

    public int parseCardData(int deviceCat, String devName, String sortCode, String platNo, String plateColor, ObuDeviceInfo information);

    public int readOwner(String cardNumber, CardOwner cardInfo);

    public int readCardNumber(String cardNumber, ObuDeviceInfo information);

    public int saveFileRecords(int kType, List<obu.sdk.model.CardRecord> certData);

    public int readFileEntries(String cardNo, int countNum, List<TransactionRecord> rcords);

    public int readCardInformation(CardInformation information);

    /**
     * CardRecord here has no import, so it resolves to app.ble.device.CardRecord. This is a
     * different type from the obu.sdk.model.CardRecord used by saveFileRecords.
     */
    public int readCardRecord(CardRecord record);

    public String getVersion();

    public String getConnectedAddress();

    public String getReaderStatus();

    public String getDeviceName();

    public String getSdkVersion();

    public void setBlockSizes(int[] params);

    public boolean startDiscovery(long timeout);

    public boolean connect(String address);

    public boolean cancelDiscovery();

    public boolean initialize();

    public void close();

    public void disconnect();

}
