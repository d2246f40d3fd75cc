/*
 * Encrypts and decrypts with triple DES in CBC mode with an IV of eight zero bytes. Both
 * directions use a 24-byte key from toDesedeKey. With NoPadding the input must be a multiple of
 * eight bytes, or doFinal throws. Any failure is printed and rethrown as IllegalStateException.
 */
package device.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDesUtil {
    public static final String CIPHER_TRANSFORMATION = "DESede/CBC/NoPadding";

    public static byte[] decrypt(byte[] ciphertext, byte[] keyHex) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, toDesedeKey(keyHex), new IvParameterSpec(zeroIv()));
            return cipher.doFinal(ciphertext);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Decryption failed", e);
        }
    }

    public static byte[] encrypt(byte[] plaintext, byte[] keyHex) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, toDesedeKey(keyHex), new IvParameterSpec(zeroIv()));
            return cipher.doFinal(plaintext);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /**
     * Builds the k1||k2||k1 layout from the first 16 bytes of the key. A key shorter than 16 bytes
     * makes arraycopy throw, and a fresh 24-byte array is returned instead.
     */
    public static byte[] expandKeyTo24(byte[] keyHex) {
        byte[] result = new byte[24];
        try {
            byte[] tmp = new byte[24];
            System.arraycopy(keyHex, 0, tmp, 0, 16);
            System.arraycopy(keyHex, 0, tmp, 16, 8);
            return tmp;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Copies the key and then repeats its first 8 bytes at positions 16..23, so a 16-byte key
     * k1||k2 becomes k1||k2||k1. Any failure is printed and yields null, which makes cipher.init
     * throw inside encrypt or decrypt.
     */
    public static SecretKey toDesedeKey(byte[] keyHex) {
        try {
            byte[] key24 = new byte[24];
            System.arraycopy(keyHex, 0, key24, 0, keyHex.length);
            for (int i = 0; i < 8; i++) {
                key24[i + 16] = keyHex[i];
            }
            return SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key24));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] zeroIv() {
        return new byte[8];
    }
}
