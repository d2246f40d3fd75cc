// Stand-in for the Bluetooth OBU / card-reader device (not to be had here): one OBU with its ESAM and an inserted
// user card, keeping the card and OBU files in memory. It answers the frames the app's own OBU stacks write to its
// GATT characteristic; the Robolectric glue that puts it behind the Bluetooth shadows lives with the tests.
package device.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ObuDevice {
    /** Which radio front the OBU has: QF, link frames on FFE0/FFE1; JY, the same link frames inside protobuf messages on FEE7. */
    public enum Link { QF, JY }

    public static final UUID QF_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID QF_CHAR = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID JY_SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID JY_WRITE = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    public static final UUID JY_INDICATE = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final int AUTH_REQ = 10001, DATA_REQ = 10002, INIT_REQ = 10003, AUTH_RESP = 20001, DATA_PUSH = 30001;

    public final String name;
    public final String address;
    public final Link link;
    /** Files by "card/<sfi>", "esam/mf/<sfi>", "esam/df01/<sfi>" (sfi in hex). */
    public final Map<String, byte[]> files = new HashMap<>();
    public long balance;
    /** Card number the OBU keeps for itself (link commands CB/CC). */
    public String cardNumber = "";
    public boolean cardInserted = true;

    private final SecureRandom random = new SecureRandom();
    private String cardDf = "mf", esamDf = "mf";
    private final ByteArrayOutputStream linkIn = new ByteArrayOutputStream();
    private final ByteArrayOutputStream airIn = new ByteArrayOutputStream();
    private int airSeq;
    private byte[] lastReply = new byte[0];

    public ObuDevice(String name, String address, Link link) {
        this.name = name;
        this.address = address;
        this.link = link;
        files.put("card/15", new byte[50]);
        files.put("card/16", new byte[55]);
        files.put("esam/mf/01", new byte[41]);
        files.put("esam/df01/01", new byte[79]);
    }

    /** Writes hex at offset into a file (test set-up of what the device holds). */
    public ObuDevice put(String file, int offset, String hex) {
        byte[] b = hex(hex);
        System.arraycopy(b, 0, files.get(file), offset, b.length);
        return this;
    }

    public List<BluetoothGattService> services() {
        BluetoothGattService s = new BluetoothGattService(service(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        if (link == Link.QF) {
            s.addCharacteristic(characteristic(QF_CHAR, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        } else {
            s.addCharacteristic(characteristic(JY_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE));
            s.addCharacteristic(characteristic(JY_INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        }
        List<BluetoothGattService> list = new ArrayList<>();
        list.add(s);
        return list;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    public UUID service() {
        return link == Link.QF ? QF_SERVICE : JY_SERVICE;
    }

    /** The characteristic the device's answers go out on. */
    public UUID notifyCharacteristic() {
        return link == Link.QF ? QF_CHAR : JY_INDICATE;
    }

    /** Advertising data: flags, complete local name, the 128-bit service UUID. */
    public byte[] advertisement() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(2); o.write(0x01); o.write(0x06);
        byte[] n = name.getBytes(Charset.forName("US-ASCII"));
        o.write(n.length + 1); o.write(0x09); o.write(n, 0, n.length);
        o.write(17); o.write(0x07);
        long lo = service().getLeastSignificantBits(), hi = service().getMostSignificantBits();
        for (int i = 0; i < 8; i++) o.write((int) (lo >> (8 * i)));
        for (int i = 0; i < 8; i++) o.write((int) (hi >> (8 * i)));
        return o.toByteArray();
    }

    /** Notification or indication switched on: the JY front starts its handshake with the auth request. */
    public synchronized List<byte[]> onDescriptorWrite(UUID characteristic) {
        List<byte[]> out = new ArrayList<>();
        if (link == Link.JY && characteristic.equals(JY_INDICATE)) airFrame(AUTH_REQ, new byte[]{0x0A, 0x00}, out);
        return out;
    }

    /** A value written to the device; returns what it notifies back. */
    public synchronized List<byte[]> onWrite(byte[] value) {
        List<byte[]> out = new ArrayList<>();
        if (link == Link.QF) {
            out.addAll(linkFrame(value, 15));
            return out;
        }
        // JY: 20-byte pieces of FE 01, total length, command id, sequence, protobuf body
        if (airIn.size() == 0 && (value.length == 0 || value[0] != (byte) 0xFE)) return out;
        airIn.write(value, 0, value.length);
        byte[] a = airIn.toByteArray();
        if (a.length < 8 || a.length < ((a[2] & 0xFF) << 8 | (a[3] & 0xFF))) return out;
        airIn.reset();
        int cmd = (a[4] & 0xFF) << 8 | (a[5] & 0xFF);
        byte[] body = slice(a, 8, ((a[2] & 0xFF) << 8 | (a[3] & 0xFF)) - 8);
        if (cmd == AUTH_RESP) {
            airFrame(INIT_REQ, new byte[]{0x0A, 0x00}, out);
        } else if (cmd == DATA_PUSH) {
            for (byte[] reply : linkFrame(field(body, 2), 95)) {
                ByteArrayOutputStream req = new ByteArrayOutputStream();
                req.write(0x0A); req.write(0x00); req.write(0x12);
                writeVarint(req, reply.length);
                req.write(reply, 0, reply.length);
                req.write(0x18); req.write(0x00);
                airFrame(DATA_REQ, req.toByteArray(), out);
            }
        }
        return out;
    }

    /** Wraps a protobuf body in the FE header and cuts it into 20-byte pieces. */
    private void airFrame(int cmd, byte[] body, List<byte[]> out) {
        int len = body.length + 8;
        airSeq++;
        byte[] f = join(new byte[]{(byte) 0xFE, 0x01, (byte) (len >> 8), (byte) len, (byte) (cmd >> 8), (byte) cmd,
                (byte) (airSeq >> 8), (byte) airSeq}, body);
        for (int i = 0; i < f.length; i += 20) out.add(slice(f, i, Math.min(20, f.length - i)));
    }

    /** The bytes of a length-delimited protobuf field, or none. */
    static byte[] field(byte[] msg, int number) {
        int[] p = {0};
        while (p[0] < msg.length) {
            int key = varint(msg, p), type = key & 7;
            if (type == 0) { varint(msg, p); continue; }
            if (type != 2) return new byte[0];
            int len = varint(msg, p);
            if ((key >>> 3) == number) return slice(msg, p[0], len);
            p[0] += len;
        }
        return new byte[0];
    }

    static int varint(byte[] b, int[] p) {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            int x = b[p[0]++];
            v |= (x & 0x7F) << shift;
            if ((x & 0x80) == 0) return v;
        }
    }

    static void writeVarint(ByteArrayOutputStream o, int v) {
        while ((v & ~0x7F) != 0) { o.write((v & 0x7F) | 0x80); v >>>= 7; }
        o.write(v);
    }

    /**
     * One link frame: 0x33, sequence, frames-to-follow (bit 7 on the first), length, payload, XOR of bytes
     * 1..end-1. When the message is complete, returns the answer cut into frames of at most chunk payload bytes,
     * carrying the request's sequence number.
     */
    List<byte[]> linkFrame(byte[] frame, int chunk) {
        List<byte[]> out = new ArrayList<>();
        if (frame.length < 5 || frame[0] != 0x33 || xor(frame, 1, frame.length - 2) != frame[frame.length - 1]) {
            return out;
        }
        if ((frame[2] & 0x80) != 0) linkIn.reset();
        linkIn.write(frame, 4, frame.length - 5);
        if ((frame[2] & 0x7F) != 0) return out;
        byte[] reply = command(linkIn.toByteArray());
        if (reply == null) return out;
        int count = Math.max(1, (reply.length + chunk - 1) / chunk);
        for (int i = 0; i < count; i++) {
            int len = Math.min(chunk, reply.length - i * chunk);
            byte[] f = new byte[len + 5];
            f[0] = 0x33;
            f[1] = frame[1];
            f[2] = (byte) ((count - 1 - i) | (i == 0 ? 0x80 : 0));
            f[3] = (byte) len;
            System.arraycopy(reply, i * chunk, f, 4, len);
            f[len + 4] = xor(f, 1, len + 3);
            out.add(f);
        }
        return out;
    }

    /** A reassembled command frame: type byte A0..AB, answered with B0..BB. */
    byte[] command(byte[] m) {
        if (m.length == 0) return null;
        int type = m[0] & 0xFF;
        switch (type) {
            case 0xA0:
                return lastReply;
            case 0xA3:
            case 0xA4: {
                int len = (m[2] & 0xFF) | (m[3] & 0xFF) << 8;
                byte[] tlv = apdus(m, 4, len, type == 0xA3);
                return remember(type + 0x10, 0, tlv, true);
            }
            case 0xA5: {
                byte[] c = new byte[m[1] & 0xFF];
                System.arraycopy(m, 2, c, 0, c.length);
                return remember(0xB5, 0, obuCommand(c), false);
            }
            default:
                return remember(type + 0x10, 0, new byte[0], false);
        }
    }

    private byte[] remember(int code, int status, byte[] payload, boolean tagged) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(code); o.write(status);
        if (tagged) { o.write(0); o.write(payload.length); o.write(payload.length >> 8); } else { o.write(payload.length); }
        o.write(payload, 0, payload.length);
        return lastReply = o.toByteArray();
    }

    /** OBU-level commands of the link stack: C0 serial, C1 OBU id, C2 hardware version, C5 init, CB/CC card number. */
    byte[] obuCommand(byte[] c) {
        byte[] sys = files.get("esam/mf/01");
        switch (c[0] & 0xFF) {
            case 0xC0: return join(slice(c, 0, 1), slice(sys, 14, 4));
            case 0xC1: return join(slice(c, 0, 1), slice(sys, 10, 8));
            case 0xC2: return join(slice(c, 0, 1), new byte[]{slice(sys, 9, 1)[0]});
            case 0xCB: return join(slice(c, 0, 1), cardNumber.getBytes(Charset.forName("US-ASCII")));
            case 0xCC:
                cardNumber = new String(c, 1, c.length - 1, Charset.forName("US-ASCII"));
                return join(slice(c, 0, 1), new byte[]{0});
            default: return join(slice(c, 0, 1), new byte[]{0});
        }
    }

    /** TLV list of APDUs (tag, BER length, APDU) under one root; answers each in a TLV of the same tags. */
    byte[] apdus(byte[] m, int off, int len, boolean card) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] p = {off + 1};
        int total = berLength(m, p);
        int pos = p[0], end = pos + total;
        while (pos < end) {
            int tag = m[pos] & 0xFF;
            int[] q = {pos + 1};
            int l = berLength(m, q);
            byte[] apdu = slice(m, q[0], l);
            byte[] r = card ? card(apdu) : esam(apdu);
            body.write(tag);
            writeBer(body, r.length);
            body.write(r, 0, r.length);
            pos = q[0] + l;
        }
        byte[] b = body.toByteArray();
        ByteArrayOutputStream root = new ByteArrayOutputStream();
        root.write(0x81);
        writeBer(root, b.length);
        root.write(b, 0, b.length);
        return root.toByteArray();
    }

    public synchronized byte[] card(byte[] apdu) {
        if (!cardInserted) return sw(0x6A, 0x81);
        String[] df = {cardDf};
        byte[] r = iso(apdu, "card", df, "1001");
        cardDf = df[0];
        return r;
    }

    public synchronized byte[] esam(byte[] apdu) {
        String[] df = {esamDf};
        byte[] r = iso(apdu, "esam", df, "DF01");
        esamDf = df[0];
        return r;
    }

    /** SELECT, READ/UPDATE BINARY by short file id, GET CHALLENGE, GET BALANCE (ISO 7816-4 / PBOC). */
    private byte[] iso(byte[] a, String chip, String[] df, String adf) {
        if (a.length < 5) return sw(0x67, 0x00); // wrong length: no Lc or Le
        int cla = a[0] & 0xFF, ins = a[1] & 0xFF, p1 = a[2] & 0xFF, p2 = a[3] & 0xFF;
        int lc = a.length > 5 ? a[4] & 0xFF : 0;
        byte[] data = slice(a, 5, Math.min(lc, Math.max(0, a.length - 5)));
        int le = a.length == 5 ? a[4] & 0xFF : (a.length > 5 + lc ? a[5 + lc] & 0xFF : 0);
        switch (ins) {
            case 0xA4: {
                String fid = toHex(data);
                if (fid.isEmpty() || fid.equals("3F00")) df[0] = "mf";
                else if (fid.equalsIgnoreCase(adf) || fid.equals("1001") || fid.equals("DF01")) df[0] = "df01";
                else return sw(0x6A, 0x82);
                return sw(0x90, 0x00);
            }
            case 0xB0:
            case 0xD6: {
                if ((p1 & 0x80) == 0) return sw(0x69, 0x86);
                byte[] f = files.get(chip.equals("card") ? String.format("card/%02x", p1 & 0x1F)
                        : String.format("esam/%s/%02x", df[0], p1 & 0x1F));
                if (f == null || (chip.equals("card") && !df[0].equals("df01"))) return sw(0x6A, 0x82);
                if (ins == 0xB0) {
                    int n = le == 0 ? f.length - p2 : le;
                    if (p2 + n > f.length) return sw(0x6B, 0x00);
                    return join(slice(f, p2, n), sw(0x90, 0x00));
                }
                // With the secure-messaging bit of CLA set, the last 4 data bytes are cut off as
                // the MAC and never checked, while a PBOC card refuses an update whose MAC is
                // wrong.
                byte[] w = (cla & 0x04) != 0 ? slice(data, 0, data.length - 4) : data;
                if (p2 + w.length > f.length) return sw(0x6B, 0x00);
                System.arraycopy(w, 0, f, p2, w.length);
                return sw(0x90, 0x00);
            }
            case 0x84: {
                byte[] r = new byte[le == 0 ? 8 : le];
                random.nextBytes(r);
                return join(r, sw(0x90, 0x00));
            }
            case 0x5C: {
                if (!chip.equals("card")) return sw(0x6D, 0x00);
                byte[] b = {(byte) (balance >> 24), (byte) (balance >> 16), (byte) (balance >> 8), (byte) balance};
                return join(b, sw(0x90, 0x00));
            }
            default:
                return sw(0x6D, 0x00);
        }
    }

    static int berLength(byte[] b, int[] pos) {
        int first = b[pos[0]++] & 0xFF;
        if (first < 0x80) return first;
        int v = 0;
        for (int i = 0; i < (first & 0x7F); i++) v = v << 8 | (b[pos[0]++] & 0xFF);
        return v;
    }

    static void writeBer(ByteArrayOutputStream o, int len) {
        if (len < 0x80) { o.write(len); return; }
        int n = len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
        o.write(0x80 | n);
        for (int i = n - 1; i >= 0; i--) o.write(len >> (8 * i));
    }

    static byte xor(byte[] b, int off, int len) {
        byte x = 0;
        for (int i = 0; i < len; i++) x ^= b[off + i];
        return x;
    }

    static byte[] sw(int sw1, int sw2) {
        return new byte[]{(byte) sw1, (byte) sw2};
    }

    static byte[] slice(byte[] b, int off, int len) {
        byte[] r = new byte[Math.max(0, len)];
        System.arraycopy(b, off, r, 0, r.length);
        return r;
    }

    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.write(p, 0, p.length);
        return o.toByteArray();
    }

    public static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return r;
    }

    public static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }
}
