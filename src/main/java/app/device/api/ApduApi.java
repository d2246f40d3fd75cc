/*
 * Declares sixteen card-level command operations, covering APDU strings and raw byte arrays, file
 * selection, reading and writing records, and encryption and decryption. Every method returns a
 * ServiceStatus, and three of them also take a listener object from app.ble.device.
 */
package app.device.api;

import app.ble.device.CompletionListener;
import app.ble.device.ResultListener;
import app.ble.device.StatusListener;

import obu.sdk.model.FileInfo;
import obu.sdk.model.ServiceStatus;

public interface ApduApi {


    ServiceStatus sendApdu(byte type, String command, String[] tag);

    ServiceStatus selectFile(int value);

    ServiceStatus readRecord(int extFat, int reservedValue);

    ServiceStatus writeRecord(FileInfo info);

    ServiceStatus applyChange(CompletionListener completion);

    ServiceStatus processPayment(boolean reset, int delay, ResultListener events);

    ServiceStatus setOption(boolean value, StatusListener callback);

    ServiceStatus sendRaw(byte[] rawData);

    ServiceStatus sendWithLength(byte[] cardId, int key);

    ServiceStatus sendWithData(byte[] data, int i, byte[] transDevice);

    ServiceStatus sendWithOffset(byte[] apu, int offset, byte[] reservedValue, int response);

    ServiceStatus encrypt(byte[] cardId, int key, byte[] transType);

    ServiceStatus decrypt(byte[] response, int offset, byte[] key);

    ServiceStatus getResponse();

    ServiceStatus getVersion();

    ServiceStatus selectByName(String fileName);
}
