/*
 * Keeps one BLE link to an OBU device on top of BleGatt. connect opens the GATT session and blocks
 * through three steps: the connection, service discovery, and the descriptor write that turns on
 * notify or indicate. gattCallback confirms each step through the shared ConnectionState. send
 * frames a Packet with an 8-byte header, pads it to 20-byte chunks and writes them one by one,
 * blocking until onCharacteristicWrite acknowledges each. Incoming notifications are queued, the
 * first one's header gives the fragment count, and once that many have arrived they are joined
 * into one frame that receivePacket decodes.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import obu.ble.link.BleGatt;
import obu.ble.link.BleProfile;
import obu.ble.link.HexUtil;
import obu.ble.link.ObuException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public class BleClient extends BleProfile {
   public static final String TAG = "b";
   /**
    * Fragment size in both directions: send pads frames to a multiple of it, and parseHeader
    * divides the length field by it to count the notifications of one frame.
    */
   public static final int PACKET_SIZE = 20;
   public final boolean debug;
   public Context context = null;
   public int mtu = 0;
   /**
    * Bounds, in milliseconds, each wait for a write acknowledgement in send and also the wait for
    * the disconnect callback in disconnect.
    */
   public long writeTimeout = 10000L;
   /**
    * Applied separately to each of the three waits in connect, so a full connect can take up to
    * three times this value.
    */
   public long connectTimeout = 5000L;
   /**
    * A frame: command and sequence are the 16-bit big-endian header fields and payload is
    * everything after the first 8 bytes; send uses only command and payload and writes its own
    * sequence.
    */
   public static class Packet {
      public int command;
      public int sequence;
      public byte[] payload;
   }

   /**
    * Shared between caller threads and gattCallback; the instance itself is the monitor behind
    * every wait and notify in the class.
    */
   public class ConnectionState {
      public boolean gattOpen = false;
      public boolean deviceConnected = false;
      public boolean serviceReady = false;
      /**
       * Raised before a GATT write and cleared by the matching write callback or by
       * cancelTransfer.
       */
      public boolean awaitingAck = false;
      /**
       * Result of the last operation, 0 meaning success; connect rethrows the nonzero value left
       * here after a wait, and send returns it negated.
       */
      public int status = 0;
      public Queue<byte[]> receiveQueue = new LinkedList<>();
      public Queue<byte[]> packetQueue = new LinkedList<>();
      /**
       * Fragments the current frame needs, set by parseHeader from the first fragment and reset to
       * 1 after each assembly.
       */
      public int expectedPackets;
   }

   public BleGatt gatt;
   public BluetoothGattCharacteristic writeCharacteristic;
   public BluetoothGattCharacteristic notifyCharacteristic;
   public BluetoothGattCharacteristic serviceCharacteristic;
   /**
    * Last sequence sent; send increments before use, so the first frame carries 4.
    */
   public int sequence = 3;
   public ConnectionState state = new ConnectionState();

   public BleClient(Context context) {
      this(context, false);
   }
   public BleClient(Context context, boolean debug) {
      this.debug = debug;
      this.context = context;
   }
   public boolean isGattOpen() {
      return state.gattOpen;
   }

   public void setWriteTimeout(long timeout) {
      writeTimeout = timeout;
   }

   public void connect(String hwAddress) throws ObuException {
      connect((BluetoothDevice) null, hwAddress);
   }

   public void connect(BluetoothDevice device) throws ObuException {
      connect(device, null);
   }

   /**
    * Connects to device, or to hwAddress when device is null, and blocks until the link is usable,
    * otherwise throws ObuException with state.status still holding the failure code.
    */
   public void connect(BluetoothDevice device, String hwAddress) throws ObuException {

      // A repeated connect to the address of the open session returns at once; any other target
      // first tears the old session down.
      if (isGattOpen()) {
         if (null != gatt) {
            if ((null != device) && (0 == device.getAddress().compareToIgnoreCase(gatt.getBluetoothDeviceAddress()))) {
               return;
            } else if (null != hwAddress && !hwAddress.isEmpty()
                     && 0 == hwAddress.compareToIgnoreCase(gatt.getBluetoothDeviceAddress())) {
               return;
            } else {
               disconnect();
            }
         } else {
            disconnect();
         }
      }
      // Clears every flag and both queues so leftovers from an earlier session cannot satisfy the
      // waits below.
      mtu = 0;
      synchronized (state) {
         state.gattOpen = false;
         state.deviceConnected = false;
         state.serviceReady = false;
         state.awaitingAck = false;
         state.status = 0;
         state.receiveQueue.clear();
         state.packetQueue.clear();
      }
      gatt = null;
      gatt = new BleGatt(context);
      synchronized (state) {
         if (!gatt.initialize()) {
            throw new ObuException("创建蓝牙服务失败!");
         }
         gatt.setGattCallback(gattCallback);
         state.gattOpen = true;
      }
      // Status stays 20 unless a callback replaces it, so a timeout is reported with that code.
      synchronized (state) {
         state.status = 20;
      }
      if (null != device) {
         //连接
         if (!gatt.connectDevice(device)) {
            if (debug) Log.d(TAG, "连接到蓝牙设备失败!");
            disconnect();
            synchronized (state) {
               state.status = 23;
            }
            throw new ObuException("连接蓝牙设备失败");
         }
      } else if (null != hwAddress) {
         if (!gatt.connectAddress(hwAddress)) {
            if (debug) Log.d(TAG, "连接到蓝牙设备失败!");
            disconnect();
            synchronized (state) {
               state.status = 23;
            }
            throw new ObuException("连接蓝牙设备失败");
         }
      } else {
         throw new ObuException("没有指定设备!");
      }
      // onConnectionStateChange sets deviceConnected; this waits once up to connectTimeout, and
      // the flag is read again below, so a timeout and a failure notification both reach the same
      // check.
      synchronized (state) {
         if (!state.deviceConnected) {
            try {
               state.wait(connectTimeout);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }
      // Disconnecting can let the connection callback overwrite status, so the code read here is
      // saved and restored before throwing.
      if (!state.deviceConnected) {
         int err = state.status;
         if(debug) Log.d(TAG, "mLock.mDeviceConnected = false");
         disconnect();
         synchronized (state) {
            state.status = err;
         }
         throw new ObuException("连接蓝牙设备错误!");
      }
      // 等待服务发现
      synchronized (state) {
         if (!state.serviceReady) {
            try {
               state.wait(connectTimeout);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }
      // resolveCharacteristics sets serviceReady only when all three characteristics are found,
      // otherwise it leaves 29 or 30, which is what gets rethrown here.
      if (false == state.serviceReady || null == notifyCharacteristic) {
         if (debug) Log.d(TAG, "false == mLock.mObuConnected || null == mNotifyCharacteristic");
         int err = state.status;
         disconnect();
         synchronized (state) {
            state.status = err;
         }
         throw new ObuException("没有找到OBU属性!");
      }
      //设置OBU属性，准备读写数据
      gatt.setCharacteristicNotification(notifyCharacteristic, true);
      BluetoothGattDescriptor descriptor = null;
      // Indication is checked first, so a characteristic supporting both gets indications with the
      // cccdUuid descriptor.
      if ( (notifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
         descriptor = notifyCharacteristic.getDescriptor(UUID.fromString(BleUuids.cccdUuid));
         descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
      } else if ( (notifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
         descriptor = notifyCharacteristic.getDescriptor(UUID.fromString(BleUuids.cccdUuidAlt));
         descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      } else {
         disconnect();
         throw new ObuException("OBU属性不支持 Notify 或Indicate模式");
      }
      // onDescriptorWrite ignores calls while awaitingAck is clear, so the flag must be raised
      // before writeDescriptor.
      synchronized (state) {
         state.status = 20;
         state.awaitingAck = true;
      }
      gatt.writeDescriptor(descriptor);
      synchronized (state) {
         if (state.awaitingAck) {
            try {
               state.wait(connectTimeout);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }
      // onDescriptorWrite stores 0 on GATT_SUCCESS; a timeout leaves 20 and a failed write 28,
      // both ending in disconnect and an exception.
      if (0 == state.status) {
         return;
      }
      int err = state.status;
      disconnect();
      synchronized (state) {
         state.status = err;
      }
      throw new ObuException("设置蓝牙读回调失败!");

   }

   public int getMtu() {
      return mtu;
   }

   //发送数据
   public int send(Packet packet) {
      // Returns 0 on success or a negative code: -28 if framing or starting a write fails, -39 if
      // interrupted, otherwise the negated status left after the acknowledgement wait.
      final int chunkSize = PACKET_SIZE;
      byte[] chunk = new byte[PACKET_SIZE];
      byte[] data;
      byte[] payload = packet.payload;
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
         //数据包
         int packetSize = payload.length + 8;
         // Wraps within 16 bits and skips 0: from 0xFFFF the mask gives 0, which becomes 1.
         sequence = (sequence + 1) & 0xffff;
         if (0 == sequence) sequence = 1;
         int requestSequence = packet.sequence;
         int sq2 = sequence;

         // Header: 0xFE, 1, 16-bit length of header plus payload, 16-bit command, 16-bit sequence,
         // all big-endian; parseHeader checks the first two bytes and reads the length.
         chunk[0] = (byte) 0xFE;
         chunk[1] = (byte) 1;
         chunk[2] = (byte) ((packetSize >> 8) & 0xff);
         chunk[3] = (byte) (packetSize & 0xff);
         chunk[4] = (byte) ((packet.command >> 8) & 0xff);
         chunk[5] = (byte) (packet.command & 0xff);
         chunk[6] = (byte) ((sq2 >> 8) & 0xff);
         chunk[7] = (byte) (sq2 & 0xff);
         bos.write(chunk, 0, 8);
         bos.write(payload);
         // Zero padding to whole chunks leaves the length field unchanged: a 30-byte payload gives
         // packetSize 38, 38 % 20 = 18, so 2 zeros are added and 40 bytes go out as two chunks.
         if (0 != packetSize % chunkSize) {
            for (int i = (chunkSize - (packetSize % chunkSize)); i > 0; i--) {
               bos.write((byte) 0);
            }
         }
         data = bos.toByteArray();
      } catch (IOException ex) {
         if (debug) Log.d(TAG, ex.getMessage());
         return -28;
      }
      final int size = data.length;
      int offset = 0;
      // Each copy takes a full chunk, which stays in bounds because the padding made size a
      // multiple of chunkSize.
      while (offset < size) {
         chunk = new byte[chunkSize];
         System.arraycopy(data, offset, chunk, 0, chunkSize);
         offset += chunkSize;
         if (debug) Log.d(TAG, "BLE-TX " + HexUtil.bytesToHex(chunk));

         // The write and its wait run under the monitor; wait releases it so onCharacteristicWrite
         // can clear awaitingAck and set status.
         synchronized (state) {
            state.awaitingAck = true;
            state.status = 20;
            writeCharacteristic.setValue(chunk);
            if (!gatt.writeCharacteristic(writeCharacteristic)) {
               if (debug) Log.d(TAG, "写入数据失败!");
               return -28;
            }
            // Wakeups that leave awaitingAck set loop again until writeTimeout has passed since
            // the write; status is then still 20 and the method returns -20.
            long writeStart = System.currentTimeMillis();
            while (state.awaitingAck) {
               try {
                  state.wait(writeTimeout);
               } catch (InterruptedException e) {
                  e.printStackTrace();
                  state.awaitingAck = false;
                  return -39;
               } catch (Exception ex) {
                  if (debug) ex.printStackTrace();
               }
               if (state.awaitingAck && System.currentTimeMillis() - writeStart >= writeTimeout) {
                  state.awaitingAck = false;
                  break;
               }
            }
            // cancelTransfer leaves 36 and a failed write 28, giving -36 and -28.
            if (0 != state.status) {
               return -state.status;
            }
         }
      }
      return 0;
   }

   /**
    * Waits once up to timeout for an assembled frame, returns null if none arrived, then reads
    * command and sequence big-endian from bytes 4 to 7.
    */
   public Packet receivePacket(long timeout) {
      byte[] bytes;
      synchronized (state) {
         if (state.packetQueue.size() < 1) {
            try {
               state.wait(timeout);
            } catch (InterruptedException ignored) {
            }
         }
         if( state.packetQueue.size() < 1 ) return null;
         bytes = state.packetQueue.poll();
      }
      Packet p = new Packet();
      int size = bytes.length;
      p.command = ((bytes[4] & 0x0ff) << 8) | (bytes[5] & 0x0ff);
      p.sequence = ((bytes[6] & 0x0ff) << 8) | (bytes[7] & 0x0ff);
      // Zero padding carried by the last fragment stays at the end of the payload.
      size -= 8;
      p.payload = new byte[size];
      System.arraycopy( bytes, 8, p.payload, 0, size );
      return p;
   }

   //将接收到的ble数据进行组词
   public int assembleReceived() {
      synchronized (state) {
         Queue<byte[]> q = state.receiveQueue;
         int total = 0;
         for (byte[] queued : q) {
            if (null != queued) total += queued.length;
         }
         ByteBuffer bb = ByteBuffer.allocate(total);
         while (q.size() > 0) {
            byte[] bs = q.poll();
            if (null != bs) bb.put(bs);
         }
         bb.flip();
         byte[] bytes = new byte[bb.limit()];
         bb.get(bytes);
         // notify wakes a thread blocked in receivePacket.
         state.expectedPackets = 1;
         state.packetQueue.add(bytes);
         state.notify();
      }
      return 0;
   }
   //接收数据
   public int parseHeader() {
      byte[] bytes;

      //先判断头部
      if (state.receiveQueue.size() < 1) {
         return 0;
      }
      bytes = state.receiveQueue.peek();
      if ( (bytes.length >= 8) &&
            ((bytes[0] & 0x0ff) == 0xFE) &&
            (bytes[1] == 1)
         ) {

         int len = ((bytes[2] & 0x0ff) << 8) | (bytes[3] & 0x0ff);

         // Ceiling division by 20: length 38 gives (37 / 20) + 1 = 2, length 40 gives 2, length 41
         // gives 3.
         synchronized (state) {
            //分包，ble最大20字节
            state.expectedPackets = ((len - 1) / PACKET_SIZE) + 1;
         }

         return 1;
      } else {
         // With the queue empty, the size check in onCharacteristicChanged (0 >= 1) fails, so
         // nothing is assembled from the dropped fragment.
         synchronized (state) {
            state.receiveQueue.clear();
            state.expectedPackets = 1;
         }
      }

      return 0;
   }
   //断开
   public void disconnect() throws ObuException {
      if (null != gatt) {
         try {
            gatt.disconnect();
         } catch (Exception ex) {
            if (debug) Log.d(TAG, "disconnect() error");
            ex.printStackTrace();
         }
         //断开连接
         if (state.deviceConnected) {
            // Notifications that leave deviceConnected set loop again until writeTimeout has
            // elapsed overall.
            synchronized (state) {
               long t = System.currentTimeMillis();
               while (state.deviceConnected) {
                  try {
                     state.wait(writeTimeout);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
                  long now = System.currentTimeMillis();
                  if ((now - t) > writeTimeout) {
                     break;
                  }
               }
            }
            if (state.deviceConnected) {
               throw new ObuException("断开设备失败!");
            }
         }

         //断开到本地服务连接
         gatt.close();
         synchronized (state) {
            state.deviceConnected = false;
            state.serviceReady = false;
         }
      } else {
         if (debug) Log.d(TAG, "没有本地服务...");
      }
      if (state.gattOpen) {
         if (null != gatt) gatt.close();
         state.gattOpen = false;
      }
   }

   /**
    * Wakes all waiters with status 36 and awaitingAck clear, so a blocked send returns -36 and a
    * connect waiting on the descriptor write throws with 36.
    */
   public void cancelTransfer() {
      synchronized (state) {
         state.awaitingAck = false;
         state.status = 36;
         state.notifyAll();
      }
      if (debug) Log.d(TAG, "中断OBU上的读写操作!");
   }


   public void close() throws ObuException {
      disconnect();
   }

   /**
    * Runs on the Bluetooth callback thread; each handler that changes state does it under the
    * monitor and notifies, which is how the blocking calls learn their outcome.
    */
   public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
      @Override
      public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
         Log.d(TAG, "onConnectionStateChange");
         mtu = status;
         if (BluetoothGatt.GATT_SUCCESS == status) {
            if (BluetoothProfile.STATE_CONNECTED == newState) {
               synchronized (state) {
                  state.deviceConnected = true;
                  state.status = 20;
               }
               // If discovery cannot start, status 25 is set and serviceReady stays false, so
               // connect fails with 25 once its service wait ends.
               if (!BleClient.this.gatt.discoverServices()) {
                  synchronized (state) {
                     state.status = 25;
                     state.notify();
                  }
               }
            } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
               // A disconnect closes the session and sets 24; this is the notification disconnect
               // waits for.
               if (null != BleClient.this.gatt) {
                  BleClient.this.gatt.disconnect();
                  BleClient.this.gatt.close();
               }
               synchronized (state) {
                  state.deviceConnected = false;
                  state.serviceReady = false;
                  state.status = 24;
                  state.notify();
               }
            }
         } else {
            if (null != BleClient.this.gatt) {
               BleClient.this.gatt.disconnect();
               BleClient.this.gatt.close();
               Thread.yield();
            }
            synchronized (state) {
               state.deviceConnected = false;
               state.serviceReady = false;
               state.status = 24;
               state.notify();
            }
         }
      }

      @Override
      public void onServicesDiscovered(BluetoothGatt gatt, int status) {
         if (debug) Log.d(TAG, "onServicesDiscovered");
         if (BluetoothGatt.GATT_SUCCESS == status) {
            resolveCharacteristics(BleClient.this.gatt.getServices());
         } else {
            if (debug) Log.w(TAG, "onServicesDiscovered received: " + status);
            // A failure is recorded only while awaitingAck is set; otherwise nothing is signalled
            // and connect finds out when its service wait times out.
            synchronized (state) {
               if (state.awaitingAck) {
                  state.status = 26;
                  state.awaitingAck = false;
                  state.notifyAll();
               }
            }
         }
      }

      @Override
      public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
         Log.d(TAG, "onCharacteristicRead");
      }

      @Override
      public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
         // Ends the acknowledgement wait in send: 0 on success, 28 otherwise.
         synchronized (state) {
            state.awaitingAck = false;
            state.status = (BluetoothGatt.GATT_SUCCESS == status) ? 0 : 28;
            state.notifyAll();
         }
      }

      @Override
      public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
         byte[] bytes = characteristic.getValue();
         if (debug) Log.d(TAG, "BLE-RX " + HexUtil.bytesToHex(bytes));

         // The first fragment of a frame goes through parseHeader, and once the queue holds
         // expectedPackets fragments they are assembled; for length 38 the second notification
         // triggers assembly.
         synchronized (state) {
            state.receiveQueue.add(bytes);
            if (state.receiveQueue.size() == 1)
               parseHeader();
            if (state.receiveQueue.size() >= state.expectedPackets)
               assembleReceived();
         }
      }

      @Override
      public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
         synchronized (state) {
            if (state.awaitingAck) {
               state.status = (BluetoothGatt.GATT_SUCCESS == status) ? 0 : 28;
               state.awaitingAck = false;
               state.notifyAll();
            }
         }
      }

      @Override
      public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      }

      @Override
      public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
         if (debug) Log.d(TAG, "onReliableWriteCompleted =" + status);
      }

      @Override
      public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
         if (debug) Log.d(TAG, "onReadRemoteRssi =" + status);
      }

      @Override
      public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
         if (debug) Log.d(TAG, "onMtuChanged =" + status);
      }
   };

   //查找OBU属性，获取操作
   public boolean resolveCharacteristics(List<BluetoothGattService> gattServices) {
      // Only the serviceFee7Uuid service is searched; the three characteristics are matched by
      // UUID, and once all three are counted the service is marked ready and true returned at
      // once.
      if (null == gattServices) return false;

      int foundCharacteristics = 0;

      for (BluetoothGattService gattService : gattServices) {
         if (gattService.getUuid().equals(BleUuids.serviceFee7Uuid)) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
               if (gattCharacteristic.getUuid().equals(BleUuids.serviceFec7Uuid)) {
                  writeCharacteristic = gattCharacteristic;
                  foundCharacteristics++;
               }
               if (gattCharacteristic.getUuid().equals(BleUuids.charFec8Uuid)) {
                  notifyCharacteristic = gattCharacteristic;
                  foundCharacteristics++;
               }
               if (gattCharacteristic.getUuid().equals(BleUuids.charFec9Uuid)) {
                  serviceCharacteristic = gattCharacteristic;
                  foundCharacteristics++;
               }

               if (3 == foundCharacteristics) {
                  synchronized (state) {
                     state.serviceReady = true;
                     state.status = 0;
                     state.notify();
                     return true;
                  }
               }
            }
            // Matching service found but a characteristic missing: status 29.
            synchronized (state) {
               state.status = 29;
               state.notify();
               return false;
            }
         }
      }
      // No matching service: status 30; every path notifies, so connect need not wait out its full
      // timeout.
      synchronized (state) {
         state.status = 30;
         state.notify();
         return false;
      }
   }
}
