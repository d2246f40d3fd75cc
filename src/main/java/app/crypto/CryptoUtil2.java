/*
 * Works on hex strings throughout. hexBytes turns the input into bytes, des and sm4Block run one
 * ECB block at a time, and hex turns the result back into uppercase text. Both the DES group
 * (cipher and its aliases) and the SM4 group (smCipher and its aliases) have a MAC that XORs each
 * padded data block into a chaining block and then encrypts it. Exceptions such as bad hex, or an
 * unpadded length that is not a block multiple, end in the catch blocks.
 */
package app.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Card and secure-element crypto the OBU command sets use, on hex strings: DES/3DES (ECB) and SM4 (ECB), the PBOC
 * MACs over them (data padded with 80 00.., chained from the challenge padded with zeros), and the key derivation of
 * a session key by 3DES. An op byte 0 or int 1 encrypts, as the callers pass them; a failure gives null.
 */
public class CryptoUtil2 {
    private static final String SM4_SBOX = "d690e9fecce13db716b614c228fb2c052b679a762abe04c3aa441326498606999c4250f491ef987a33540b43edcfac62e4b31ca9c908e89580df94fa758f3fa64707a7fcf37317ba83593c19e6854fa8686b81b27164da8bf8eb0f4b70569d351e240e5e6358d1a225227c3b01217887d40046579fd327524c3602e7a0c4c89eeabf8ad240c738b5a3f7f2cef96115a1e0ae5da49b341a55ad933230f58cb1e31df6e22e8266ca60c02923ab0d534e6fd5db3745defd8e2f03ff6a726d6c5b518d1baf92bbddbc7f11d95c411f105ad80ac13188a5cd7bbd2d74d012b8e5b4b08969974a0c96777e65b9f109c56ec68418f07dec3adc4d2079ee5f3ed7cb3948";
    private static final int[] FK = {0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc};

    /** 3DES (DES for an 8-byte key) on data; op 0 encrypts, 1 decrypts; pad adds 80 00.. before encrypting. */
    public static String cipher(byte op, byte mode, String data, String key, boolean pad) {
        try {
            // Padding is applied only when encrypting. Otherwise the data must already be a
            // multiple of 8 bytes, or NoPadding throws.
            return hex(des(op == 0, hexBytes(key), hexBytes(op == 0 && pad ? pad(data, 8) : data)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String encryptData(byte op, byte mode, String data, String key, boolean pad) {
        return cipher(op, mode, data, key, pad);
    }

    public static String cipherBlock(byte op, byte mode, String data, String key) {
        return cipher(op, mode, data, key, false);
    }

    public static String encrypt(byte op, byte mode, String data, String key) {
        return cipher(op, mode, data, key, false);
    }

    /** Session key: the diversification data encrypted under the key. */
    public static String deriveKey(byte op, byte mode, String data, String key) {
        return cipher(op, mode, data, key, false);
    }

    public static String decrypt(String data, String key) {
        return cipher((byte) 1, (byte) 0, data, key, false);
    }

    /** Decrypts under the built-in key of the mode (1 SM4, else 3DES); the key is blank in this tree. */
    public static String decryptWithMode(String data, int mode) {
        return mode == 1 ? smCipher("", 0, data, false) : decrypt(data, "");
    }

    /** The key file entry decrypted under its two key halves. */
    public static String decodeKey(String data, String keyLeft, String keyRight) {
        return decrypt(data, keyLeft + keyRight);
    }

    /** 3DES MAC (ISO 9797-1 algorithm 3 with a 16-byte key, algorithm 1 with 8): the first 4 bytes. */
    public static String mac(String key, String challenge, String data) {
        return calcMac(key, challenge, data);
    }

    public static String calculateMac(String key, String challenge, String data) {
        return calcMac(key, challenge, data);
    }

    public static String calcMac(String key, String iv, String data) {
        try {
            byte[] k = hexBytes(key);
            // The chain uses only the first 8 key bytes; the right half of a 16-byte key is
            // applied once, at the end.
            byte[] left = java.util.Arrays.copyOf(k, 8);
            // The challenge is filled with '0' digits, or cut, to 16 hex digits, which is one DES
            // block.
            byte[] block = hexBytes(pad0(iv, 16));
            // 80 is always appended here, unlike in pad(). For example, data 1234 becomes
            // 1234800000000000, one block, and 8 bytes of data become two blocks.
            byte[] d = hexBytes(pad(data + "80", 8, true));
            for (int i = 0; i < d.length; i += 8) {
                for (int j = 0; j < 8; j++) block[j] ^= d[i + j];
                block = des(true, left, block);
            }
            if (k.length == 16) {
                byte[] right = java.util.Arrays.copyOfRange(k, 8, 16);
                // The last block is decrypted with the right half and encrypted again with the
                // left, so it gets full two-key 3DES.
                block = des(true, left, des(false, right, block));
            }
            // Keeps 8 hex digits, the 4 MAC bytes.
            return hex(block).substring(0, 8);
        } catch (Exception e) {
            return null;
        }
    }

    /** SM4 (ECB); op 1 encrypts, 0 decrypts; pad adds 80 00.. before encrypting. */
    public static String smCipher(String key, int op, String data, boolean pad) {
        try {
            // SM4 blocks are 16 bytes. Data that is not a multiple of 16 makes sm4Block read past
            // the array end, which the catch turns into null.
            byte[] d = hexBytes(op == 1 && pad ? pad(data, 16) : data);
            byte[] out = new byte[d.length];
            // Decryption uses the same block routine, given the round keys in reverse order.
            int[] rk = sm4Keys(hexBytes(key), op == 1);
            for (int i = 0; i < d.length; i += 16) System.arraycopy(sm4Block(rk, d, i), 0, out, i, 16);
            return hex(out);
        } catch (Exception e) {
            return null;
        }
    }

    public static String cipherAlt(String key, int op, String data, boolean pad) {
        return smCipher(key, op, data, pad);
    }

    public static String smCipherBlock(String key, int op, String data) {
        return smCipher(key, op, data, false);
    }

    public static String cipherAltBlock(String key, int op, String data) {
        return smCipher(key, op, data, false);
    }

    /** SM4 MAC: CBC from the challenge padded with zeros to 16 bytes; the first 4 bytes. */
    public static String smMac(String key, String challenge, String data) {
        try {
            int[] rk = sm4Keys(hexBytes(key), true);
            // The challenge is filled or cut to 32 hex digits, which is one SM4 block.
            byte[] block = hexBytes(pad0(challenge, 32));
            byte[] d = hexBytes(pad(data + "80", 16, true));
            for (int i = 0; i < d.length; i += 16) {
                for (int j = 0; j < 16; j++) block[j] ^= d[i + j];
                block = sm4Block(rk, block, 0);
            }
            return hex(block).substring(0, 8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String macAlt(String key, String challenge, String data) {
        return smMac(key, challenge, data);
    }

    private static byte[] des(boolean encrypt, byte[] key, byte[] data) throws Exception {
        Cipher c;
        if (key.length == 8) {
            c = Cipher.getInstance("DES/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        } else {
            // A 16-byte key K1K2 is extended to K1K2K1, the 24-byte layout DESede takes for
            // two-key 3DES: bytes 0 to 15, then bytes 0 to 7 again.
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
            c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
        }
        return c.doFinal(data);
    }

    private static int[] sm4Keys(byte[] key, boolean encrypt) {
        int[] k = new int[36], rk = new int[32];
        // The four key words are XORed with FK. Each later word mixes the previous three with a
        // constant built from the bytes (4i+j)*7 mod 256.
        for (int i = 0; i < 4; i++) k[i] = word(key, 4 * i) ^ FK[i];
        for (int i = 0; i < 32; i++) {
            int ck = 0;
            for (int j = 0; j < 4; j++) ck = ck << 8 | ((4 * i + j) * 7 & 0xFF);
            int t = tau(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ ck);
            k[i + 4] = k[i] ^ t ^ Integer.rotateLeft(t, 13) ^ Integer.rotateLeft(t, 23);
            // Decryption stores the same round keys back to front.
            rk[encrypt ? i : 31 - i] = k[i + 4];
        }
        return rk;
    }

    private static byte[] sm4Block(int[] rk, byte[] in, int off) {
        int[] x = new int[36];
        for (int i = 0; i < 4; i++) x[i] = word(in, off + 4 * i);
        for (int i = 0; i < 32; i++) {
            // Each of the 32 rounds makes a new word from the previous three and one round key.
            int t = tau(x[i + 1] ^ x[i + 2] ^ x[i + 3] ^ rk[i]);
            x[i + 4] = x[i] ^ t ^ Integer.rotateLeft(t, 2) ^ Integer.rotateLeft(t, 10) ^ Integer.rotateLeft(t, 18) ^ Integer.rotateLeft(t, 24);
        }
        byte[] out = new byte[16];
        for (int i = 0; i < 4; i++) {
            // Output words are taken in reverse order, from x35 down to x32.
            int w = x[35 - i];
            for (int j = 0; j < 4; j++) out[4 * i + j] = (byte) (w >>> (24 - 8 * j));
        }
        return out;
    }

    private static int tau(int a) {
        int r = 0;
        for (int j = 0; j < 4; j++) {
            int b = a >>> (24 - 8 * j) & 0xFF;
            // Each byte of the word is looked up in the S-box string, which holds two hex digits
            // per entry.
            r = r << 8 | Integer.parseInt(SM4_SBOX.substring(2 * b, 2 * b + 2), 16);
        }
        return r;
    }

    private static int word(byte[] b, int off) {
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }

    /** Adds 80 then 00s up to a multiple of the block, unless the length is one already. */
    private static String pad(String data, int block) {
        // Data that is already a block multiple gets no padding. For example, 5 bytes become those
        // 5, then 80, then two 00, for 8 in all.
        return (data.length() / 2) % block == 0 ? data : pad(data + "80", block, true);
    }

    private static String pad(String data, int block, boolean zeros) {
        StringBuilder s = new StringBuilder(data);
        while ((s.length() / 2) % block != 0) s.append("00");
        return s.toString();
    }

    private static String pad0(String hex, int len) {
        StringBuilder s = new StringBuilder(hex == null ? "" : hex);
        while (s.length() < len) s.append('0');
        // Longer input is truncated to len hex digits.
        return s.substring(0, len);
    }

    private static byte[] hexBytes(String s) {
        // Reads pairs of hex digits. A trailing odd digit is dropped, and a non-hex pair throws
        // NumberFormatException, which the public methods turn into null.
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return r;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // A negative byte still prints as two digits; for example, -1 becomes FF, because %X on a
        // Byte adds 256.
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }
}
