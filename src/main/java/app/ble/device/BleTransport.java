/*
 * Moves request and reply messages over a BLE GATT link by splitting them into small checksummed
 * frames and reassembling the frames that come back. A command enters through sendCommand, which
 * holds the busy flag while transceive sends with sendData and sendPacket, then reads with
 * receivePacket and receiveFrame, resending once when the reply times out. Incoming bytes are
 * pushed into the shared ring buffer through writeBuffer and drained by receiveFrame, while
 * notifyWriteDone tells sendPacket that the previous characteristic write finished. All state is
 * static and shared; setGatt installs the connection and resets the buffer and busy flag. Outcomes
 * are reported both as negative return codes and through BleApi.result.setResult.
 */
package app.ble.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class BleTransport {
    /**
     * Filled through writeBuffer and consumed by receiveFrame; sendData clears it before each send
     * so stale bytes are not parsed as the reply.
     */
    public static RingBuffer buffer = new RingBuffer();
    public static BluetoothGatt gatt;

    /**
     * Largest request or reassembled reply in bytes; reply buffers are allocated at this size and
     * transceive accepts at most 260 request bytes.
     */
    public static int maxFrameSize = 261;
    /**
     * Used as the size of receiveFrame's scratch buffer: 4 header bytes + chunkSize (15) payload +
     * 1 checksum = 20.
     */
    public static int deviceAddress = 20;
    /**
     * Payload bytes per frame; each frame adds 5 bytes: 0x33, sequence, block byte, length and
     * checksum.
     */
    public static int chunkSize = 15;

    public static int maxRetries = 30;

    /**
     * Block byte of the first frame of the latest reply, 0xFF until one arrives; transceive
     * reports it with its success result.
     */
    public static byte lastHeader;
    public static int timeoutMs = 5000;
    /**
     * Bumped by sendData and kept in 0..15; every reply frame must carry the same value in byte 1.
     */
    public static int sequence;
    /**
     * Set by notifyWriteDone and consumed by sendPacket to pace characteristic writes.
     */
    public static boolean writeDone;
    public static boolean busy;


    /**
     * Drops bytes and a stale busy flag left over from the previous connection.
     */
    public static void setGatt(BluetoothGatt g) {
        gatt = g;
        clearBuffer();
        busy = false;
    }

    public static void clearBuffer() {
        buffer.reset();
    }

    public static int availableBytes() {
        return buffer.available();
    }

    /**
     * Sends the one-byte command 0xA1 and expects the reply to echo 0xA1 followed by a 0x00 status
     * byte; the id is the 26 bytes after those two, rendered as hex. A zero or negative length, or
     * a mismatched echo or status, gives null.
     */
    public static String readDeviceId() {
        byte[] response = new byte[maxFrameSize];
        byte[] command = new byte[1];
        command[0] = (byte) 0xA1;

        int length = sendCommand(command, 1, response);
        if (length <= 0) {
            return null;
        }
        if (response[0] != (byte) 0xA1 || response[1] != 0x00) {
            return null;
        }

        return DebugUtil.bytesToHex(response, 2, 26);
    }

    /**
     * Appends received bytes for receiveFrame to parse; always returns 0.
     */
    public static int writeBuffer(byte[] data, int offset, int length) {
        buffer.write(data, offset, length);
        return 0;
    }

    public static int readBuffer(byte[] buf, int offset, int length) {
        return buffer.read(buf, offset, length);
    }

    public static void notifyWriteDone() {
        writeDone = true;
    }

    /**
     * Reassembles one reply. The first frame has bit 0x80 set in its block byte, and the low 7
     * bits count the frames still to come, ending at 0. For example, a 40-byte reply arrives as
     * blocks 0x82 (15 bytes), 0x01 (15) and 0x00 (10) and returns 40. Returns -2 on timeout or a
     * bad start byte, -3 on format, sequence, size or gap errors, and -4 on a checksum error.
     * outBuf must hold maxFrameSize bytes.
     */
    public static int receiveFrame(byte expectedSeq, byte[] outBuf) {
        byte[] tempBuf = new byte[deviceAddress];
        int timeout = timeoutMs;
        long start = System.currentTimeMillis();
        lastHeader = (byte) 0xFF;

        boolean firstReceived = false;
        int blockIndex = 0;
        // 0: append payload, 1: repeated block, 2: block missing
        int blockState = 0;
        int total = 0;

        while (true) {
            // The first wait uses timeoutMs; later waits use the shorter per-frame timeout set
            // after each frame.
            if (availableBytes() < 4) {
                DebugUtil.sleepMillis(10);
                if (System.currentTimeMillis() - start > timeout) {
                    BleApi.result.setResult(65538, 0);
                    return -2;
                }
                continue;
            }

            // The header must start with 0x33; a wrong start byte returns -2 without setting a
            // result, the same value as a timeout, so receivePacket stops instead of retrying.
            if (readBuffer(tempBuf, 0, 4) != 4) {
                BleApi.result.setResult(65548, 0);
                return -3;
            }

            // check packet header structure
            if (tempBuf[0] != 0x33) return -2;
            if ((tempBuf[1] & 0x7F) != expectedSeq) {
                BleApi.result.setResult(65548, 0);
                return -3;
            }

            int blockNumber = 0x7F & tempBuf[2];
            // The length check below keeps the bytes + 5 read within the 20-byte tempBuf.
            int bytes = tempBuf[3] & 0xFF;

            // check length
            if (bytes > chunkSize) {
                BleApi.result.setResult(65548, 0);
                return -3;
            }

            // read payload and checksum
            while (availableBytes() < bytes) {
                DebugUtil.sleepMillis(10);
                if (System.currentTimeMillis() - start > timeout) {
                    BleApi.result.setResult(65538, 0);
                    return -2;
                }
            }
            // Payload and the trailing checksum byte are read together.
            if (readBuffer(tempBuf, 4, bytes + 1) != bytes + 1) {
                BleApi.result.setResult(65548, 0);
                return -3;
            }

            DebugUtil.writeBleLog("recv frame:" + DebugUtil.bytesToHex(tempBuf, 0, bytes + 5));

            // verify checksum
            byte checksum = (byte) DebugUtil.checksumComplement(tempBuf, 4 + bytes);
            // The expected byte comes from checksumComplement over the first 4 + bytes bytes, the
            // same span sendData checksums when it builds a frame.
            if (tempBuf[4 + bytes] != checksum) {
                BleApi.result.setResult(65549, 0);
                DebugUtil.writeBleLog("receive frame checksum err:(" + checksum + ","  + tempBuf[bytes + 4] +")");
                return -4;
            }
            // check seq no
            sequenceCheck:
            {
                // A first frame restarts reassembly even in mid-message and discards any partial
                // total.
                if ((tempBuf[2] & 0x80) == 0x80) {
                    blockIndex = tempBuf[2] & 0x7F;
                    lastHeader = tempBuf[2];
                    blockState = 0;
                    total = 0;
                    firstReceived = true;
                } else {
                    // Continuation frames seen before any first frame are skipped without copying,
                    // and the wait is rearmed for 2 s; if the skipped frame is block 0, the call
                    // ends with -3 below.
                    if (!firstReceived) {
                        DebugUtil.writeBleLog("lost frist frame");
                        timeout = 2000;
                        start = System.currentTimeMillis();
                        break sequenceCheck;
                    }
                    // Block numbers count down, so the expected frame has blockIndex ==
                    // blockNumber + 1; equal means a resent duplicate, which is ignored, and
                    // anything else is a gap. For example, 0x82 followed by 0x00 skips block 1 and
                    // yields -3.
                    if (blockIndex != 0) {
                        if (blockIndex == blockNumber) {
                            blockState = 1;
                        } else if (blockIndex == blockNumber + 1) {
                            blockState = 0;
                        } else {
                            blockState = 2;
                        }
                    }
                    blockIndex = blockNumber;
                }

                if (blockState == 0) {
                    total += bytes;
                    // Checked before copying so the maxFrameSize-long outBuf is not overrun.
                    if (total > maxFrameSize) {
                        BleApi.result.setResult(65548, 0);
                        return -3;
                    }
                    System.arraycopy(tempBuf, 4, outBuf, total - bytes, bytes);
                } else if (blockState == 2) {
                    BleApi.result.setResult(65548, 0);
                    DebugUtil.writeBleLog("lost packet!");
                    return -3;
                }
                // After a frame is handled, the next one must arrive within 1 s.
                timeout = 1000;
                start = System.currentTimeMillis();
            }

            // Block 0 ends the reply; a duplicate block 0 also returns the total gathered so far.
            if (blockNumber == 0) {
                if (!firstReceived) {
                    BleApi.result.setResult(65548, 0);
                    return -3;
                }
                DebugUtil.writeBleLog("recv frame:" + DebugUtil.bytesToHex(outBuf, 0, total));
                return total;
            }
        }
    }

    /**
     * Retries receiveFrame after -3 or -4, which have already consumed the bad frame's bytes,
     * until timeoutMs has elapsed; a -2 is returned at once so that transceive can resend.
     */
    public static int receivePacket(byte[] buf) {
        int timeout = timeoutMs;
        long start = System.currentTimeMillis();

        while (true) {
            int result = receiveFrame((byte) sequence, buf);
            if (result >= 0) return result;
            if (result == -2) {
                DebugUtil.writeBleLog("recvFrame: timeout");
                return result;
            }
            if (System.currentTimeMillis() - start > timeout) {
                BleApi.result.setResult(65538, 0);
                return -2;
            }
        }
    }

    public static int transceive(byte[] request, int requestLen, byte[] response) {
        // A requestLen of maxFrameSize or more is rejected, so requests are at most 260 bytes.
        if (request.length < requestLen || requestLen >= maxFrameSize) {
            BleApi.result.setResult(65540, 0);
            return -1;
        }

        byte[] replyBuf = new byte[maxFrameSize];
        int replyLen = 0;
        // At most two attempts, and only a -2 triggers a resend; each resend goes out under a new
        // sequence number because sendData increments it.
        for (int i = 0; i < 2; i++) {
            if (!sendData(request, requestLen)) {
                return -1;
            }
            replyLen = receivePacket(replyBuf);
            if (replyLen != -2) {
                break;
            }
            DebugUtil.writeBleLog("resend command");
        }

        // Zero and negative results pass through without the success result.
        if (replyLen <= 0) return replyLen;
        if (response.length < replyLen) {
            BleApi.result.setResult(65540, 0);
            return -1;
        }

        System.arraycopy(replyBuf, 0, response, 0, replyLen);
        // Success is reported with the first frame's block byte; for example, 0x82 becomes 130 for
        // a three-frame reply.
        BleApi.result.setResult(65544, lastHeader & 0xFF);
        return replyLen;
    }

    public static boolean sendData(byte[] data, int length) {
        // Unread bytes are dropped so that the reply to this request is parsed from an empty
        // buffer.
        clearBuffer();
        if (length > maxFrameSize) {
            BleApi.result.setResult(65540, 0);
            return false;
        }

        // The frame count is length divided by chunkSize, rounded up, and an empty request is
        // still sent as one frame: 40 bytes give 2 + 1 = 3 frames, 30 give 2, 0 gives 1.
        int count = length == 0 ? 1 : length / chunkSize;
        if (length % chunkSize != 0) {
            count++;
        }

        // Wraps from 15 to 0.
        if (++sequence > 0x0f) sequence = 0;

        int offset = 0;
        int n = 1;
        int chunk = 0;
        do {
            if (n < count) {
                chunk = chunkSize;
            } else {
                // The last frame carries the remainder, or a full chunk when length divides evenly
                // (30 bytes: 15 + 15); for length 0 it stays 0 and the frame has no payload.
                chunk = length % chunkSize;
                if (chunk == 0 && length > 0) {
                    chunk = chunkSize;
                }
            }

            byte[] buf = new byte[(int) (chunk + 5)];
            buf[0] = 0x33;
            buf[1] = (byte) sequence;
            // The 0x80 flag marks the first frame; the low 7 bits give the frames remaining after
            // this one, so the last frame always carries 0.
            if (n == 1) {
                buf[2] = (byte) (0x80 | (count - n) & 0x7F);
            } else {
                buf[2] = (byte) ((count - n) & 0x7F);
            }
            buf[3] = (byte) chunk;

            if (chunk > 0) {
                System.arraycopy(data, offset, buf, 4, chunk);
            }
            offset += chunk;
            // A checksum over the 4 header bytes and the payload fills the final slot, matching
            // the check in receiveFrame.
            buf[chunk + 4] = (byte) DebugUtil.checksumComplement(buf, chunk + 4);

            if (!sendPacket(buf)) {
                return false;
            }
        } while (++n <= count);

        return true;
    }

    public static boolean sendPacket(byte[] data) {
        if (data == null) {
            return false;
        } else if (gatt == null) {
            BleApi.result.setResult(65542, 0);
            DebugUtil.writeBleLog("Ble Disconnected");
            return false;
        }

        // Waits about 300 ms for notifyWriteDone from the previous write, then goes ahead
        // regardless; the flag is cleared so the next call waits for this write. writeDone starts
        // false, so a first write with no earlier notifyWriteDone waits the full span.
        int waitCount = 0;
        while (!writeDone) {
            DebugUtil.sleepMillis(1);
            if (waitCount++ > 300) {
                break; // max wait 300ms
            }
        }
        writeDone = false;

        UUID serviceUuid = UUID.fromString("");
        UUID charUuid = UUID.fromString("");
        BluetoothGattService service = gatt.getService(serviceUuid);

        // A missing service or characteristic returns false without setting a result, unlike the
        // disconnected case.
        if (service == null) {
            return false;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(charUuid);
        if (characteristic == null) {
            return false;
        }

        characteristic.setValue(data);
        DebugUtil.writeBleLog("send:" + DebugUtil.bytesToHex(data, 0, data.length));
        // Returns whether the GATT write was started; completion is signalled separately through
        // notifyWriteDone.
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * Serialises commands through busy: a caller polls every 100 ms and gives up with -10 after
     * six waits, about 600 ms, if the flag stays set.
     */
    public static int sendCommand(byte[] request, int requestLen, byte[] response) {
        int waitCount = 0;
        while (busy) {
            if (waitCount++ > 5) {
                BleApi.result.setResult(65551, 0);
                DebugUtil.writeBleLog("doCommand:busy, wait 500ms");
                return -10;
            }
            DebugUtil.sleepMillis(100);
        }

        busy = true;
        int result = transceive(request, requestLen, response);
        busy = false;
        return result;
    }
}
