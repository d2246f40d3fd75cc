/*
 * Declares the main device contract: connecting with or without a MAC, status and
 * device-information queries, record and batch transfers, key updates, credit-load steps, and raw
 * card or OBU commands. All but four methods return a ServiceStatus; release, disconnectDevice and
 * initialize return nothing, and isConnected returns a boolean. initialize takes an Android
 * Context.
 */
package app.device.api;

import android.content.Context;

import com.lannovio.obusdk.data.CardInformation;

import obu.sdk.model.CardOwner;
import obu.sdk.model.CardRecord;
import obu.sdk.model.RequestResult;
import obu.sdk.model.ServiceStatus;
import obu.sdk.model.TransactionRecord;

import java.util.List;

public interface DeviceApi {


    ServiceStatus readStatus();

    ServiceStatus writeRecords(int recordId, List<CardRecord> data);

    ServiceStatus setState(byte type);

    ServiceStatus setStateWithData(byte configByte, String data);

    ServiceStatus loadCardInfo(CardInformation info);

    ServiceStatus sendBatch(String key, int i, List<TransactionRecord> batch);

    ServiceStatus applyConfig(String label, CardOwner info);

    ServiceStatus sendResults(List<RequestResult> requestResults, long index);

    ServiceStatus obuCommand(String content);

    void release();

    ServiceStatus cardCommand(String apu);

    ServiceStatus connectDevice();

    /**
     * This overload names the target device by a MAC address string.
     */
    ServiceStatus connectDevice(String mac);

    void disconnectDevice();

    ServiceStatus getStatus();

    ServiceStatus getDeviceInformation();

    ServiceStatus updateKey(String keyData);

    void initialize(Context context);

    boolean isConnected();

    ServiceStatus loadCreditGetMac1(String ecpinHash, int carrierInfo, String randomNum, String pin, String tac, String date);

    ServiceStatus loadCreditWriteCard(String ta);

    ServiceStatus transCommand(boolean dropFlag, byte carrierInfo, byte[] clazz, int dataFlag, byte[] data);

}
