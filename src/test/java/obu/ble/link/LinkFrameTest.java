/*
 * Unit checks of the link layer's frame encoding, reply parsing, APDU list TLV and XOR checksum,
 * built from fixed hex vectors.
 */
package obu.ble.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Frame layouts and the APDU TLV of the link card reader. */
public class LinkFrameTest {

    @Test
    public void taggedFrameCarriesSubCodeAndLittleEndianLength() {
        ObuFrame.FrameBuilder b = new ObuFrame.FrameBuilder((byte) 0xA3);
        b.subCode = 0x00;
        b.data = new byte[300];
        b.dataLength = 300;
        byte[] f = b.encode();
        // 300 data bytes plus a 4-byte header give 304; the length 300 is 0x012C, written low byte
        // first as 2C 01.
        assertEquals(304, f.length);
        assertArrayEquals(new byte[]{(byte) 0xA3, 0x00, 0x2C, 0x01}, java.util.Arrays.copyOf(f, 4));
    }

    @Test
    public void replyParsesByItsTypeAndRejectsAShortLength() {
        ObuFrame.ObuResponse r = new ObuFrame.ObuResponse();
        assertTrue(r.parseBytes(HexUtil.hexToBytes("B3 00 00 03 00 AA BB CC")));
        assertEquals("AABBCC", HexUtil.bytesToHex(r.payload));
        assertTrue(r.parseBytes(HexUtil.hexToBytes("B5 00 02 C2 10")));
        assertEquals("C210", HexUtil.bytesToHex(r.payload));
        // A reply that declares 5 payload bytes but carries one is refused, as are an unknown type
        // (FF) and a frame cut short (B6).
        assertFalse(r.parseBytes(HexUtil.hexToBytes("B3 00 00 05 00 AA")));
        assertFalse(r.parseBytes(HexUtil.hexToBytes("FF 00")));
        assertFalse(r.parseBytes(HexUtil.hexToBytes("B6 00 01")));
    }

    @Test
    public void apduListEncodesAndRepliesSplitIntoTheirItems() {
        ApduCommand c = new ApduCommand();
        c.addChild("00A40000023F00", false, false);
        c.addChild("00B081001B", false, false);
        assertEquals("80100107 00A40000023F00 0205 00B081001B".replace(" ", ""), HexUtil.bytesToHex(c.toBytes()));

        byte[] longItem = new byte[130];
        longItem[129] = (byte) 0x90;
        // The outer length 81 89 is 137: item one takes 4 bytes (01 02 90 00), item two's header 3
        // (02 81 82) and its data 130; 0x82 is 130, a length above 127 given in the 81 long form.
        String reply = "81 81 89 01 02 9000 02 81 82" + HexUtil.bytesToHex(longItem);
        assertTrue(c.parse(HexUtil.hexToBytes(reply), 2));
        assertEquals(2, c.childCount());
        assertEquals("9000", HexUtil.bytesToHex(c.getChild(0).getValue()));
        assertEquals(130, c.getChild(1).getValue().length);
    }

    @Test
    public void linkChecksumXorsFromTheSequenceByte() {
        byte[] frame = HexUtil.hexToBytes("33 04 80 02 A2 00 00");
        // With start 1 and count 5, the leading 33 and the trailing byte are left out of the XOR.
        assertEquals((byte) (0x04 ^ 0x80 ^ 0x02 ^ 0xA2 ^ 0x00), new ObuBleConnection(null).xorChecksum(frame, 1, 5));
    }
}
