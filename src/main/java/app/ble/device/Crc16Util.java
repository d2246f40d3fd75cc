/*
 * Computes a CRC bit by bit. Each byte is XORed into the high half and then shifted eight times,
 * and an earlier result can be passed as crc to continue over the next chunk.
 */
package app.ble.device;

/** CRC-16/CCITT (polynomial 0x1021) over the first len bytes, from the given start value. */
public class Crc16Util {
    public static char crc16(byte[] data, int len, char crc) {
        for (int i = 0; i < len; i++) {
            crc ^= (char) ((data[i] & 0xFF) << 8);
            for (int b = 0; b < 8; b++) crc = (char) ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1);
        }
        return crc;
    }
}
