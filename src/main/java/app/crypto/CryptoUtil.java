/*
 * Static helpers that wrap JCA primitives: Base64 conversion through Base64Codec, message digests,
 * HmacMD5, and DES key generation, encryption and decryption. Keys cross method boundaries as
 * Base64 strings. generateHmacKey, generateDesKey and generateSeededDesKey produce them, and
 * hmacMd5, desEncrypt and desDecrypt decode them back to raw bytes before use. main runs the
 * helpers in sequence, feeds each generated key into the matching operation and prints the
 * results.
 */
package app.crypto;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    public static final String EMPTY_ALGORITHM = "";
    /**
     * SHA is the standard JCA alias for SHA-1, which yields a 20-byte digest.
     */
    public static final String ALGORITHM_SHA = "SHA";
    public static final String ALGORITHM_HMAC_MD5 = "HmacMD5";
    public static final String ALGORITHM_DES = "DES";

    // Base64 decode binary
    public static byte[] decodeBase64(String encoded) throws Exception {
        return Base64Codec.decode(encoded);
    }

    // digest byte array with the algorithm named by EMPTY_ALGORITHM
    public static byte[] digestDefault(byte[] data) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(EMPTY_ALGORITHM);
        digest.update(data);
        return digest.digest();
    }

    // Generate SHA hash
    public static byte[] sha1Digest(byte[] data) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(ALGORITHM_SHA);
        digest.update(data);
        return digest.digest();
    }

    // Generate desKey Object
    public static Key desKey(byte[] keyBytes) throws Exception {
        Key secretKey;
        // DESKeySpec takes the first 8 bytes of keyBytes and throws InvalidKeyException if fewer
        // than 8 are given.
        DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM_DES);
        secretKey = keyFactory.generateSecret(desKeySpec);
        return secretKey;
    }

    // Base64 encode bytes
    public static String encodeBase64(byte[] input) throws Exception {
        return Base64Codec.encode(input);
    }

    // DES Decryption
    public static byte[] desDecrypt(byte[] data, String base64Key) throws Exception {
        byte[] decodedKey = decodeBase64(base64Key);
        Key key = desKey(decodedKey);
        // A bare DES transformation uses the provider's default mode and padding, so decryption
        // round-trips only with data produced by desEncrypt under the same provider and key.
        Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    // Generate a Base64 encoded HmacMD5 key
    public static String generateHmacKey() throws Exception {
        // The generator uses its default size and randomness, and the raw key is returned
        // Base64-encoded for hmacMd5.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM_HMAC_MD5);
        SecretKey secretKey = keyGenerator.generateKey();
        return encodeBase64(secretKey.getEncoded());
    }

    // HMac by MD5
    public static byte[] hmacMd5(byte[] data, String base64Key) throws Exception {
        byte[] decodedKey = decodeBase64(base64Key);
        // SecretKeySpec accepts key bytes of any non-empty length; HMAC hashes keys longer than
        // MD5's 64-byte block first.
        SecretKey secretKey = new SecretKeySpec(decodedKey, ALGORITHM_HMAC_MD5);
        // The algorithm comes from the key, so this is HmacMD5 with a 16-byte output.
        Mac hmac = Mac.getInstance(secretKey.getAlgorithm());
        hmac.init(secretKey);
        return hmac.doFinal(data);
    }

    // Generate desKey for desEncryption (and decryption)
    public static String generateDesKey() throws Exception {
        // A null seed makes generateSeededDesKey use a self-seeded SecureRandom.
        return generateSeededDesKey(null);
    }

    // DES Encryption
    public static byte[] desEncrypt(byte[] data, String base64Key) throws Exception {
        byte[] decodedKey = decodeBase64(base64Key);
        Key key = desKey(decodedKey);
        // Same string as ALGORITHM_DES, so the transformation matches the one desDecrypt uses.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public static void main(String[] args) {
        // UnsupportedEncodingException must be caught before Exception, because Java rejects a
        // catch of a subtype that follows its supertype; both only print the stack trace.
        try {
            byte[] data = "".getBytes("UTF-8");
            String encodedData = encodeBase64(data);
            System.out.println("" + encodedData);

            byte[] decodedData = decodeBase64(encodedData);
            System.out.println("" + new String(decodedData, "UTF-8"));

            data = "".getBytes();
            byte[] digest = digestDefault(data);
            System.out.println("" + new BigInteger(digest).toString(16));

            data = "".getBytes();
            digest = sha1Digest(data);
            System.out.println("" + new BigInteger(digest).toString(16));

            String keyBase64 = generateHmacKey();
            System.out.println("" + keyBase64);

            data = "".getBytes();
            digest = hmacMd5(data, keyBase64);
            System.out.println("" + new BigInteger(digest).toString(16));

            keyBase64 = generateDesKey();
            System.out.println("" + keyBase64);

            data = "".getBytes("UTF-8");
            // Encrypts and then decrypts with the same Base64 key to show the round trip.
            byte[] encryptedData = desEncrypt(data, keyBase64);
            System.out.println("" + new BigInteger(encryptedData).toString(16));

            byte[] decryptedData = desDecrypt(encryptedData, keyBase64);
            System.out.println("" + new String(decryptedData, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Generate key for desEncryption seeded by a specific base64 encoded String
    public static String generateSeededDesKey(String seedBase64) throws Exception {
        SecureRandom random;
        // A supplied seed is Base64-decoded and passed to the SecureRandom constructor; otherwise
        // the instance seeds itself.
        if (seedBase64 != null) {
            byte[] seedBytes = decodeBase64(seedBase64);
            random = new SecureRandom(seedBytes);
        } else {
            random = new SecureRandom();
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM_DES);
        // With no key size given, DES keys are generated at their fixed 8-byte encoded length.
        keyGenerator.init(random);
        return encodeBase64(keyGenerator.generateKey().getEncoded());
    }
}
