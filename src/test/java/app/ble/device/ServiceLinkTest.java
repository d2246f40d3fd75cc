/*
 * Checks three parts of the OBU link with no device attached: packing APDU commands into a TLV
 * list and parsing replies back, reassembling a framed message from notification chunks in
 * BleWriter, and the SM4 block cipher on a known vector.
 */
package app.ble.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.crypto.CryptoUtil2;

import org.junit.Test;

/** The OBU service stack's APDU list, its FEE7 message framing and its SM4 cipher. */
public class ServiceLinkTest {

    @Test
    public void apduListRoundTripsThroughTheReplyParser() {
        // Each command becomes index, length and bytes, and the outer tag 80 carries their total:
        // 1+1+7 plus 1+1+5 = 16, which is 0x10.
        byte[] packet = BleApi.encodeLength(2, new String[]{"00A40000023F00", "0084000004"});
        assertEquals("8010010700A40000023F0002050084000004", DebugUtil.bytesToHex(packet, 0, packet.length));
        String big = "AB".repeat(300);
        packet = BleApi.encodeLength(1, new String[]{big});
        // Past 127 bytes a length takes the long form 82 plus two bytes: 300 bytes of AB give
        // 0x012C inside, and 300 + 4 = 304 = 0x0130 outside.
        assertEquals("80820130" + "0182012C" + big, DebugUtil.bytesToHex(packet, 0, packet.length));

        String[] out = new String[2];
        // A reply under tag 80 rather than 81 is rejected.
        assertFalse(BleApi.parseTlv("800401029000", 1, out));
        BleApi.parseTlv("810A010290000206112233449000", 2, out);
        assertEquals("9000", out[0]);
        assertEquals("112233449000", out[1]);
        // Both replies end in 9000, and the status check reports 0x9000.
        assertEquals(0x9000, BleApi.verifySwStatus(2, out));

        String[] items = new String[2];
        // Two A2 items numbered 01 and 02 inside an A3 wrapper fill slots 0 and 1.
        assertTrue(ObuCommands.parseResponse("A30AA20301AABBA20302CCDD", items));
        assertArrayEquals(new String[]{"AABB", "CCDD"}, items);
    }

    @Test
    public void messageIsHandedOnOnlyWhenItsDeclaredLengthHasArrived() {
        BleWriter.setGatt(null);
        assertNull(BleWriter.receiveFrame(DebugUtil.hexStringToBytes("0102")));
        // The header declares 0x000B = 11 bytes in all, 8 of them header, so nothing is handed on
        // until the last 3 arrive.
        assertNull(BleWriter.receiveFrame(DebugUtil.hexStringToBytes("FE01000B27130001")));
        assertArrayEquals(new byte[]{0x0A, 0x00, 0x12}, BleWriter.receiveFrame(DebugUtil.hexStringToBytes("0A0012")));
        // The header's 0x2713 field is kept as p2, which is 10003.
        assertEquals(10003, BleWriter.frameHeader.p2);
    }

    @Test
    public void sm4MatchesTheStandardVector() {
        String k = "0123456789ABCDEFFEDCBA9876543210";
        // Mode 1 encrypts, here with the key used as its own plaintext, and mode 0 on the result
        // gives the key back.
        assertEquals("681EDF34D206965E86B3E94F536E4246", CryptoUtil2.smCipherBlock(k, 1, k));
        assertEquals(k, CryptoUtil2.smCipherBlock(k, 0, "681EDF34D206965E86B3E94F536E4246"));
    }
}
