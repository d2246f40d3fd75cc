package obu.ble.link;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * A class routing for OBU device
 *
 * @see BleProfile
 */
public class ObuBleConnection extends BleProfile {
    private static final String LOG_TAG = "j";
    // Maximum length of a link frame: 4 byte header, payload and 1 byte checksum
    public static final int FRAME_SIZE = 20;
    // Maximum payload carried by a single link frame
    public static final int PAYLOAD_SIZE = 15;

    private Context context = null;
    private boolean debug = false;
    /**
     * Holds the status value from the last connection callback. connect resets it before each
     * attempt.
     */
    int state = BluetoothProfile.STATE_DISCONNECTED;
    BleGatt gatt;
    BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * Both timeouts are milliseconds passed to Object.wait. commandTimeout bounds each frame
     * write, each response and the disconnect wait. connectTimeout bounds the link wait,
     * discovery and enabling notifications.
     */
    private long commandTimeout = 10000;
    private long connectTimeout = 5000;

    // Link frame sequence number, incremented for every frame sent and kept within 4 bits
    private byte sequence = 3;

    /**
     * Constructor
     *
     * @param ctx     Application context
     */
    public ObuBleConnection(Context ctx) {
        this(ctx, false);
    }

    /**
     * Constructor
     *
     * @param ctx      Application context
     * @param debugLog Log debug message to debug console if true
     */
    public ObuBleConnection(Context ctx, boolean debugLog) {
        debug = debugLog;
        context = ctx;
    }

    public int getState() {
        return state;
    }

    public boolean isConnected() {
        return shared.deviceConnected;
    }

    public boolean isOpen() {
        return shared.gattOpen;
    }

    //--------------------------Variable needs synchronization between BLE callback threads
     private LinkState shared = new LinkState();
    class LinkState {
        // Control states
        public boolean gattOpen = false;
        public boolean deviceConnected = false;
        public boolean characteristicFound = false;
        public boolean discoveryPending = false;
        /**
         * Records the step reached, or the code of the step that failed.
         */
        public int stage = 0;
        // Write states
        public boolean writePending = false;
        public int writeResult = 0;
        public Object writeLock = new Object();      // Lock to notify Write complete
        // Read states
        public boolean readPending = false;
        public int readResult = 0;
        public Object readLock = new Object();       // Lock to notify Read complete
        //
        public byte[] receiveBuffer = new byte[1024];
        public int receiveLength = 0;
        // Frame Queue
        public Queue<byte[]> frameQueue = new LinkedList<>();
    }
    //--------------------------Variable needs synchronization between BLE callback threads

    /**
     * Cancel ongoing transmit(write to OBU) and receive(read from OBU)
     */
    public void cancelTransfer() {
        synchronized (shared) {
            shared.writePending = false;
            // Both results are set to 36, so a transfer that finds its pending flag cleared
            // reports that code instead of success.
            shared.writeResult = 36;
            shared.readPending = false;
            shared.readResult = 36;
            shared.notifyAll();
        }
        synchronized (shared.writeLock) {
            shared.writePending = false;
            shared.writeResult = 36;
            shared.writeLock.notifyAll();
        }
        synchronized (shared.readLock) {
            shared.readPending = false;
            shared.readResult = 36;
            shared.readLock.notifyAll();
        }
        if(debug) {
            Log.d(LOG_TAG, "中断OBU上的读写操作!");
        }
    }

    /**
     * Disconnect connection to target peripheral and release Bluetooth resources
     */
    public void disconnect() throws ObuException {
        disconnectGatt();
    }

    public void setCommandTimeout(long timeout) {
        commandTimeout = timeout;
    }

    /**
     * Seek and store target characteristics for transferring
     *
     * @param serviceList A list of services discovered
     */
    public boolean findNotifyCharacteristic(List<BluetoothGattService> serviceList) {
        if(null == serviceList) {
            return false;
        }

        UUID sUuid = UUID.fromString(BleConstants.SERVICE_UUID);
        UUID cUuid = UUID.fromString(BleConstants.CHARACTERISTIC_UUID);
        for (BluetoothGattService service : serviceList) {
            if (service.getUuid().equals(sUuid)) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    characteristic.getProperties();
                    if (characteristic.getUuid().equals(cUuid)) {
                        notifyCharacteristic = characteristic;
                        // The first matching characteristic wins. Stage 0 means found, while stage
                        // 30 below means the service or characteristic is absent. Both wake the
                        // wait in connect.
                        synchronized (shared) {
                            shared.characteristicFound = true;
                            shared.stage = 0;
                            shared.notify();
                            return true;
                        }
                    }
                }
            }
        }
        synchronized (shared) {
            shared.stage = 30;
            shared.notify();
        }
        return false;
    }

    /**
     * Parse received frame and extract parameters
     */
    private final DataListener responseListener = new DataListener() {
        @Override
        public void onFrame(BleProfile linkProfile, byte[] data, int off, int len, int errCode) {
            // If sendAndReceive() is waiting for responses, return parsed data to it
            synchronized (shared.readLock) {
                if (shared.readPending) {
                    shared.readPending = false;
                    shared.readResult = errCode;
                    // Notify sendAndReceive that the response has been received
                    shared.readLock.notifyAll();
                }
            }
        }
    };

    /**
     * Handle Bluetooth callbacks to read received data and write results
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        /**
         * Callback indicating when GATT client has connected/disconnected to/from a remote GATT server.
         *
         * @param gatt   The GATT database object
         * @param status Status of the GATT operation has completed
         * @param newState Returns the new connection state. Can be one of STATE_DISCONNECTED or STATE_CONNECTED
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(LOG_TAG, "onConnectionStateChange newState : " + newState);
            state = status;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    synchronized (shared) {
                        shared.deviceConnected = true;
                        shared.stage = 20;
                    }
                    // If discovery cannot start, stage 25 wakes connect early. characteristicFound
                    // stays false, so connect fails with that stage.
                    if (!getConnection().discoverServices()) {
                        synchronized (shared) {
                            shared.stage = 25;
                            shared.notify();
                        }
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (null != getConnection()) {
                        getConnection().disconnect();
                        getConnection().close();
                    }
                    // Stage 24 and the notify end the wait in connect or in disconnectGatt.
                    synchronized (shared) {
                        shared.deviceConnected = false;
                        shared.characteristicFound = false;
                        shared.stage = 24;
                        shared.notify();
                    }
                }
            } else {
                if (null != getConnection()) {
                    getConnection().disconnect();
                    getConnection().close();
                    Thread.yield();
                }
                synchronized (shared) {
                    shared.deviceConnected = false;
                    shared.characteristicFound = false;
                    shared.stage = 24;
                    shared.notify();
                }
            }
        }

        /**
         * Callback invoked when the MTU for a given connection changes.
         *
         * @param gatt   The GATT database object
         * @param mtu    The new MTU size
         * @param status Status of the MTU request. Status is {@link BluetoothGatt#GATT_SUCCESS} if the MTU has been changed successfully.
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if(debug) Log.d(LOG_TAG, "onMtuChanged =" + status);
        }

        /**
         * Callback reporting the RSSI for a remote device connection.
         *
         * @param gatt   The GATT database object
         * @param rssi   The RSSI value for the remote device
         * @param status Status of the RSSI request. It will be One of {@link BluetoothGatt#GATT_SUCCESS} or {@link BluetoothGatt#GATT_FAILURE}
         */
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if(debug) Log.d(LOG_TAG, "onReadRemoteRssi =" + status);
        }

        /**
         * Callback invoked when a reliable write transaction has been completed.
         *
         * @param gatt   The GATT database object
         * @param status Status of the execute characteristic write transaction. It will be One of {@link BluetoothGatt#GATT_SUCCESS} or {@link BluetoothGatt#GATT_FAILURE}
         */
        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            if(debug) Log.d(LOG_TAG, "onReliableWriteCompleted =" + status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                findNotifyCharacteristic(getConnection().getServices());
            } else {
                if(debug) Log.w(LOG_TAG, "onServicesDiscovered received: " + status);
                synchronized (shared) {
                    shared.stage = 26;
                    shared.discoveryPending = false;
                    shared.notifyAll();
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(LOG_TAG, "onCharacteristicRead = " + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Check for errors
            synchronized (shared.writeLock) {
                shared.writePending = false;
                // Any status other than GATT_SUCCESS is reported as 28.
                shared.writeResult = (status == BluetoothGatt.GATT_SUCCESS) ? 0 : 28;
                // Notify sendAndReceive that the result of command transfer has been returned
                shared.writeLock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if(debug) Log.d(LOG_TAG, "BLE-RX " + HexUtil.bytesToHex(value));

            // Anything shorter than the 4-byte header plus checksum cannot be parsed. It fails a
            // pending read with 27 and leaves the frame queue untouched.
            if(value.length < 4 + 1) {      // at least containing 1 byte Checksum, must have header
                if(debug) Log.d(LOG_TAG, "发现了一点错误");
                // If sendAndReceive() is waiting for responses, return parsed data to it
                synchronized (shared.readLock) {
                    if (shared.readPending) {
                        shared.readPending = false;
                        shared.readResult = 27;
                        // Notify sendAndReceive that the response has been received
                        shared.readLock.notifyAll();
                    }
                }
                return;
            }

            synchronized (shared.readLock) {
                // Bit 7 of byte 2 marks the first frame of a message. Frames left queued from an
                // earlier, unfinished message are discarded.
                if( (value[2] & 0x80) != 0) {     // If this is an initial frame
                    shared.frameQueue.clear();
                    shared.frameQueue.offer(value);
                  } else {
                    shared.frameQueue.offer(value);
                }
            }

             // The low 7 bits of byte 2 count the frames still to come, so 0 closes the message. A
             // single-frame message carries 0x80 and is both first and last.
             if( (value[2] & 0x7f) == 0 ) {     // If this is an last frame
                synchronized (shared.readLock) {
                    shared.receiveLength = 0;

                    // Frames are expected to count down by one. A gap or a bad checksum sets code
                    // 31 but does not stop reassembly, so the whole message is still delivered
                    // with the error.
                    int sequence = -1;          // 默认是 -1
                    int errCode = 0;
                    byte[] frame;
                    while( (frame = shared.frameQueue.poll() ) != null ) {
                        if(-1 == sequence) {
                            sequence = frame[2] & 0x7F;
                        } else {
                            if((sequence-1) != frame[2]) {
                                Log.d(LOG_TAG, "数据包不连续");
                                errCode = 31;
                            }
                            sequence = frame[2];
                        }

                        // Validate data with LRC
                        if(xorChecksum(frame, 1, frame.length - 2) != frame[frame.length - 1]) {
                            Log.d(LOG_TAG, "BCC 错误");
                            errCode = 31;
                        }

                        // The payload length comes from the frame size minus 4 header bytes and 1
                        // checksum byte. The length byte at index 3 is not read here.
                        int payloadLength = frame.length - 5;
                        // A frame that would overrun the 1024-byte receive buffer is skipped and
                        // the message is flagged with 27. The frames before it stay in the buffer.
                        if (payloadLength > shared.receiveBuffer.length - shared.receiveLength) {
                            Log.d(LOG_TAG, "数据长度超出缓冲区");
                            errCode = 27;
                            continue;
                        }
                        System.arraycopy(frame, 4, shared.receiveBuffer, shared.receiveLength, payloadLength);
                        shared.receiveLength += payloadLength;
                    }

                    // With no listener, every message completes the pending read. With a listener,
                    // a message whose first byte is 0xFF goes only to the listener, so a waiting
                    // read does not receive it.
                    if (callback == null) {
                        responseListener.onFrame(ObuBleConnection.this, shared.receiveBuffer, 0, shared.receiveLength, errCode);
                    } else {
                        if(shared.receiveBuffer[0] != (byte) 0xFF) {
                            responseListener.onFrame(ObuBleConnection.this, shared.receiveBuffer, 0, shared.receiveLength, errCode);
                        } else { // 设备事件
                            if(debug) Log.d(LOG_TAG, "设备事件...");
                            callback.onFrame(ObuBleConnection.this, shared.receiveBuffer, 0, shared.receiveLength, errCode);
                        }
                    }
                }
            }
        }

        /**
         * Callback reporting the result of a descriptor write operation.
         *
         * @param gatt       The GATT database object
         * @param descriptor Descriptor that was written to the associated remote device.
         * @param status     The result of the write operation
         *                   {@link BluetoothGatt#GATT_SUCCESS} if the operation succeeds.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Check for errors
            synchronized (shared.writeLock) {
                if(shared.writePending) {
                    shared.writeResult = (status == BluetoothGatt.GATT_SUCCESS) ? 0 : 28;
                    shared.writePending = false;
                    shared.writeLock.notifyAll();
                }
            }
        }

        /**
         * Callback reporting the result of a descriptor read operation.
         *
         * @param gatt       The GATT database object
         * @param descriptor Descriptor that was reading from the associated remote device.
         * @param status     {@link BluetoothGatt#GATT_SUCCESS} if the read operation was completed successfully
         */
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {}
    };

    /**
     * Exposed interface for GATT
     *
     * @return BleGatt object
     */
    BleGatt getConnection() {
        return gatt;
    }

    /**
     * Calculate checksum
     *
     * @param buffer byte array to process
     * @return return calculated value
     */
    public byte xorChecksum(byte[] buffer, int offset, int length) {
        byte calculation = (byte) buffer[offset];
        for (int i = 1; i < length; i++) {
            calculation ^= (byte) buffer[offset + i];
        }
        return calculation;
    }

    /**
     * Exposed API with constraints to Android Bluetooth facility
     *
     * @param address  Bluetooth address of the target device
     */
    public void connectByAddress(String address, DataListener listener) throws ObuException {
        connect(null, address, listener);
    }

    public void connectDevice(BluetoothDevice device, DataListener listener) throws ObuException {
        connect(device, null, listener);
    }

    /**
     * Exposed API with constraints to Android Bluetooth facility
     *
     * @param ctrlConnect Target Bluetooth device
     * @param address     Bluetooth address of the target device
     */
    public void connect(BluetoothDevice ctrlConnect, String address, DataListener listener) throws ObuException {
        // An open link to the same device, matched by address ignoring case, is kept as is. Any
        // other open link is torn down first.
        if (isOpen()) {
            if (gatt != null && ((ctrlConnect != null && ctrlConnect.getAddress().compareToIgnoreCase(gatt.getBluetoothDeviceAddress()) == 0) ||
                    (address != null && !address.isEmpty() && address.compareToIgnoreCase(gatt.getBluetoothDeviceAddress()) == 0))) {
                return;
            } else {
                disconnectGatt();
            }
        }

        state = BluetoothProfile.STATE_DISCONNECTED;
        // Clears every flag and result so nothing from a previous link is taken as a reply on the
        // new one.
        synchronized (shared) {
            shared.gattOpen = false;
            shared.deviceConnected = false;
            shared.characteristicFound = false;
            shared.discoveryPending = false;
            shared.stage = 0;
            shared.writePending = false;
            shared.writeResult = 0;
            shared.readPending = false;
            shared.readResult = 0;
            shared.frameQueue.clear();
        }
        gatt = null;
        this.callback = listener;
        gatt = new BleGatt(context);
        synchronized (shared) {
            if (!gatt.initialize()) {
                // Stage 16 records that the GATT object could not be initialized.
                shared.stage = 16;
                throw new ObuException("创建蓝牙服务失败!");
            }
            gatt.setGattCallback(gattCallback);
            shared.stage = 0;
            shared.gattOpen = true;
        }

        synchronized (shared) {
            shared.stage = 20;
        }
        if (null != ctrlConnect) {
            if (!gatt.connectDevice(ctrlConnect)) {
                if(debug) Log.d(LOG_TAG, "连接到蓝牙设备失败!");
                disconnectGatt();
                synchronized (shared) {
                    shared.stage = 23;
                }
                throw new ObuException("连接蓝牙设备失败");
            }
        } else if (null != address) {
            if (!gatt.connectAddress(address)) {
                if(debug) Log.d(LOG_TAG, "连接到蓝牙设备失败!");
                disconnectGatt();
                synchronized (shared) {
                    shared.stage = 23;
                }
                throw new ObuException("连接蓝牙设备失败");
            }
        } else {
            throw new ObuException("没有指定设备!");
        }

        // Wait for connection to be established
        synchronized (shared) {
            if (false == shared.deviceConnected) {
                try {
                    shared.wait(connectTimeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (false == shared.deviceConnected) {
            int failStage = shared.stage;
            if(debug) Log.d(LOG_TAG, "mLock.mDeviceConnected = false");
            disconnectGatt();
            synchronized (shared) {
                // disconnectGatt can change the stage, so the stage from the failure is restored for
                // the caller to inspect.
                shared.stage = failStage;
            }
            throw new ObuException("连接蓝牙设备错误!");
        }

        // Wait for service discovered
        synchronized (shared) {
            if (!shared.characteristicFound) {
                try {
                    // Bounded by connectTimeout. It ends early when findNotifyCharacteristic or a
                    // failed discoverServices notifies.
                    shared.wait(connectTimeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!shared.characteristicFound || null == notifyCharacteristic) {
            if(debug) Log.d(LOG_TAG, "false == mLock.mObuConnected || null == mNotifyCharacteristic");
            int failStage = shared.stage;
            disconnectGatt();
            synchronized (shared) {
                shared.stage = failStage;
            }
            throw new ObuException("没有找到OBU属性!");
        }

        gatt.setCharacteristicNotification(notifyCharacteristic, true);
        BluetoothGattDescriptor descriptor;
        // Indicate is preferred when the characteristic supports both modes.
        if ( 0 != (notifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE)) {
            descriptor = notifyCharacteristic.getDescriptor(UUID.fromString(BleConstants.CCC_DESCRIPTOR_UUID));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            if(debug) Log.d(LOG_TAG, "使用 Indicate 模式");
        } else if (0 != (notifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY)) {
            descriptor = notifyCharacteristic.getDescriptor(UUID.fromString(BleConstants.NOTIFY_DESCRIPTOR_UUID));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if(debug) Log.d(LOG_TAG, "使用 Notify 模式");
        } else {
            disconnectGatt();
            throw new ObuException("OBU属性不支持 Notify 或Indicate模式");
        }

        // Write to the obu data to notify us for received data
        synchronized (shared.writeLock) {
            // Starts at 20 so that a descriptor write with no callback within connectTimeout still
            // counts as a failure.
            shared.writeResult = 20;
            shared.writePending = true;
        }
        gatt.writeDescriptor(descriptor);
        synchronized (shared.writeLock) {
            if (shared.writePending) {
                try {
                    shared.writeLock.wait(connectTimeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        int comResult = shared.writeResult;
        if (0 != comResult) {
            disconnectGatt();
            synchronized (shared.writeLock) {
                shared.writeResult = comResult;
            }
            throw new ObuException("设置蓝牙读回调失败!");
        }
    }

    /**
     * Disconnect connection to target peripheral and release Bluetooth resources
     */
    public void disconnectGatt() throws ObuException {
        if (null != gatt) {
            try {
                gatt.disconnect();
            } catch (Exception e) {
                if(debug) Log.d(LOG_TAG, "disconnect() error");
                e.printStackTrace();
            }

            // Waits up to about commandTimeout for the disconnect callback. If the device still
            // reports connected, this throws before close().
            if (shared.deviceConnected) {
                synchronized (shared) {
                    long disTime = System.currentTimeMillis();
                    while (shared.deviceConnected) {
                        try {
                            shared.wait(commandTimeout);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (System.currentTimeMillis() - disTime > commandTimeout) {
                            break;
                        }
                    }
                }
                if (shared.deviceConnected) {
                    throw new ObuException("断开设备失败!");
                }
            }
            gatt.close();
            synchronized (shared) {
                shared.deviceConnected = false;
                shared.characteristicFound = false;
            }
        } else {
        	if(debug) Log.d(LOG_TAG, "没有本地服务...");
        }

        if (shared.gattOpen) {
            if (null != gatt) {
                gatt.close();
            }
            shared.gattOpen = false;
        }
    }

    /**
     * Send GATT command to OBU and wait for response
     *
     * @param bytCmdFrame Command data to send
     * @param offset      Start of the command data in bytCmdFrame
     * @param length      Length of the command data
     * @param result      Receives the response data
     * @return Length of the response, or a negative error code
     */
    public int sendAndReceive(byte[] bytCmdFrame, int offset, int length, ByteArrayOutputStream result) {
        byte[] buffer = new byte[FRAME_SIZE];
        int min, tmp;
        try {
            // Prepare to receive command responses
            synchronized (shared.readLock) {
                // Set before any frame is written, so a response that arrives while later frames
                // are still being sent still completes this read.
                shared.readPending = true;
                shared.receiveLength = 0;
                shared.readResult = 20;
            }

            int retry = 0;
            // Send command, divide data into fragments if more than the payload size
            byte[] buff = bytCmdFrame;
            while (  true ) {
                // Frames needed, rounding up. For length 40 this gives 39 / 15 + 1 = 3 frames.
                // Length 0 still gives one frame with an empty payload, because -1 / 15 is 0 in
                // Java.
                tmp = (length - 1) / PAYLOAD_SIZE + 1;

                for (int sequenceInPackage=0; sequenceInPackage < tmp; sequenceInPackage++) {
                    // Start form 0, e.g. if total sequenceInPackages is 1, then sequenceInPackage is 0. 注意都是从0开始使用。
                    min = ((sequenceInPackage+1) * PAYLOAD_SIZE > length) ? (length % PAYLOAD_SIZE) : PAYLOAD_SIZE;

                    // The link sequence runs 0 to 15 and wraps. It starts at 3, so the first frame
                    // ever sent carries 4. It keeps counting across calls instead of restarting
                    // for each command.
                    sequence = (byte) ((sequence + 1) & 0xF);
                    buffer[0] = 0x33;
                    buffer[1] = sequence;
                    // Byte 2 counts the frames still to follow, so the last frame has 0. Bit 7
                    // marks the first frame. For 3 frames the values are 0x82, 0x01 and 0x00. A
                    // single frame gets 0x80.
                    buffer[2] = (byte) (tmp-1-sequenceInPackage);
                    if( 0 == sequenceInPackage) {       // If this is an initial data fragment
                        buffer[2] |= 0x80;
                    }
                    buffer[3] = (byte) min;
                    System.arraycopy(buff, sequenceInPackage * PAYLOAD_SIZE + offset, buffer, 4, min);
                    // The checksum XORs bytes 1 to min + 3 (sequence, count, length and payload),
                    // leaving out byte 0. The receiver checks the same range.
                    buffer[min + 4] = xorChecksum(buffer, 1, min + 3);

                    // The frame is trimmed to header, payload and checksum, so a short last frame
                    // is sent without trailing bytes from the reused buffer.
                    byte[] tmpCmdFrame = new byte[min + 5];
                    System.arraycopy(buffer, 0, tmpCmdFrame, 0, min + 5);
                    if(debug) Log.d(LOG_TAG, "BLE-TX " + HexUtil.bytesToHex(tmpCmdFrame));

                    // Only one frame is in flight at a time. The next one is written only after
                    // onCharacteristicWrite clears writePending.
                    synchronized (shared.writeLock) {
                        shared.writePending = true;
                        shared.writeResult = 20;
                        notifyCharacteristic.setValue(tmpCmdFrame);
                        // Commands are sent trough write characteristic
                        if (!gatt.writeCharacteristic(notifyCharacteristic)) {
                            if(debug) Log.d(LOG_TAG, "写入数据失败!");
                            return -28;
                        }
                        try {
                            shared.writeLock.wait(commandTimeout);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            shared.writePending = false;
                            return -39;
                        } catch (Exception e) {
                            if(debug) e.printStackTrace();
                            shared.writePending = false;
                            return -39;
                        }
                        // writePending still set after the wait means no write callback arrived
                        // within commandTimeout. This is reported as -21.
                        if (shared.writePending) {
                            shared.writePending = false;
                            return -21;
                        }

                        if (0 != shared.writeResult) {
                            return -shared.readResult;
                        }
                    }
                }

                byte[] pollFrame;
                synchronized (shared.readLock) {
                    try {
                        // 如果没返回则等待。因为Write 这时一定成功了。
                        if (shared.readPending) {
                            shared.readLock.wait(commandTimeout);
                        }
                    } catch (InterruptedException e) {
                        if(debug) e.printStackTrace();
                        shared.readPending = false;
                        return -39;
                    }

                    if (shared.readPending) {
                        shared.readPending = false;
                        return -21;
                    }

                    if (0 == shared.readResult) {
                        // If command is successful, copy response to buffer
                        int receiveLength = shared.receiveLength;
                        result.write(shared.receiveBuffer, 0, receiveLength);
                        return receiveLength;
                    } else if (31 == shared.readResult) {
                        // 命令出错的返回。重试3次。
                        pollFrame = new ObuFrame.FrameBuilder((byte) -96).encode();
                        length = pollFrame.length;
                        retry += 1;
                        shared.readPending = true;
                        shared.receiveLength = 0;
                        shared.readResult = 20;
                    } else {
                        // If error occurs, convert errors to negative values
                        return -shared.readResult;
                    }
                }
                if (retry > 3) {
                    return -21;
                }
                // Send the poll request in place of the command
                buff = pollFrame;
                // The poll frame is sent from its start, so the caller's offset no longer applies.
                offset = 0;
            }
        } catch (Exception e) {
            if(debug) e.printStackTrace();
            return -shared.readResult;
        }
    }
}
