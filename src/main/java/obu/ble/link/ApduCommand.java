/*
 * Builds, encodes and parses a tree of tag-length-value nodes with BER-style lengths: one length
 * byte below 128, otherwise 0x80 plus the count of big-endian length bytes that follow. A node
 * holds either raw encoded bytes in data (tag, length field, value) or a list of child nodes, and
 * setting one clears the other. Callers build requests with setData or addChild and serialize them
 * with toBytes, which recurses through the children and sizes its buffer from encodedLength.
 * Replies go through parse, which splits nodes into children down to maxDepth and keeps nodes at
 * that depth raw. Status-word helpers read the final two bytes of data.
 */
package obu.ble.link;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ApduCommand {

    /**
     * Tag that reset and the no-argument constructor give a node; 0x80 is the same bit
     * isConstructed tests.
     */
    public static final int FLAG_ROOT = 0x80;
    public static final int FLAG_CHILD = (0x01 | 0x80);

    /**
     * Holds the complete encoded node (tag, length field, value), not just the value; it is null
     * while the node holds children or nothing.
     */
    public byte[] data;

    public List<ApduCommand> children = null;
    public ApduCommand parent = null;

    public byte tag = 0;

    /**
     * length counts value bytes and offset is where they start inside data; depth is 1 for a root
     * and one more per level below.
     */
    public int length = 0;
    public int offset = 0;
    public int depth = 1;

    public static final String TAG = "o";

    public static final boolean DEBUG = false;

    public ApduCommand() {
        reset();
    }

    public ApduCommand setTag(byte tag) {
        this.tag = tag;
        // Rewrites the tag byte in already-encoded data so toBytes stays consistent; data of one
        // byte or less is left alone.
        if (data != null && data.length>1) {
            data[0] = this.tag;
        }
        return this;
    }

    public ApduCommand setData(byte[] datas) {
        return setData(datas, 0, datas.length);
    }

    /**
     * Returns a copy of the value bytes, or an empty array when no raw data is held, as for a node
     * built from children.
     */
    public byte[] getValue() {
        if (data != null) {
            byte[] result = new byte[length];
            if (length>0) {
                System.arraycopy(data, offset, result, 0, length);
            }
            return result;
        }
        return new byte[0];
    }

    public byte getTag() { return tag; }

    /**
     * Rebuilds data as tag, length field, value. For 3 value bytes that is 1 + 1 + 3 = 5 bytes
     * with the value at offset 2; 200 bytes need the two-byte length field 0x81 0xC8, so the value
     * starts at offset 3.
     */
    public ApduCommand setData(byte[] datas, int position, int len) {
        if (children != null) {
            children = null;
        }
        int l = lengthBytes(len);
        data = new byte[1 + l + len];
        data[0] = tag;
        offset = writeLength(data, 1, len) + 1;
        length = len;
        if (length>0) {
            System.arraycopy(datas, position, data, offset, length);
        }
        return this;
    }

    public int childCount() {
        return children==null ? 0: children.size();
    }

    public ApduCommand getChild(int position) {
        return children==null ? null: children.get(position);
    }

    /**
     * True only when data ends in 0x90 0x00; a node holding children has no data and so never
     * counts as successful.
     */
    public boolean isSuccess() {
        return data != null && data.length >= 2
            && (0x90==(0xFF & data[data.length-2])) && (0x00==(0xFF & data[data.length-1]));
    }

    /**
     * A child list counts as non-empty even when it has no entries.
     */
    public boolean isEmpty() {
        if (children != null) {
            return false;
        }
        else if (data == null) {
            return true;
        }
        return length==0;
    }

    /**
     * Tests the 0x40 bit, which addChild sets for isTxn children; isConstructed tests 0x80, which
     * addChild sets on a last child and reset sets on a root.
     */
    public boolean isExtended() {
        return (tag & 0x40) != 0;
    }

    public boolean isConstructed() {
        return (tag & 0x80) != 0;
    }

    /**
     * depth is not touched, so a reset node keeps its level.
     */
    public void reset() {
        if (children != null) {
            children = null;
        }
        if (data != null) {
            data = null;
        }
        parent = null;
        length = 0;
        offset = 0;
        tag = (byte)FLAG_ROOT;
    }

    /**
     * Returns the value minus its trailing two status bytes; a value shorter than two bytes gives
     * an empty array.
     */
    public byte[] getBodyWithoutStatus() {
        if (data != null && length>=2) {
            byte[] result = new byte[length - 2];
            System.arraycopy(data, offset, result, 0, result.length);
            return result;
        }
        return new byte[0];
    }

    public String getBodyString() {
        if (data != null && data.length>=2) {
            return HexUtil.bytesToHexRange(data, offset, length-2);
        }
        return "";
    }

    /**
     * Combines the last two bytes of data big-endian, so 0x90 0x00 gives 0x9000; fewer than two
     * bytes gives -1.
     */
    public int getStatusWord() {
        if (data != null && data.length>=2) {
            return ((0xFF & data[data.length-2]) << 8) | (0xFF & data[data.length-1]);
        }
        return -1;
    }

    public String getStatusWordHex() {
        if (data != null && data.length>=2) {
            return HexUtil.bytesToHexRange(data, data.length-2, 2);
        }
        return "FFFF";
    }

    /**
     * A node with children is re-encoded on each call: the children's encoded sizes are summed,
     * then tag and length field are written, then each child's bytes in order. A raw node returns
     * its data array itself, so writing to the result changes the node.
     */
    public byte[] toBytes() {
        if (children != null) {
            int total = 0;
            for (int i = 0; i < children.size(); i++) {
                total += children.get(i).encodedLength();
            }
            byte[] lb = new byte[lengthBytes(total)];

            int off = 1 + lb.length + total;
            byte[] results = new byte[off];

            results[0] = tag;
            off = 1;
            off += writeLength(results, off, total);
            for (int i = 0; i < children.size(); i++) {
                byte[] bs = children.get(i).toBytes();
                System.arraycopy(bs, 0, results, off, bs.length);
                off += bs.length;
            }
            return results;
        }
        else if (data != null) {
            return data;
        }
        // With neither data nor children, the output is the tag followed by a zero length.
        return new byte[]{ tag, 0 };
    }

    public String toHexString() {
        byte[] data = toBytes();
        try {
            return HexUtil.bytesToHexRange(data, 0, data.length);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Gives the size toBytes produces for a raw or child-holding node; toBytes sizes its buffer
     * from these totals before copying, so the two must agree.
     */
    public int encodedLength() {
        if (children != null) {
            int total = 0;
            for (int i = 0; i < children.size(); i++) {
                total += children.get(i).encodedLength();
            }
            return 1 + lengthBytes(total) + total;
        }
        else if (data != null) {
            return data.length;
        }
        return 0;
    }

    /**
     * Gives the size of the length field writeLength emits: 1 below 128, else one prefix byte plus
     * one byte per significant byte, so 300 needs 3 (0x82 0x01 0x2C).
     */
    public int lengthBytes(int value) {
        if (value < 128) {
            return 1;
        }

        int i = 1;
        while (value > 0) {
            value >>= 8;
            i++;
        }
        return i;
    }

    public ApduCommand(byte tag) {
        reset();
        this.tag = tag;
    }

    public void addChild(byte[] datas, boolean last, boolean isTxn) {
        addChild(datas, 0, datas.length, last, isTxn);
    }
    public void addChild(String hexstring, boolean last, boolean isTxn) {
        byte[] datas = HexUtil.hexToBytes(hexstring);
        addChild(datas, 0, datas.length, last, isTxn);
    }

    /**
     * Switches the node to child mode and drops any raw data. Each child's tag is its 1-based
     * position, ORed with 0x80 if last and 0x40 if isTxn, so a third child that is last and isTxn
     * gets 0x03 | 0x80 | 0x40 = 0xC3.
     */
    public void addChild(byte[] datas, int position, int len, boolean last, boolean isTxn) {
        if (data != null) {
            data = null;
            length = 0;
            offset = 0;
        }
        if (children == null) {
            children = new ArrayList<>();
        }
        ApduCommand child = new ApduCommand();
        child.parent = this;
        child.depth = this.depth + 1;

        byte childTag = (byte)( (byte)(children.size() + 1) | (last ? 0x80 : 0x00) );
        child.setTag(isTxn ? (byte)(childTag | 0x40) : childTag);
        child.setData(datas, position, len);

        children.add(child);
    }

    public boolean parse(String hexstring, int maxDepth) {
        byte[] data = HexUtil.hexToBytes(hexstring);
        return parse(data, 0, data.length, maxDepth);
    }

    public boolean parse(byte[] datas, int maxDepth) {
        return parse(datas, 0, datas.length, maxDepth);
    }

    /**
     * Reads one node at position within the limit bytes that follow. A node above maxDepth is
     * split into children parsed in sequence from its value, and a node at maxDepth keeps its
     * header and value as raw data. For example, 80 03 01 01 AA with maxDepth 2 gives a root of
     * length 3 with one child whose data is 01 01 AA.
     */
    public boolean parse(byte[] datas, int position, int limit, int maxDepth) {

        if (children != null) {
            children = null;
        }
        if (data != null) {
            data = null;
        }
        // Rejects a null buffer, a negative start, fewer than two bytes, or a range that runs past
        // the end of the buffer.
        if (datas == null || position < 0 || limit < 2 || position > datas.length - limit) {
            return false;
        }
        tag = datas[position + 0];
        if (maxDepth < 1) {
            Log.d(TAG, "解析的层数据小于1");
            return false;
        }
        if (parent == null) {
            depth = 1;
        }
        else {
            depth = parent.depth + 1;
        }

        // In the short form the byte itself is the length, and the value starts two bytes in.
        if ((datas[position + 1] & 0xFF) <= 0x7F) {
            length = (datas[position + 1] & 0xFF);
            offset = 2;
        }
        else {
            int lenOffset = 2;
            int lenLen = (datas[position + 1] & 0x7F);
            // Allows at most four length bytes, all within the limit; a four-byte length with its
            // top bit set turns negative and is rejected below.
            if (lenLen > 4 || lenLen > limit - lenOffset) {
                return false;
            }

            length = 0;
            for (int i=0; i<lenLen; i++) {
                length = (length << 8) | (datas[position + lenOffset] & 0xFF);
                lenOffset++;
            }
            offset = lenOffset;
            if (length < 0) {
                return false;
            }
        }

        // The value must fit in the bytes still available, so neither the children nor the raw
        // copy read beyond limit.
        if (length > limit - offset) {
            return false;
        }

        if (depth < maxDepth) {
            if (children == null) {
                children = new ArrayList<>();
            }
            int l = offset + length;
            // Each child gets the remaining value bytes as its limit and is stepped over by its
            // encodedLength. One failing child fails the whole parse and leaves the children
            // parsed so far in place.
            for (int pos = offset; pos < l;) {
                ApduCommand child = new ApduCommand();
                child.parent = this;
                boolean isOK = child.parse(datas, position + pos, l - pos, maxDepth);
                if (!isOK) return false;
                pos += child.encodedLength();
                children.add(child);
            }
        }
        else {
            // offset and length are relative to position, so copying from position keeps offset
            // valid inside the new data.
            this.data = new byte[this.offset + this.length];
            System.arraycopy(datas, position, this.data, 0, this.data.length);
        }
        return true;
    }

    /**
     * Writes the length field at position and returns its byte count. For 128 and up, leading zero
     * bytes are skipped and the prefix is 0x80 plus the number of bytes kept.
     */
    public int writeLength(byte[] output, int position, int length) {
        int pos = 0x00;
        if (length >= 0 && length < 128) {
            output[position + pos] = (byte) length;
            pos += 1;
        } else {
            boolean notZero = false;
            for (int i = 0; i < 4; i++) {
                byte b = (byte) ((length >> (8 * (3 - i))) & 0xFF);
                if (notZero == false && b == 0) {
                    continue;
                }
                if (!notZero) {
                    output[position + pos] = (byte) (128 | (4 - i));
                    pos++;
                    notZero = true;
                }
                output[position + pos] = b;
                pos++;
            }
        }
        return pos;
    }

    /**
     * Reads four value bytes big-endian, starting pos bytes into the value, so 00 00 01 00 gives
     * 256; returns 0 when there is no data.
     */
    public int readIntAt(int pos) {
        if (data != null && data.length>=2) {
            int r = 0;
            for (int i=0; i<4; i++) {
                r = (r << 8) | (data[offset + pos + i] & 0xFF);
            }
            return r;
        }
        return 0;
    }
}
