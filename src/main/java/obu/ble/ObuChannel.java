/*
 * Every helper sends one class byte with its data through the abstract commonChannel and fills the
 * caller's DataBuffer. Subclasses supply the transport and its open and close calls. A (byte) -1
 * argument is the byte 0xFF, used where a command has no type.
 */
package obu.ble;

import android.bluetooth.BluetoothDevice;

import obu.ble.ObuFrame.DataBuffer;
import obu.ble.link.HexUtil;

/**
 * A command channel to the OBU over its frame link: handshake (A2), card slot (A3), SE/ESAM (A4), OBU commands
 * (A5) and card reset (A9), each through commonChannel.
 */
public abstract class ObuChannel {
    public interface PushListener {
        void onPushEvent(byte[] data, int id);
    }

    /**
     * This is null until a listener is set, and no method here calls it.
     */
    public PushListener mEventListener = null;

    public void setOnEventListener(PushListener listener) {
        mEventListener = listener;
    }

    public abstract int openObu(BluetoothDevice device);

    public abstract int closeObu();

    public abstract void abortObu();

    public abstract boolean isOpen();

    public abstract boolean isDeviceOpen();

    public abstract int commonChannel(byte cla, byte ins, byte[] data, int dataOff, int dataLen, DataBuffer response);

    public int handshake(DataBuffer response) {
        // The handshake sends no data: null with offset and length 0.
        return commonChannel((byte) 0xA2, (byte) -1, null, 0, 0, response);
    }

    public int PICCChannel(byte type, byte[] data, DataBuffer response) {
        // data must not be null, because its length is read here.
        return commonChannel((byte) 0xA3, type, data, 0, data.length, response);
    }

    public int SEChannel(byte type, byte[] data, DataBuffer response) {
        return commonChannel((byte) 0xA4, type, data, 0, data.length, response);
    }

    public int BLEChannel(String hex, DataBuffer response) {
        byte[] data = HexUtil.hexToBytes(hex);
        // The hex string is turned into bytes before sending.
        return commonChannel((byte) 0xA5, (byte) -1, data, 0, data.length, response);
    }

    public int resetPICC(String hex, DataBuffer response) {
        byte[] data = HexUtil.hexToBytes(hex);
        return commonChannel((byte) 0xA9, (byte) -1, data, 0, data.length, response);
    }

    public String getErrorMessage(int code) {
        // The code is shown as eight lower-case hex digits: 5 gives "00000005" and -1 gives
        // "ffffffff".
        return String.format("%08x", code);
    }
}
