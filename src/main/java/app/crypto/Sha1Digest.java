/*
 * Computes the SHA-1 digest of a whole byte array in one call. digest has updateDigest reset
 * hashState from initialHash, padMessage extend the input to whole 64-byte blocks, and each block
 * loaded as 16 big-endian words into messageSchedule before processBlock folds it into hashState.
 * The five state words are then written out big-endian as 20 bytes. hashState and messageSchedule
 * are instance fields shared by these methods, so concurrent calls on one instance would overwrite
 * each other's data, while sequential calls are independent.
 */
package app.crypto;

public class Sha1Digest
{

    //SHA1杂凑算法
    //hashState作为全局变量


    //初始杂凑值H0---H4
    public final int[] initialHash = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0};

    //创建一个长度为5的整型数组hashState，用于存放SHA1算法运行过程中的数据值
    public int[] hashState = new int[5];
    //用于存放每轮使用的消息字
    //t = （0，79）循环次数：80次
    public int[] messageSchedule = new int[80];

    //  消息块处理函数
    // 后64(16-79)次循环  让 MT=MT - 3XOR MT - 8 XOR MT - 14 XOR MT - 16,并向左循环移动一位
    private void processBlock() {
        //16~79次循环
        for (int t = 16; t <= 79; t++) {
            // Each word 16..79 is built from four earlier words, so words 0..15 must already hold
            // the current block when processBlock is called.
            int x = messageSchedule[t - 3] ^ messageSchedule[t - 8] ^ messageSchedule[t - 14] ^ messageSchedule[t - 16];
            x = rotateLeft(x, 1);
            messageSchedule[t] = x;
        }
        //创建变量组
        int[] va = new int[5];//创建va数组用于存放a---e
        // Working variables a..e start from the state left by the previous block, or from
        // initialHash for the first block.
        for (int i = 0; i < 5; i++) {
            va[i] = hashState[i];
        }
        //80次循环:
        //0-19
        for (int t = 0; t <= 19; t++) {
            // Each round shifts the five variables down one place, with b rotated by 30 into c.
            // int addition wraps modulo 2^32, which is what SHA-1 needs. The four 20-round groups
            // differ only in the mixing function and the round constant.
            int tmp = rotateLeft(va[0], 5) + choose(va[1], va[2], va[3]) + va[4] + messageSchedule[t] + 0x5a827999;
            va[4] = va[3];
            va[3] = va[2];
            va[2] = rotateLeft(va[1], 30);
            va[1] = va[0];
            va[0] = tmp;
        }
        //20-39
        for (int t = 20; t <= 39; t++) {
            // Rounds 20-39 and 60-79 both use parity and differ only in the constant.
            int tmp = rotateLeft(va[0], 5) + parity(va[1], va[2], va[3]) + va[4] + messageSchedule[t] + 0x6ed9eba1;
            va[4] = va[3];
            va[3] = va[2];
            va[2] = rotateLeft(va[1], 30);
            va[1] = va[0];
            va[0] = tmp;
        }
        //40-59
        for (int t = 40; t <= 59; t++) {
            int tmp = rotateLeft(va[0], 5) + majority(va[1], va[2], va[3]) + va[4] + messageSchedule[t] + 0x8f1bbcdc;
            va[4] = va[3];
            va[3] = va[2];
            va[2] = rotateLeft(va[1], 30);
            va[1] = va[0];
            va[0] = tmp;
        }
        //60-79
        for (int t = 60; t <= 79; t++) {
            int tmp = rotateLeft(va[0], 5) + parity(va[1], va[2], va[3]) + va[4] + messageSchedule[t] + 0xca62c1d6;
            va[4] = va[3];
            va[3] = va[2];
            va[2] = rotateLeft(va[1], 30);
            va[1] = va[0];
            va[0] = tmp;
        }

        //最终结果累加到hash0~hash4
        for (int i = 0; i < 5; i++) {
            // The block's result is added to the incoming state rather than replacing it, which is
            // how the state chains from one block to the next.
            hashState[i] += va[i];
        }

        //每次运行后清除消息字数组
        for (int i = 0; i < messageSchedule.length; i++) {
            // Zeroing all 80 words does not affect later blocks, because updateDigest overwrites
            // words 0..15 and processBlock recomputes 16..79 each time.
            messageSchedule[i] = 0;
        }
    }

    //第一步 消息填充
    private byte[] padMessage(byte[] data) {
        // The result is always a whole number of 64-byte blocks: the data, then 0x80, then zeros,
        // then the 8-byte bit length.
        int dataSize = data.length;//原始长度
        //调整后长度
        int adjSize = 0;
        //最后一个不满64字节的块中的字节个数
        int paddingBlockCount = dataSize % 64;
        //填充长度，剩下8个字节用于存放数据长度
        int paddingCount = 63;
        //adjSize为新字节数组长度，dataSize为原始长度
        if (paddingBlockCount < 56) {
            // When the remainder r is below 56, the last block has room for 0x80, 55 - r zeros and
            // the length. For a one-byte input r = 1, which gives 54 zeros and adjSize = 1 - 1 +
            // 64 = 64.
            paddingCount = 56 - paddingBlockCount - 1;
            adjSize = dataSize - paddingBlockCount + 8 * 8;
        } else if (paddingBlockCount == 56) {
            // When r is exactly 56, paddingCount stays 63: 7 zeros finish the block and 56 more
            // fill an extra block before the length, adding 1 + 63 + 8 = 72 bytes.
            adjSize = dataSize + 8 + 64;
        } else {
            // When r is 57 to 63, the length no longer fits, so the zeros run into an extra block.
            // For r = 60, paddingCount = 59 and adjSize = dataSize + 68, filling the last two
            // blocks with 60 + 1 + 59 + 8 = 128 bytes.
            paddingCount = 64 - paddingBlockCount - 1 + 56;
            adjSize = dataSize + 64 - paddingBlockCount + 64;
        }
        //创建一个新数组，长度为adjSize，并拷贝data（原始数据）
        byte[] adjBlock = new byte[adjSize];
        // A new Java array starts zero-filled, so the zero loop below mainly moves index to where
        // the length goes.
        System.arraycopy(data, 0, adjBlock, 0, dataSize);
        //填充0x80，目的是表示填充开始
        adjBlock[dataSize] = (byte) 0x80;

        //从index=dataSize+1起填充paddingCount个0
        int index = dataSize + 1;
        for (int cp = 0; cp < paddingCount; cp++, index++) {
            adjBlock[index] = 0;
        }
        //消息的二进制位长度
        long msgLen = dataSize * 8L;

        //将消息的二进制长度以大端序写入adjBlock，一共8个字节
        adjBlock[index++] = (byte) (msgLen >> 56);
        // The most significant byte comes first. A one-byte input gives msgLen 8, so the eight
        // bytes are all 0 except the last, which is 0x08.
        adjBlock[index++] = (byte) (msgLen >> 48 & 0xff);
        adjBlock[index++] = (byte) (msgLen >> 40 & 0xff);
        adjBlock[index++] = (byte) (msgLen >> 32 & 0xff);
        adjBlock[index++] = (byte) (msgLen >> 24 & 0xff);
        adjBlock[index++] = (byte) (msgLen >> 16 & 0xff);
        adjBlock[index++] = (byte) (msgLen >> 8 & 0xff);

        adjBlock[index++] = (byte) (msgLen & 0xff);
        return adjBlock;
    }


    /**
     * Concatenates two uppercase hex digits per byte, so 20 bytes give 40 characters; an empty
     * array gives an empty string.
     */
    public static String toHexString(byte[] data) {
        String s = "";
        for (int i = 0; i < data.length; i++) {
            s += byteToHex(data[i]);
        }
        return s;
    }

    //将原始数据data计算哈希值，并返回计算后的哈希值长度
    private int updateDigest(byte[] data) {
        //hash0 hash1 hash2 hash3 hash4 中1732584193  -271733879  -1732584194   271733878   -1009589776
        System.arraycopy(this.initialHash, 0, this.hashState, 0, initialHash.length);

        //第一步填充的原始数据转化为一个byte数组adjBlock
        byte[] adjBlock = padMessage(data);
        //处理消息块
        int c = adjBlock.length / (16 * 4);

        // The length of adjBlock is a multiple of 64, so c counts whole blocks with nothing left
        // over.
        for (int blockCount = 0; blockCount < c; blockCount++) {
            //每块的64个字节转换为16个32位整数
            for (int i = 0; i < 16; i++) {
                // Word i of the block is read from offset blockCount * 64 + 4i.
                messageSchedule[i] = readWordBigEndian(adjBlock, blockCount * 64 + i * 4);
            }
            processBlock();
        }
        // Always 20, the digest length in bytes; digest ignores this value.
        return 20;
    }

    /**
     * Returns 40 uppercase hex characters.
     */
    public String hashToHex(byte[] data) {
        byte ch[] = digest(data);
        return toHexString(ch);
    }

    //大端序转换：四个字节转int
    private int readWordBigEndian(byte[] data, int offset) {
        //转int  大端序
        return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | (data[offset + 3] & 255) << 0;
    }

    //大端序
    private void writeWordBigEndian(int val, byte[] data, int offset) {
        // The most significant byte is written first, so 0x67452301 becomes the bytes 67 45 23 01;
        // the byte cast keeps only the low 8 bits of each shift.
        data[offset] = (byte) (val >>> 24);
        data[offset + 1] = (byte) (val >>> 16);
        data[offset + 2] = (byte) (val >>> 8);
        data[offset + 3] = (byte) (val >>> 0);
    }

    //十六进制字符
    public static String byteToHex(byte num) {
        char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexDigits = new char[2];
        // The byte is sign-extended to int before the shift, and & 0xF keeps only its high nibble.
        // For (byte) 0xAB that is 0xA, and with the low nibble the result is "AB".
        hexDigits[0] = digits[(num >>> 4) & 0xF];
        hexDigits[1] = digits[(num & 0xF)];
        return new String(hexDigits);
    }


    //SHA1对外接口
    public byte[] digest(byte[] data) {
        // The return value is ignored; the final state is read from hashState.
        updateDigest(data);
        //创建一个长度为20的字节数组，用于存储哈希值的结果
        byte[] res = new byte[20];
        for (int i = 0; i < hashState.length; i++) {
            // Word i fills bytes 4i to 4i+3 of the result.
            writeWordBigEndian(hashState[i], res, i * 4);  // 大端存储

        }
        return res;
    }


    public static void main(String[] args) {
        // Prints a label, then the SHA-1 hex of the bytes of "1" in the platform default charset.
        System.out.println("1");
        Sha1Digest s = new Sha1Digest();
        String str = s.hashToHex("1".getBytes());
        System.out.println(str);
    }

    //辅助方法assist
    //rotateLeft()      循环左移 例如00000001循环左移动一位变为00000010，最左边的位移到最右边
    //choose()          选择  x的位为1选y，否则选z
    //parity()          x的奇偶校验 x^y^z
    //majority()        多数算法决策  x与y或x与z或y与z


    //对x进行循环左移n位
    private int rotateLeft(int x, int n) {

        // Bits shifted out on the left come back on the right through the unsigned shift, so
        // 0x80000001 rotated by 1 gives 0x00000003. This works for n from 1 to 31, and only 1, 5
        // and 30 are used.
        return x >>> (32 - n) | x << n;
    }

    private int choose(int x, int y, int z) {
        // With x = 1100, y = 1010 and z = 0101, (~x & z) = 0001 and (y & x) = 1000, giving 1001.
        return (~x & z) | (y & x);

    }

    private int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private int majority(int x, int y, int z) {
        // A bit is set when at least two inputs have it: 1100, 1010 and 0110 give 1110.
        return (x & z) | (x & y) | (y & z);
    }
}
