/*
 * Runs request/response exchanges and push notifications with an OBU over a BLE link held in an
 * ObuBleConnection, which the constructor creates with a five-second command timeout. The connect
 * methods pause one second before each attempt and report failure as 38. transmit encodes a frame
 * with ObuFrame.FrameBuilder, waits for the reply through sendAndReceive and parses it into the
 * caller's ObuResponse, reporting problems as integer codes and success as 0. The link calls back
 * onFrame for notifications, and frames with code 255 are passed on to the listener as push
 * events.
 */
package obu.ble.link;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * OBU session.
 * 通过蓝牙连接 OBU，收发数据帧
 */

public class ObuSession extends BleConnection
        implements BleProfile.DataListener
{
    public static final String TAG = "q";
    public final boolean debug;

    public static final int BUFFER_SIZE = 1024;
    public static final int SLEEP_MS = 1000;

    public Context context = null;
    public ObuBleConnection link = null;
    /**
     * Five seconds in milliseconds; it is read only when the constructor configures link, so later
     * changes do not reach it.
     */
    public long timeoutMs = 1000 * 5;

    public ObuSession(Context c) {
        this(c, false);
    }
    public ObuSession(Context c, boolean debug) {
        this.debug = debug;
        context = c;
        link = new ObuBleConnection(context, debug);
        link.setCommandTimeout(timeoutMs);
    }

    @Override
    public int closeLink() {
        try {
            link.disconnect();
        }
        catch (ObuException exc) {
            exc.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean isConnected() {
        return link.isConnected();
    }

    @Override
    public boolean isReady() {
        return link.isOpen();
    }

    public void throwError(int errorCode) throws ObuException {
        throw new ObuException(errorMessage(errorCode));
    }

    /**
     * The loop body runs once, so one attempt is made, and any failure, including an interrupted
     * pause, returns 38.
     */
    public int connect(String address) {
        try {
            for (int i=1; i<2; i++) {
                try {
                    Thread.sleep(SLEEP_MS);
                    link.connectByAddress(address, this);
                    return 0;
                } catch (ObuException exc) {
                    exc.printStackTrace();
                    // 133 = GATT_ERROR，仅此情况重试
                    if (link.getState() != 133) return 38;
                }
            }
            return 38;
        }
        catch (InterruptedException exc) {
            exc.printStackTrace();
            return 38;
        }
    }

    @Override
    public int connect(BluetoothDevice device) {
            // Makes up to two attempts; the second runs only if the first failed with link state
            // 133.
            for (int i=1; i<3; i++) {
                try {
                    Thread.sleep(SLEEP_MS);
                    link.connectDevice(device, this);
                    return 0;
                } catch (ObuException exc) {
                    exc.printStackTrace();
                    // 133 = GATT_ERROR，仅此情况重试
                    if (link.getState() != 133) return 38;
                }
                catch (InterruptedException exc) {
                    exc.printStackTrace();
                    return 38;
                }
            }
        return 38;
    }

    @Override
    public void close() {
        link.cancelTransfer();
    }

    @Override
    public int transmit(byte subcode, byte fmt, byte[] data, int offset, int length, ObuFrame.ObuResponse response) {

        if (!link.isOpen()) {
            return 36;
        }
        // Cleared first so that a failed call never leaves the previous reply in the response.
        response.scratch = null;

        byte[] request;
        {
            ObuFrame.FrameBuilder frameBuilder = new ObuFrame.FrameBuilder(subcode);
            // A fmt of -1 keeps the builder's own subCode; any other value replaces it.
            if (-1 != fmt) {
                frameBuilder.subCode = fmt;
            }
            if (data != null) {
                frameBuilder.data = data;
                frameBuilder.dataOffset = offset;
                frameBuilder.dataLength = length;
            }
            request = frameBuilder.encode();
        }
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(1024 * 2);

            if (debug) Log.d(TAG, "Request: " + HexUtil.bytesToHex(request));

            int r = link.sendAndReceive(request, 0, request.length, stream);
            // The link reports failures as negative numbers, which are negated so callers get a
            // positive code.
            if (r < 0) return -r;
            response.scratch = stream.toByteArray();
        }
        if (debug) Log.d(TAG, "Response: " + HexUtil.bytesToHex(response.scratch));

        // A reply that cannot be parsed returns 18; a nonzero subCode returns the response's
        // packet key instead of 0.
        if (!response.parseBytes(response.scratch)) {
            return 18;
        }

        if (response.subCode != 0) {
            return response.getPacketKey();
        }

        return 0;
    }

    @Override
    public void onFrame(BleProfile from, byte[] datas, int position, int length, int mtu) {
        if (from != link) { // 限本连接的通知帧
            return;
        }
        // Nothing is parsed when no listener is set, and frames that fail parseRange are dropped.
        if (listener == null) {
            return;
        }
        ObuFrame.ObuResponse frame = new ObuFrame.ObuResponse();
        if (!frame.parseRange(datas, position, length)) {
            return;
        }
        if ((frame.code & 0xFF) == 255) { // 是广播包
            listener.onPushEvent(frame.payload, frame.subCode);
        }
        else { // 不识别的广播
            if (debug) Log.d(TAG, "mType=" + HexUtil.byteToHex(frame.code));
        }
    }
}
