/*
 * Builds a command APDU once in the private constructor and keeps it as an upper-case hex string.
 * The factories choose the instruction and parameters, and all the accessors return that same
 * stored string or its bytes.
 */
package obu.card.codec;

/**
 * ISO 7816-4 command APDU builder the codecs and card presenters use. selectFile/select/of/fromHex
 * are the names its users give the SELECT-by-file-id command; getApdu()/build() give the hex,
 * toBytes() the bytes.
 */
public class ApduCommand {
    private final String apdu;

    private ApduCommand(int ins, int p1, int p2, String data, int le) {
        // The order is INS padded to four characters, P1 and P2, then Lc with the data when there
        // is data, then Le when it is not negative.
        StringBuilder b = new StringBuilder(TextUtils2.pad(Integer.toHexString(ins), 4, 0));
        b.append(TextUtils2.pad(Integer.toHexString(p1), 2, 0)).append(TextUtils2.pad(Integer.toHexString(p2), 2, 0));
        // Lc is the data's byte count, half its hex length, so a four-character file id gives 2.
        if (data != null) b.append(TextUtils2.pad(Integer.toHexString(data.length() / 2), 2, 0)).append(data);
        if (le >= 0) b.append(TextUtils2.pad(Integer.toHexString(le), 2, 0));
        apdu = b.toString().toUpperCase();
    }

    /** SELECT by file identifier. */
    public static ApduCommand selectFile(String fileId) {
        return new ApduCommand(0xA4, 0, 0, fileId, -1);
    }

    public static ApduCommand select(String fileId) {
        return selectFile(fileId);
    }

    public static ApduCommand of(String fileId) {
        return selectFile(fileId);
    }

    public static ApduCommand fromHex(String fileId) {
        return selectFile(fileId);
    }

    public static ApduCommand getChallenge(int length) {
        return new ApduCommand(0x84, 0, 0, null, length);
    }

    /** READ BINARY of the file with short identifier sfi, from offset, length bytes. */
    public static ApduCommand readBinary(int sfi, int offset, int length) {
        // Setting 0x80 in P1 marks sfi as a short file id; sfi 0x15 gives P1 0x95, and offset goes
        // in P2.
        return new ApduCommand(0xB0, 0x80 | sfi, offset, null, length);
    }

    /** UPDATE BINARY of the file with short identifier sfi at offset with the data hex. */
    public static ApduCommand updateBinary(int sfi, int offset, String data) {
        // The command has no Le, so -1 is passed.
        return new ApduCommand(0xD6, 0x80 | sfi, offset, data, -1);
    }

    public String getApdu() {
        return apdu;
    }

    public String build() {
        return apdu;
    }

    public byte[] toBytes() {
        return ByteUtils.hexToBytes(apdu);
    }
}
