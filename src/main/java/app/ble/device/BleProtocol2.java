/*
 * Runs a framed request/response exchange with a BLE device through one GATT characteristic, with
 * all state held in static fields. The command helpers build a message of an opcode byte, a length
 * and a body, and pass it to doCommand. doCommand makes other callers wait through the busy flag
 * and calls sendAndReceive. sendAndReceive cuts the message into 0x33-headed, XOR-checked frames
 * with sendFrames and writes them in 20-byte chunks with writeToCharacteristic. Incoming bytes are
 * pushed into the shared RingBuffer by sendBuffered, and receiveFrame reads them back through
 * transfer, checks each frame and reassembles the reply. setGatt has to run first so frame sizes
 * and the connection handle are in place, and setWriteReady releases the wait before each further
 * chunk.
 */
package app.ble.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

// BleProtocol2 - BLE transport, framing, and request/response
public class BleProtocol2 {

    /**
     * Longest whole frame accepted: parseResponse rejects frames of this length or more, and
     * receiveFrame sizes its scratch buffer with it, so a received frame can carry at most mtuSize
     * - 5 payload bytes (15 at the default of 20).
     */
    public static int mtuSize = 20;
    /**
     * Payload bytes per outgoing frame; adding the 4 header bytes and 1 checksum gives 19 bytes at
     * the default and 100 bytes in mode 3, which writeToCharacteristic then sends as five 20-byte
     * writes.
     */
    public static int payloadSize = 14;
    /**
     * Upper bound on a whole message in either direction, and the size of every reply buffer; at
     * 14 bytes per frame a 1140-byte message needs 82 frames, which still fits the 7-bit
     * frames-left counter (at most 127).
     */
    public static int maxFrameSize = 1140;

    /**
     * Null means no connection; writeToCharacteristic reports 65542 and fails when it is null.
     */
    public static BluetoothGatt gatt;
    /**
     * Cleared before each chunk is written and set again by setWriteReady, which lets the next
     * chunk go.
     */
    public static boolean writeReady = true;
    /**
     * Bytes flow in through sendBuffered and out through transfer; it is cleared by setGatt and at
     * the start of every sendFrames, so unread bytes from an earlier reply are dropped before a
     * new request.
     */
    public static RingBuffer transport = new RingBuffer();
    /**
     * Message number in the range 0..15, written into header byte 1 of every outgoing frame and
     * used by receiveWithRetry as the expected number of the reply.
     */
    public static int sequenceNo = 0;
    /**
     * Wait for the first reply frame and the overall retry window in receiveWithRetry; it starts
     * at 5000 until setTimeout replaces it.
     */
    public static int timeoutMs = 5000;
    /**
     * Reset to -1 at the start of each receiveFrame and set from the finished reply, then reported
     * with result code 65544.
     */
    public static byte lastSn = 0;
    /**
     * Set for the length of one doCommand exchange so that other doCommand callers wait or give
     * up.
     */
    public static boolean busy = false;
    public static String deviceName = "";

    /**
     * Checks a complete frame and then writes it: length 1..mtuSize-1, marker 0x33 first, byte 3
     * equal to length minus 5, and a last byte equal to the XOR of bytes 1..len-2. A 7-byte frame
     * must therefore carry 2 in byte 3. It returns -1 for a bad size, -4 for a bad marker and -3
     * for a bad checksum, then takes the message number from the low nibble of byte 1.
     */
    public static int parseResponse(byte[] frame) {
        byte[] buf = new byte[maxFrameSize];
        int len = frame.length;
        if (len >= mtuSize || len == 0)
            return -1;
        if (frame[0] != 0x33)
            return -4;
        if (frame[3] != (byte) (len - 5))
            return -1;
        if (frame[len - 1] != computeXor(frame, len - 1))
            return -3; // checksum mismatch
        sequenceNo = frame[1] & 0x0F; // low nibble

        writeToCharacteristic(frame);
        // A frames-left count of 0 marks the last frame, so only then is a reply awaited; its
        // bytes land in a local buffer and only success or timeout (-2) comes back.
        if (frame[2] == 0) {
            len = receiveWithRetry(buf);
            if (len <= 0) {
                return -2; // timeout
            }
            return 0; // success
        }
        return 0; // success
    }

    /**
     * Appends the XOR of data[1..len-1] as one trailing byte and writes the bytes as they are,
     * without a 0x33 header. For len 3 and data {a,b,c} the frame is {a,b,c,b^c}. With len capped
     * at 18, the frame stays within 19 bytes.
     */
    public static boolean sendChecksummed(byte[] data, int len) {
        if (len > 18) {
            return false;
        }
        byte[] frame = new byte[len + 1];
        System.arraycopy(data, 0, frame, 0, len);
        frame[len] = computeXor(data, len);

        if (!writeToCharacteristic(frame))
            return false;

        // The reply buffer is 20 bytes, and receiveFrame fails with -3 once the reassembled reply
        // would pass out.length.
        byte[] respBuf = new byte[20];
        int respLen = receiveWithRetry(respBuf);
        if (respLen <= 0) {
            return false;
        }
        // Masking reports the byte as unsigned, so -1 becomes 255.
        BleApi.result.setResult(65544, lastSn & 0xFF);
        return true;
    }

    /**
     * Calls receiveFrame again and again with the message number captured at entry. It returns at
     * once on data (>0) or on a timeout (-2). Other failures such as -3 are retried until
     * timeoutMs has passed since entry, and then it reports 65538 and returns -2. Each
     * receiveFrame call can itself wait up to timeoutMs, so the total wait can exceed the window.
     */
    public static int receiveWithRetry(byte[] out) {
        int retries = timeoutMs;
        byte expectedSeq = (byte) sequenceNo;
        // Holds the start time; the check below compares the time elapsed since then with retries.
        long deadline = System.currentTimeMillis();

        while (true) {
            int result = receiveFrame(expectedSeq, out);
            if (result > 0)
                return result;
            if (result == -2)
                return result;
            if ((System.currentTimeMillis() - deadline) > (long) retries)
                break;
        }

        BleApi.result.setResult(65538, 0);
        return -2;
    }

    /**
     * Sends the single byte -88 (0xA8) and accepts the reply only when byte 0 is -72 (0xB8) and
     * byte 1 is 0. Like most helpers here, the reply opcode is the request opcode plus 0x10, and
     * the whole 1140-byte buffer is returned, zero past the reply length.
     */
    public static byte[] queryStatus() {
        byte[] cmdBuf = new byte[1];
        byte[] responseData = new byte[maxFrameSize];
        cmdBuf[0] = -88;
        if (doCommand(cmdBuf, 1, responseData) <= 0)
            return null;
        if (responseData[0] != -72)
            return null;
        if (responseData[1] != 0)
            return null;
        return responseData;
    }

    /**
     * Chooses frame sizing from BleApi.mode, stores the handle, empties the receive buffer and
     * clears busy, so a new connection starts with no stale bytes and no pending exchange.
     */
    public static void setGatt(BluetoothGatt g) {

        if (BleApi.mode == 3) {
            // mode 3: larger frames
            mtuSize = 100;
            payloadSize = 95;
        } else {
            mtuSize = 20;
            payloadSize = 14;
        }
        gatt = g;
        resetTransport();
        busy = false;
    }

    public static void setDeviceName(String name) {
        // A null name is stored as an empty string, so this setter never leaves deviceName null.
        if (name == null) {
            deviceName = "";
        } else {
            deviceName = name;
        }
    }

    /**
     * Picks the service and characteristic by BleApi.mode and sends data in 20-byte chunks, each
     * after waiting for writeReady. A 19-byte frame takes one write and a 100-byte frame takes
     * five. It returns true once every chunk has been handed to writeCharacteristic. A null data
     * array gives false, and a null gatt reports 65542, logs the disconnect and gives false.
     */
    public static boolean writeToCharacteristic(byte[] data) {

        if (data == null)
            return false;
        if (gatt == null) {
            BleApi.result.setResult(65542, 0);
            DebugUtil.writeBleLog("Ble Disconnected");
            return false;
        }

        System.out.println("data.len=" + data.length);
        UUID serviceUuid, charUuid;
        if (BleApi.mode == 3) {
            serviceUuid = UUID.fromString("");
            charUuid = UUID.fromString("");
        } else {
            serviceUuid = UUID.fromString("");
            charUuid = UUID.fromString("");
        }
        BluetoothGattService gattService = gatt.getService(serviceUuid);
        BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(charUuid);
        int totalLen = data.length;
        int offset = 0;
        while (true) {
            // Wait for BLE stack to signal we can write again
            for (int i = 0; !writeReady; i++) {
                DebugUtil.sleepMillis(5);
                // The wait is bounded: after 32 sleeps of 5 ms (about 160 ms) the chunk goes out
                // even if writeReady is still false.
                if (i > 30)
                    break;
            }

            // Cleared before the write so that the next pass waits until setWriteReady is called
            // again.
            writeReady = false;
            // The chunk size is fixed at 20 whatever mtuSize is.
            int chunkLen = (totalLen > 20) ? 20 : totalLen;
            byte[] chunk = new byte[chunkLen];
            System.arraycopy(data, offset, chunk, 0, chunkLen);

            gattChar.setValue(chunk);
            gatt.writeCharacteristic(gattChar);

            DebugUtil.writeBleLog("send:" + DebugUtil.bytesToHex(chunk, 0, chunkLen));

            totalLen -= chunkLen;
            offset += chunkLen;

            if (totalLen <= 0)
                break;
        }

        return true;
    }

    public static void setWriteReady() {
        writeReady = true;
    }

    /**
     * Returns true only when doCommand reports a positive reply length.
     */
    public static boolean checkConnection() {
        byte[] txFrame = new byte[0];
        byte[] rxFrame = new byte[maxFrameSize];
        int rc = doCommand(txFrame, 3, rxFrame);
        return (rc > 0);
    }

    /**
     * Splits a message into frames [0x33][message number][frames left][payload
     * length][payload][XOR]. For len 30 at payloadSize 14 there are 3 frames with payloads of 14,
     * 14 and 2 bytes, frame lengths 19, 19 and 7, and byte 2 values 0x82, 0x01 and 0x00. The count
     * runs down to 0, which receiveFrame takes as the last frame.
     */
    public static boolean sendFrames(byte[] data, int len) {
        resetTransport();
        // An empty message or one longer than maxFrameSize reports 65540 without writing anything.
        if (len == 0 || len > maxFrameSize) {
            BleApi.result.setResult(65540, 0);
            return false;
        }
        int totalFrames = len / payloadSize;
        if (len % payloadSize != 0)
            totalFrames++;
        // Each message gets the next number, wrapping from 15 to 0.
        sequenceNo++;
        if (sequenceNo > 15)
            sequenceNo = 0;
        int frameIdx = 1;
        int srcOff = 0; // offset into input data
        int remaining = len; // bytes left to send
        do {
            // Calculate chunk size for this frame
            int chunkSize = (remaining > payloadSize) ? payloadSize : remaining;

            int frameLen = 5 + chunkSize; // 4 header + payload + 1 checksum
            byte[] frame = new byte[frameLen];
            // --- Header [0x33][seq][frames left][payload length] ---
            frame[0] = (byte) 0x33;
            frame[1] = (byte) sequenceNo;
            // frames left after this one; bit7 set on the first frame
            if (frameIdx == 1) {
                // Bit 7 tells the receiver to start a new message; at the largest size (82 frames)
                // the first byte 2 is 81 | 0x80 = 0xD1.
                frame[2] = (byte) ((totalFrames - frameIdx) & 0x7f | 0x80);
            } else {
                frame[2] = (byte) ((totalFrames - frameIdx) & 0x7f);
            }
            frame[3] = (byte) (chunkSize & 0xFF);
            System.arraycopy(data, srcOff, frame, 4, chunkSize);
            srcOff += chunkSize;
            remaining -= chunkSize;
            // --- XOR checksum over header (from byte 1) and payload ---
            int checksumLen = 4 + chunkSize;
            // computeXor skips byte 0, so the 0x33 marker is left out, and the result goes in the
            // last byte at index 4 + chunkSize.
            frame[checksumLen] = computeXor(frame, checksumLen);
            DebugUtil.writeBleLog("send frame:" + DebugUtil.bytesToHex(frame, 0, frameLen));
            // Sending stops at the first failed write, and frames already written stay sent.
            if (!writeToCharacteristic(frame)) {
                return false;
            }
            frameIdx++;
        } while (remaining > 0);

        return true;
    }

    /**
     * Pulls bytes from the transport, resyncs on a 0x33 marker, reads header, payload and
     * checksum, and appends each frame's payload to out until a frame with frames-left 0 arrives,
     * then returns the total length. It returns -2 when no frame arrives within timeoutMs, or
     * within 1000 ms once a frame has been taken, and -3 on short reads, oversized frames,
     * overflow, lost frames or a message-number mismatch.
     */
    public static int receiveFrame(byte expectedSeq, byte[] out) {
        byte[] rx = new byte[mtuSize];
        int timeout = timeoutMs;
        long startTime = System.currentTimeMillis();

        lastSn = -1;
        int outWp = 0; // output write pointer
        byte prevSeq = 0; // previous frame counter (for dedup)
        int seqState = 0; // 0=expected, 1=duplicate, 2=gap
        int firstFrameFound = 0; // 1 after the first frame of a message

        while (true) {
            // One byte at a time, so any byte other than 0x33 is dropped and reading resumes at
            // the next marker.
            int nRead = transfer(rx, 0, 1);

            if (nRead > 0) {
                if (rx[0] != 0x33) {
                    // Not a valid header start — skip byte, keep reading
                } else {

                    while (getBufferedCount() < 4) {
                        DebugUtil.sleepMillis(30);
                        if (System.currentTimeMillis() - startTime > timeout) {
                            BleApi.result.setResult(65538, 0);
                            return -2;
                        }
                    }
                    // These 4 bytes are the message number, frames left, length and the first
                    // payload byte (rx[1..4]), so the payload read below of payloadLen bytes ends
                    // with the checksum. For payloadLen 14 that is 1 + 4 + 14 = 19 bytes, the
                    // whole frame.
                    int hdrRead = transfer(rx, 1, 4);
                    if (hdrRead != 4) {
                        BleApi.result.setResult(65548, 0);
                        return -3;
                    }
                    int payloadLen = rx[3] & 0xFF;
                    // With mtuSize 20, a payloadLen of up to 15 passes.
                    if (5 + payloadLen > rx.length) {
                        BleApi.result.setResult(65548, 0);
                        return -3;
                    }
                    while (true) {
                        if (getBufferedCount() < payloadLen) {
                            DebugUtil.sleepMillis(30);
                            if (System.currentTimeMillis() - startTime > timeout) {
                                BleApi.result.setResult(65538, 0);
                                return -2;
                            }
                            continue;
                        }

                        int dataRead = transfer(rx, 5, payloadLen);
                        if (dataRead != payloadLen) {
                            BleApi.result.setResult(65548, 0);
                            return -3;
                        }

                        // --- Verify XOR checksum ---
                        int checksumIdx = 4 + payloadLen;
                        DebugUtil.writeBleLog("recv frame:" + DebugUtil.bytesToHex(rx, 0, checksumIdx));
                        byte xorCheck = computeXor(rx, checksumIdx);
                        // A mismatch is only reported (65549) and logged; the frame is still used.
                        if (rx[checksumIdx] != xorCheck) {
                            // Checksum mismatch — log but continue
                            BleApi.result.setResult(65549, 0);
                            DebugUtil.writeBleLog("receive checksum err:(" + xorCheck + ","
                                    + rx[checksumIdx] + ")");
                        }

                        // --- Sequence number dedup ---
                        int currentSeq = rx[2] & 0x7F;

                        // Check if this is the first frame (MSB of counter byte set)
                        boolean isFirstFrame = (rx[2] & 0x80) == 0x80;
                        // A first frame clears the output, so a message that starts again replaces
                        // any partial data.
                        if (isFirstFrame) {
                            prevSeq = (byte) (rx[2] & 0x7F);
                            seqState = 0; // reset dedup state
                            outWp = 0;
                            firstFrameFound = 1;
                        } else {
                            // Tracing a three-frame reply with counters 2, 1, 0: the first frame
                            // sets prevSeq to 2, counter 1 matches prevSeq - 1 and is kept, and so
                            // does 0. A repeated 1 is marked duplicate and skipped, and a jump
                            // from 2 to 0 is a gap. Until a first frame sets prevSeq, the check is
                            // skipped and seqState keeps its last value.
                            if (prevSeq != 0) {
                                if (prevSeq == currentSeq) {
                                    seqState = 1; // duplicate
                                } else if (prevSeq == currentSeq + 1) {
                                    seqState = 0; // expected
                                } else {
                                    seqState = 2; // gap / packet loss
                                }
                            }
                            prevSeq = (byte) currentSeq;
                        }

                        // --- Copy payload to output ---
                        if (seqState == 0) {
                            // The write pointer moves first, so the bound check covers the end of
                            // this payload, and the copy target is its old value.
                            outWp += payloadLen;

                            // The out.length test matters for small buffers such as the 20-byte
                            // one in sendChecksummed.
                            if (outWp > maxFrameSize || outWp > out.length) {
                                BleApi.result.setResult(65548, 0);
                                return -3;
                            }

                            // Copies from rx[4], the first payload byte, leaving out the checksum
                            // at rx[4 + payloadLen].
                            System.arraycopy(rx, 4, out, outWp - payloadLen, payloadLen);

                        } else if (seqState == 2) {
                            DebugUtil.writeBleLog("lost packet!");
                            BleApi.result.setResult(65548, 0);
                            return -3;
                        }

                        // Once any frame has been taken, the next one must arrive within 1000 ms
                        // of it, rather than within timeoutMs from the start.
                        timeout = 1000;
                        startTime = System.currentTimeMillis();

                        // --- counter 0 marks the last frame of the message ---
                        if (currentSeq == 0) {
                            // A last frame with no first frame seen since entry is rejected.
                            if (firstFrameFound == 0) {
                                System.out.println("receive Package SN err");
                                BleApi.result.setResult(65548, 0);
                                return -3;
                            }
                            // Accept when bit4 of header byte[1] is set or it equals the expected sequence
                            boolean snMatch = ((rx[1] & 0x10) == 0x10) || (expectedSeq == rx[1]);
                            if (!snMatch) {
                                System.out.println("receive Package SN err");
                                BleApi.result.setResult(65548, 0);
                                return -3;
                            }

                            // Store ACK sequence number
                            lastSn = out[1];
                            DebugUtil.writeBleLog("recv data:" + DebugUtil.bytesToHex(out, 0, outWp));
                            System.out.println("recvBleFrame: len = " + outWp);
                            return outWp;
                        }
                        break;
                    }
                }
            } else {
                // With no byte available, polling drops to once per 100 ms.
                DebugUtil.sleepMillis(100);
            }
            // Timeout check
            long currentMillis = System.currentTimeMillis();
            // Checked after each frame and each idle poll against the start time, which the latest
            // frame may have reset.
            if ((currentMillis - startTime) > (long) timeout) {
                BleApi.result.setResult(65538, 0);
                return -2;
            }
        }
    }

    /**
     * exchangeCommand sends [0xAE][1][0xC1]; the reply must echo 0xC1 at index 3, and the 16 bytes
     * from index 4 are decoded as GBK text.
     */
    public static String querySerialNumber() {
        byte[] cmd = new byte[] { (byte) 0xC1 };
        byte[] resp = exchangeCommand(cmd, 1);
        if (resp == null)
            return null;
        if (resp[3] != (byte) 0xC1)
            return null;
        return DebugUtil.bytesToGbkString(resp, 4, 16);
    }

    /**
     * Same layout as querySerialNumber with sub-command 0xC0.
     */
    public static String queryUid() {
        byte[] cmd = new byte[] { (byte) 0xC0 };
        byte[] resp = exchangeCommand(cmd, 1);
        if (resp == null)
            return null;
        if (resp[3] != (byte) 0xC0)
            return null;
        return DebugUtil.bytesToGbkString(resp, 4, 16);
    }

    /**
     * Sends the same request as querySerialNumber but returns only the first 2 data bytes as hex,
     * 4 characters.
     */
    public static String queryShortId() {
        byte[] cmd = new byte[] { (byte) 0xC1 };
        byte[] resp = exchangeCommand(cmd, 1);
        if (resp == null)
            return null;
        if (resp[3] != (byte) 0xC1)
            return null;
        return DebugUtil.bytesToHex(resp, 4, 2); // 2 bytes: short ID
    }

    /**
     * True whenever exchangeCommand gets a 0xBE reply with status 0; the echo at index 3 is not
     * checked here.
     */
    public static boolean pingAlive() {
        byte[] cmd = new byte[] { (byte) 0xC4 };
        byte[] resp = exchangeCommand(cmd, 1);
        return resp != null;
    }

    /**
     * Builds a 17-byte body in the order p2/p3, p4, p5, p1 at offsets 1, 5, 9 and 13, each encoded
     * by intToBytesLe. p2 takes the top 4 bits and p3 the low 28, so p2 = 1 and p3 = 5 give
     * 0x10000005. The device status comes back from sendCommandStatus.
     */
    public static int sendRequest(int p1, int p2, int p3, int p4, int p5) {
        // 1 + 4 + 4 + 4 + 4 = 17 bytes total
        byte[] buf = new byte[20];
        buf[0] = (byte) 0xC0;

        byte[] enc1 = DebugUtil.intToBytesLe((p2 << 28) | (p3 & 0x0FFFFFFF));
        System.arraycopy(enc1, 0, buf, 1, 4);

        byte[] enc2 = DebugUtil.intToBytesLe(p4);
        System.arraycopy(enc2, 0, buf, 5, 4);

        byte[] enc3 = DebugUtil.intToBytesLe(p5);
        System.arraycopy(enc3, 0, buf, 9, 4);

        byte[] enc4 = DebugUtil.intToBytesLe(p1);
        System.arraycopy(enc4, 0, buf, 13, 4);

        return sendCommandStatus(17, buf);
    }

    /**
     * Sends 0xA2 and accepts only a 0xB2 reply with status 0; probeDevice uses it as its fallback
     * check.
     */
    public static byte[] queryInfo() {
        byte[] txFrame = new byte[1];
        byte[] rxFrame = new byte[maxFrameSize];
        txFrame[0] = (byte) 0xA2;
        int rc = doCommand(txFrame, 1, rxFrame);
        if (rc <= 0)
            return null;

        if (rxFrame[0] != (byte) 0xB2)
            return null;
        if (rxFrame[1] != 0)
            return null;
        return rxFrame;
    }

    /**
     * While another exchange holds busy, it polls every 100 ms. waitCycles passes 0 through 5, so
     * after 6 sleeps (about 600 ms) the seventh check reports 65551 and returns -10 without
     * sending.
     */
    public static int doCommand(byte[] txData, int txLen, byte[] rxData) {
        int waitCycles = 0;
        while (busy) {
            if (waitCycles++ > 5) {
                BleApi.result.setResult(65551, 0);
                DebugUtil.writeBleLog("doCommand:busy, wait 500ms");
                return -10;
            }
            DebugUtil.sleepMillis(100);
        }
        // busy is held across the whole send and receive, so a second doCommand caller waits
        // instead of mixing its frames into this reply.
        busy = true;
        int result = sendAndReceive(txData, txLen, rxData);
        busy = false;
        return result;
    }

    /**
     * Sends [0xA9][0x00] and accepts only a 0xB9 reply with status 0.
     */
    public static byte[] queryConfig() {
        byte[] txFrame = new byte[2];
        byte[] rxFrame = new byte[maxFrameSize];
        txFrame[0] = (byte) 0xA9;
        txFrame[1] = 0x00;
        int rc = doCommand(txFrame, 2, rxFrame);
        if (rc <= 0)
            return null;

        if (rxFrame[0] != (byte) 0xB9)
            return null;
        if (rxFrame[1] != 0)
            return null;
        return rxFrame;
    }

    /**
     * Sends the first texLen bytes of txData and copies the reply into rxData. texLen must fit in
     * txData and be below maxFrameSize, otherwise it reports 65540. The reply is received into a
     * full-size scratch buffer and copied only if rxData is large enough. On success it reports
     * lastSn with 65544 and returns the reply length. Timeouts (-2) and framing errors pass
     * through.
     */
    public static int sendAndReceive(byte[] txData, int texLen, byte[] rxData) {
        if (txData.length < texLen || texLen >= maxFrameSize) {
            BleApi.result.setResult(65540, 0);
            return -1;
        }
        if (!sendFrames(txData, texLen)) {
            return -1;
        }

        byte[] rxFrame = new byte[maxFrameSize];
        int rxLen = receiveWithRetry(rxFrame);
        if (rxLen <= 0)
            return rxLen;
        if (rxData.length < rxLen) {
            BleApi.result.setResult(65540, 0);
            return -1;
        }

        System.arraycopy(rxFrame, 0, rxData, 0, rxLen);
        BleApi.result.setResult(65544, lastSn & 0xFF);
        return rxLen;
    }

    /**
     * Only result[0] is read: 1000..10000 inclusive is kept, anything else gives 2000, so 500
     * becomes 2000 and 10000 stays 10000.
     */
    public static void setTimeout(int[] result) {
        // Default 2000ms; check user-provided value
        if (result[0] >= 1000 && result[0] <= 10000) {
            timeoutMs = result[0];
        } else {
            timeoutMs = 2000;
        }
    }

    /**
     * Entry point for received bytes; receiveFrame reads them back in order through transfer. It
     * returns 0 in every case.
     */
    public static int sendBuffered(byte[] data, int offset, int len) {

        transport.write(data, offset, len);
        return 0;

    }

    // Transfer - buffer transfer to output
    public static int transfer(byte[] out, int outOff, int maxReq) {
        // The count returned can be below maxReq, which receiveFrame compares against what it
        // asked for.
        return transport.read(out, outOff, maxReq);
    }

    // XOR of data[1..len-1]; byte 0 is not included
    public static byte computeXor(byte[] data, int len) {
        // Example: {0x33, 0x01, 0x80, 0x00} with len 4 gives 0x01 ^ 0x80 ^ 0x00 = 0x81; a len of 0
        // or 1 gives 0.
        byte xor = 0;
        for (int idx = 1; idx < len; idx++) {
            xor ^= data[idx];
        }
        return xor;
    }

    // Clear buffer
    public static void resetTransport() {
        transport.reset();
    }

    // Status checks
    public static int getBufferedCount() {
        // receiveFrame waits on this count until a whole header or payload is buffered.
        return transport.available();
    }

    /**
     * Returns true only when doCommand reports a positive reply length.
     */
    public static boolean checkHeartbeat() {
        byte[] txFrame = new byte[0];
        byte[] rxFrame = new byte[maxFrameSize];
        int rc = doCommand(txFrame, 3, rxFrame);
        return (rc > 0);
    }

    /**
     * Returns true only when doCommand reports a positive reply length.
     */
    public static boolean checkReady() {
        byte[] txFrame = new byte[0];
        byte[] rxFrame = new byte[maxFrameSize];
        int rc = doCommand(txFrame, 3, rxFrame);
        return (rc > 0);
    }

    /**
     * Wraps data as [0xAF][len low][len high][data] and requires a 0xBF reply. It returns reply
     * byte 1 as 0..255, so unlike most helpers a non-zero device status is handed back rather than
     * turned into a failure; -1 means no valid reply. For len 17 the header is 0x11, 0x00 and 20
     * bytes go out, two frames at 14 bytes each.
     */
    public static int sendCommandStatus(int len, byte[] data) {
        byte[] txFrame = new byte[maxFrameSize];
        byte[] rxFrame = new byte[maxFrameSize];
        txFrame[0] = (byte) 0xAF;
        txFrame[1] = (byte) (len & 0x00FF);
        txFrame[2] = (byte) (len >> 8 & 0x00FF);
        // data must hold at least len bytes, and len + 3 must fit in the 1140-byte frame, or
        // arraycopy throws.
        System.arraycopy(data, 0, txFrame, 3, len);
        int rc = doCommand(txFrame, len + 3, rxFrame);
        if (rc <= 0)
            return -1;
        if (rxFrame[0] != (byte) 0xBF)
            return -1;
        return (int) (rxFrame[1] & 0xFF); // unsigned byte
    }

    // Sends data in chunks tagged with a 16-bit packet index; each chunk is tried at most twice
    public static int doUpdate(byte[] data, int chunkSize) {
        if (data == null)
            return -1;
        // The 520-byte packet allows chunkSize up to 517. For 1000 bytes at chunkSize 512, packet
        // 0 carries 512 bytes and packet 1 carries 488. The first non-zero status, -1 or a device
        // code, ends the transfer. The buffer is reused, but only chunkLen + 3 bytes are sent each
        // time.
        byte[] packet = new byte[520];
        int remaining = data.length;
        int packetIdx = 0;
        int srcOff = 0;
        int status = 0;
        while (remaining > 0) {
            packet[0] = (byte) 0xC1;
            packet[1] = (byte) (packetIdx & 0xFF);
            packet[2] = (byte) (packetIdx >> 8 & 0xFF);
            // The index is advanced after being written, so both attempts for a chunk carry the
            // same index.
            packetIdx++;
            int chunkLen = (remaining > chunkSize) ? chunkSize : remaining;
            System.arraycopy(data, srcOff, packet, 3, chunkLen);
            for (int attempt = 0; attempt < 2; attempt++) {
                status = sendCommandStatus(chunkLen + 3, packet);
                if (status == 0)
                    break;
                DebugUtil.writeBleLog("doUpdate: resend");
            }
            if (status != 0)
                return status;
            remaining -= chunkLen;
            srcOff += chunkLen;
        }
        return 0;
    }

    // Returns: 1=online, 0=error status and no device info, -1=no device
    public static int probeDevice() {
        // Requires a 0xB5 reply to the request and returns -1 otherwise.
        byte[] txFrame = new byte[0];
        byte[] rxFrame = new byte[maxFrameSize];
        int rc = doCommand(txFrame, 3, rxFrame);
        if (rc <= 0)
            return -1; // no device
        if (rxFrame[0] != (byte) 0xB5)
            return -1;
        // A non-zero status still gives 1 when a follow-up queryInfo succeeds; that second
        // doCommand starts after the first has released busy.
        if (rxFrame[1] != 0 && queryInfo() == null)
            return 0;
        return 1; // Device online
    }

    // Packs four nibbles into two bytes
    public static boolean sendFourBytes(byte cmd, byte param1, byte cmdByte, byte param2) {
        // Only the first 3 bytes are sent. Each argument keeps its low 4 bits, so cmd 2 with
        // param1 5 gives byte 1 = 0x25.
        byte[] buf = new byte[4];
        buf[0] = (byte) 0xC9;
        buf[1] = (byte) ((cmd << 4) & 0xF0 | (param1 & 0x0F));
        buf[2] = (byte) ((cmdByte << 4) & 0xF0 | (param2 & 0x0F));

        byte[] result = exchangeCommand(buf, 3);
        return result != null;
    }

    /**
     * Sends [0xA5][0x02][0xC8][param], the same layout sendRequestData builds for input {0xC8,
     * param}, and accepts only a 0xB5 reply with status 0.
     */
    public static byte[] queryMode(byte param) {
        byte[] txFrame = new byte[4];
        byte[] rxFrame = new byte[maxFrameSize];
        txFrame[0] = (byte) 0xA5;
        txFrame[1] = 0x02;
        txFrame[2] = (byte) 0xC8;
        txFrame[3] = param; // parameter byte
        int rc = doCommand(txFrame, 4, rxFrame);
        if (rc <= 0)
            return null;

        if (rxFrame[0] != (byte) 0xB5)
            return null;
        if (rxFrame[1] != 0)
            return null;
        return rxFrame;
    }

    public static boolean checkStatus(byte p1, byte p2, int p3) {
        return exchangeExtended(new byte[] {}, 7) != null;
    }

    /**
     * Sends the 5 bytes [0xAB][0x02][0x00][0xC0][lookupId & 0xFF] and requires a 0xBB reply with
     * status 0. The little-endian length at bytes 2..3, minus 1, gives how many bytes from index 5
     * come back as hex. Length bytes 0x11, 0x00 give 16 bytes, which is 32 hex characters.
     */
    public static String queryStringById(int lookupId) {
        byte[] txFrame = new byte[8];
        byte[] rxFrame = new byte[maxFrameSize];
        txFrame[0] = (byte) 0xAB;
        txFrame[1] = (byte) 0x02;
        txFrame[2] = (byte) 0x00;
        txFrame[3] = (byte)0xC0;
        txFrame[4] = (byte)lookupId; // lookup parameter

       int rc = doCommand(txFrame, 5, rxFrame);
        if (rc <= 0)
            return null;

        if (rxFrame[0] != (byte) 0xBB)
            return null;
        if (rxFrame[1] != 0)
            return null; // status code
        // Masking with 0xFF00 keeps the sign-extended high byte from turning the sum negative.
        int dataLen = (rxFrame[2]&0xFF | (rxFrame[3] << 8)&0xFF00) - 1;
        if (dataLen <= 0)
            return null;
        return DebugUtil.bytesToHex(rxFrame, 5, dataLen);
    }

    /**
     * Sends [0xA3][flag][len low][len high][bytes], so bytes can hold at most 1136 entries. Unlike
     * queryStringById, it reads the reply length from bytes 3..4 with no adjustment and returns
     * that many bytes from index 5 as hex. A zero length gives null.
     */
    public static String queryStringWithData(boolean p1, byte[] bytes) {
        byte[] txFrame = new byte[maxFrameSize];
        byte[] rxFrame = new byte[maxFrameSize];
        txFrame[0] = (byte) 0xA3;
        txFrame[1] = p1 ? (byte) 0x01 : 0x00;
        txFrame[2] = (byte) (bytes.length & 0x00FF);
        txFrame[3] = (byte) (bytes.length>>8&0x00FF);
        System.arraycopy(bytes, 0, txFrame, 4, bytes.length);

        int rc = doCommand(txFrame, bytes.length + 4, rxFrame);
        if (rc <= 0)
            return null;
        if (rxFrame[0] != (byte) 0xB3)
            return null;
        if (rxFrame[1] != 0)
            return null;
        
        int dataLen = (rxFrame[3]&0xFF | (rxFrame[4] << 8)&0xFF00);
        if (dataLen == 0)
            return null;
        return DebugUtil.bytesToHex(rxFrame, 5, dataLen);
    }
    /**
     * The name is encoded with the platform default charset, and the extra byte holds the 0xC6
     * prefix, so the body is the prefix followed by the name bytes. sendRequestData then wraps it
     * as [0xA5][length][body]. Byte 2 is compared as a signed byte, so values of 0x80 and up are
     * rejected too, and 16 bytes from index 4 are returned as hex.
     */
    public static String queryStringByName(String name) {
        // Lookup: get string by name
        int nameLenWithNull = name.getBytes().length + 1;
        byte[] txFrame = new byte[nameLenWithNull];
        txFrame[0] = (byte)0xC6;
        System.arraycopy(name.getBytes(), 0, txFrame, 1, nameLenWithNull - 1);
        
        byte[] rxFrame = sendRequestData(txFrame, nameLenWithNull);
        if (rxFrame == null) return null;
        // Response byte[2] must be at least 0x11
        if (rxFrame[2] < 0x11) return null;
        return DebugUtil.bytesToHex(rxFrame, 4, 16);
    }
    /**
     * Same layout and reply parsing as queryStringWithData, with request 0xA4 and reply 0xB4.
     */
    public static String queryStringBool(boolean bt, byte[] bytes) {
        byte[] txFrame = new byte[maxFrameSize];
        byte[] rxFrame = new byte[maxFrameSize];
        txFrame[0] = (byte)0xA4;
        txFrame[1] = bt ? (byte) 0x01 : 0x00;
        txFrame[2] = (byte)(bytes.length & 0xFF);
        txFrame[3] = (byte)((bytes.length >> 8) & 0xFF);
        System.arraycopy(bytes, 0, txFrame,4, bytes.length);
        int rc = doCommand(txFrame, bytes.length+4, rxFrame);
        if (rc <= 0)
            return null;
        if (rxFrame[0] != (byte)0xB4) return null;
        if (rxFrame[1] != 0) return null; // error status
        int dataLen = (rxFrame[3] & 0xFF) | ((rxFrame[4] << 8) & 0xFF00);
        if (dataLen == 0) return null;
        return DebugUtil.bytesToHex(rxFrame, 5, dataLen);
    }

    /**
     * Sub-command 0xCC; the reply must echo it at index 3, and 100 bytes from index 4 are decoded
     * as GBK text.
     */
    public static String queryPlainText()
    {   final int respDataLen = 100;
        byte[] cmd  = new byte[]{ (byte)0xCC };
        byte[] resp = exchangeCommand(cmd, 1);
        if (resp == null) return null;
        if (resp[3] != (byte)0xCC) return null;
        return DebugUtil.bytesToGbkString(resp, 4, respDataLen);
    }
    /**
     * Takes 6 bytes from index 4 as hex and puts a colon between each pair, so "A1B2C3D4E5F6"
     * becomes "A1:B2:C3:D4:E5:F6". The substring offsets need bytesToHex to give exactly two
     * characters per byte.
     */
    public static String queryMacAddress()
    {   final int macLen = 6;
        byte[] cmd  = new byte[]{ (byte)0xC6 };
        byte[] resp = exchangeCommand(cmd, 1);
        if (resp == null) return null;
        if (resp[3] != (byte)0xC6) return null;
        String hex = DebugUtil.bytesToHex(resp, 4, macLen);
        return hex.substring(0, 2) + ":" + hex.substring(2, 4) + ":" + hex.substring(4, 6) +":" + hex.substring(6, 8) + ":" + hex.substring(8, 10) + ":" + hex.substring(10);
    }

    /**
     * exchangeExtended sends [0xAC][2][0][0xC1][lookupType]; reply byte 5 is returned as a signed
     * value in -128..127, and -1 is also returned when there is no valid reply.
     */
    public static int queryByteValue(byte lookupType)
    {   byte[] cmd  = new byte[]{ (byte)0xC1, lookupType };
        byte[] resp = exchangeExtended(cmd, 2);
        if (resp == null) return -1;
        return resp[5];
    }
    /**
     * Only the first cmd byte is sent, as [0xAC][1][0][0xC2]; reply byte 5 is returned signed.
     */
    public static int queryLinkState()
    {   byte[] cmd  = new byte[]{ (byte)0xC2, 0 };
        byte[] resp = exchangeExtended(cmd, 1);
        if (resp == null) return -1;
        return resp[5];
    }

    public static String queryDeviceName()
    {   byte[] cmd  = new byte[]{ };
        byte[] resp = exchangeExtended(cmd, 1);
        if (resp == null) return null;
        // The reply length sits little-endian in bytes 2..3, and one less than it is the number of
        // bytes from index 5 returned as hex.
        int dataLen = (resp[2]&0xFF) | ((resp[3]<<8)&0xFF00);
        if (dataLen == 0) return null;
        return DebugUtil.bytesToHex(resp, 5, dataLen-1);
    }

    /**
     * Sub-command 0xC2 through exchangeCommand; the reply must echo it at index 3. Byte 4 is
     * returned, and 0 stands for any failure.
     */
    public static byte queryBatteryLevel()
    {   byte[] cmd  = new byte[]{ (byte)0xC2 };
        byte[] resp = exchangeCommand(cmd, 1);
        if (resp == null) return 0;
        if (resp[3] != (byte)0xC2) return 0;
        return resp[4];
    }

    /**
     * The string is encoded as GBK and prefixed with 0xC8; the result is true when exchangeCommand
     * gets a valid reply.
     */
    public static boolean sendStringCommand(String paramStr)
    {   byte[] paramBuf = DebugUtil.stringToGbkBytes(paramStr);
        byte[] cmd  = new byte[1 + paramBuf.length];
        cmd[0] = (byte)0xC8;
        System.arraycopy(paramBuf, 0, cmd, 1, paramBuf.length);
        byte[] resp = exchangeCommand(cmd, cmd.length);
        return resp == null ? false : true;
    }

    /**
     * Only 2 of the 3 bytes are sent, so the frame is [0xA5][2][0xC5][cmdByte].
     */
    public static boolean sendByteCommand(byte cmdByte)
    {   byte[] cmd  = new byte[]{ (byte)0xC5, cmdByte, 0 };
        byte[] resp = sendRequestData(cmd, 2);
        return resp == null ? false : true;
    }
    /**
     * data must hold at least 6 bytes; the body is 0xC7 followed by those 6 bytes, sent through
     * exchangeCommand.
     */
    public static boolean sendSixBytes(byte[] data)
    {   byte[] cmd  = new byte[7];
        cmd[0] = (byte)0xC7;
        System.arraycopy(data, 0, cmd, 1, 6);
        byte[] resp = exchangeCommand(cmd, cmd.length);
        return resp == null ? false : true;
    }
    /**
     * type is cut to 0..3, and only [0xCA][type] is sent.
     */
    public static boolean sendSingleByte(byte type)
    {   byte[]  cmd = new byte[]{ (byte)0xCA, (byte)(type & 0x03), 0 };
        byte[] resp = exchangeCommand(cmd, 2);
        return resp == null ? false : true;
    }

    /**
     * Wraps input as [0xA5][len][input]. len goes into a single byte, and the whole buffer is
     * returned only for a 0xB5 reply with status 0. An empty length or null input gives null
     * before anything is sent.
     */
    public static byte[] sendRequestData(byte[] input, int len) {
        byte[] txFrame = new byte[maxFrameSize];
        byte[] rxFrame = new byte[maxFrameSize];
        if (len == 0 || input == null)
            return null;
        txFrame[0] = (byte) 0xA5;
        txFrame[1] = (byte) len;
        System.arraycopy(input, 0, txFrame, 2, len);
        int rc = doCommand(txFrame, len + 2, rxFrame);
        if (rc <= 0)
            return null;
        if (rxFrame[0] != (byte) 0xB5)
            return null;
        if (rxFrame[1] != 0)
            return null;
        return rxFrame;
    }

    /**
     * Uses the same 0xA7 opcode as setParam but with a 16-bit little-endian length; input must
     * hold len bytes.
     */
    public static byte[] sendLengthPrefixed(int len, byte[] input) {
        byte[] txFrame = new byte[maxFrameSize];
        byte[] rxFrame = new byte[maxFrameSize];
        txFrame[0] = (byte) 0xA7;
        txFrame[1] = (byte) (len & 0x00FF);
        txFrame[2] = (byte) (len >> 8 & 0x00FF);
        System.arraycopy(input, 0, txFrame, 3, len);
        int rc = doCommand(txFrame, len + 3, rxFrame);
        if (rc <= 0)
            return null;
        if (rxFrame[0] != (byte) 0xB7)
            return null;
        if (rxFrame[1] != 0)
            return null;
        return rxFrame;
    }

    /**
     * Used by most of the single-sub-command helpers: it wraps cmd as [0xAE][len][cmd] and returns
     * the buffer only for a 0xBE reply with status 0. The callers then check the sub-command
     * echoed at index 3.
     */
    public static byte[] exchangeCommand(byte[] cmd, int len) {
        byte[] txFrame = new byte[maxFrameSize];
        byte[] rxFrame = new byte[maxFrameSize];
        if (len == 0 || cmd == null)
            return null;
        txFrame[0] = (byte) 0xAE;
        txFrame[1] = (byte) len;
        System.arraycopy(cmd, 0, txFrame, 2, len);
        int rc = doCommand(txFrame, len + 2, rxFrame);
        if (rc <= 0)
            return null;
        if (rxFrame[0] != (byte) 0xBE)
            return null;
        if (rxFrame[1] != 0)
            return null;
        return rxFrame;
    }

    /** Exchange with 16-bit length prefix */
    public static byte[] exchangeWithLength(int cmdByte, byte[] input) {
        byte[] txFrame = new byte[maxFrameSize];
        byte[] rxFrame = new byte[maxFrameSize];
        txFrame[0] = (byte)0xA6;
        txFrame[1] = (byte)(cmdByte & 0x00FF);
        txFrame[2] = (byte)(cmdByte >> 8 & 0x00FF);
        // cmdByte serves as the number of input bytes copied and as the 16-bit length in bytes
        // 1..2.
        System.arraycopy(input, 0, txFrame, 3, cmdByte);
        int rc = doCommand(txFrame, cmdByte + 3, rxFrame);
        if (rc <= 0)
            return null;
        if (rxFrame[0] != (byte)0xB6)
            return null;
        if (rxFrame[1] != 0)
            return null;
        return rxFrame;
    }

    /**
     * Wraps cmd as [0xAC][len low][len high][cmd] and returns the buffer only for a 0xBC reply
     * with status 0; an empty length or null cmd gives null.
     */
    public static byte[] exchangeExtended(byte[] cmd, int len) {
        byte[] txFrame = new byte[maxFrameSize];
        byte[] rxFrame = new byte[maxFrameSize];
        if (len == 0 || cmd == null)
            return null;
        txFrame[0] = (byte) 0xAC;
        txFrame[1] = (byte) (len & 0x00FF);
        txFrame[2] = (byte) (len >> 8 & 0x00FF);
        System.arraycopy(cmd, 0, txFrame, 3, len);
        int rc = doCommand(txFrame, len + 3, rxFrame);
        if (rc <= 0)
            return null;
        if (rxFrame[0] != (byte) 0xBC)
            return null;
        if (rxFrame[1] != 0)
            return null;
        return rxFrame;
    }

    /**
     * Sends [0xA7][len][data] with a one-byte length; true only when the 0xB7 reply carries status
     * 0.
     */
    public static boolean setParam(byte[] data, int len) {
        byte[] txFrame = new byte[maxFrameSize];
        byte[] rxFrame = new byte[maxFrameSize];
        if (len == 0 || data == null)
            return false;
        txFrame[0] = (byte) 0xA7;
        txFrame[1] = (byte) len;
        System.arraycopy(data, 0, txFrame, 2, len);
        int rc = doCommand(txFrame, len + 2, rxFrame);
        if (rc <= 0)
            return false;
        if (rxFrame[0] != (byte) 0xB7)
            return false;
        return rxFrame[1] == 0;
    }

    /**
     * Same layout and reply parsing as queryStringWithData, with request 0xAA and reply 0xBA.
     */
    public static String queryStringFlagged(boolean i, byte[] data) {
        byte[] txFrame = new byte[maxFrameSize];
        byte[] rxFrame = new byte[maxFrameSize];
        txFrame[0] = (byte) 0xAA;
        txFrame[1] = i ? (byte) 0x01 : 0x00;
        txFrame[2] = (byte) (data.length & 0x00FF);
        txFrame[3] = (byte) (data.length >> 8 & 0x00FF);
        System.arraycopy(data, 0, txFrame, 4, data.length);

        int rc = doCommand(txFrame, data.length + 4, rxFrame);
        if (rc <= 0)
            return null;
        if (rxFrame[0] != (byte) 0xBA)
            return null;
        if (rxFrame[1] != 0)
            return null;
        int dataLen =(rxFrame[3]&0xFF | (rxFrame[4] << 8)&0xFF00);
        if (dataLen == 0)
            return null;
        return DebugUtil.bytesToHex(rxFrame, 5, dataLen);
    }

    public static String queryStringWithFlags(byte idBase, boolean lastFrame, byte[] data) {
        byte[] txFrame = new byte[maxFrameSize];
        byte[] rxFrame = new byte[maxFrameSize];
        // byte 1 holds idBase in the high nibble and the flag in bit 0
        txFrame[0] = (byte) 0xA1;
        // For example, idBase 3 with lastFrame true gives 0x31; the cast keeps the low 8 bits of
        // the shifted value.
        txFrame[1] = (byte)((idBase << 4) | (lastFrame ? (byte) 0x01 : 0x00));
        txFrame[2] = (byte) (data.length & 0x00FF);
        txFrame[3] = (byte) (data.length >> 8 & 0x00FF);
        System.arraycopy(data, 0, txFrame, 4, data.length);

        // The reply must start with 0xB1 and carry status 0, and its length at bytes 3..4 gives
        // how many bytes from index 5 come back as hex.
        int rc = doCommand(txFrame, data.length + 4, rxFrame);
        if (rc <= 0)
            return null;
        if (rxFrame[0] != (byte) 0xB1)
            return null;
        if (rxFrame[1] != 0)
            return null;
        int dataLen =(rxFrame[3]& 0xFF | (rxFrame[4] << 8)&0xFF00);
        if (dataLen == 0)
            return null;
        return DebugUtil.bytesToHex(rxFrame, 5, dataLen);
    }

    /**
     * Same packing as sendRequest but with sub-command 0xC2. code takes the top 4 bits of the
     * first word and q1 the low 28, followed by q2, q3 and uid at offsets 5, 9 and 13. The 17-byte
     * body is sent through sendCommandStatus.
     */
    public static int sendConfig(int uid, int code, int q1, int q2, int q3) {
        byte[] buf = new byte[20];
        buf[0] = (byte)0xC2;

        byte[] enc1 = DebugUtil.intToBytesLe((code << 28)| (q1  & 0x0FFFFFFF));
        System.arraycopy(enc1, 0, buf, 1, 4);

        byte[] enc2 = DebugUtil.intToBytesLe(q2);
        System.arraycopy(enc2, 0, buf, 5, 4);

        byte[] enc3 = DebugUtil.intToBytesLe(q3 );
        System.arraycopy(enc3, 0, buf, 9, 4);

        byte[] enc4 = DebugUtil.intToBytesLe(uid);
        System.arraycopy(enc4, 0, buf, 13, 4);

        return sendCommandStatus(17, buf);
    }
}
