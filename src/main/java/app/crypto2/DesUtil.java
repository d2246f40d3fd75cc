/*
 * Runs single-block DES over hex strings and builds on it a two-key triple DES
 * (encrypt-decrypt-encrypt and its inverse), a paired encryption of data and its inverted bytes,
 * and a chained MAC. Each DES step decodes hex through HexUtil, runs a DES/ECB/NoPadding cipher,
 * and re-encodes the result as upper-case hex. The two-key operations read the first 16 key hex
 * characters as the outer key and the next 16 as the middle key. No state is shared, and each call
 * builds its own key and cipher.
 */
package app.crypto2;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES EDE
 */
public final class DesUtil {

	/**
	 * With NoPadding, the data must be a whole number of 8-byte blocks (16 hex characters each),
	 * or doFinal throws.
	 */
	public static String desDecryptBlock(String strDataHex, String strKeyHex)
			throws Exception {
		String DES = "DES";
		String Algorithm = "DES/ECB/NoPadding";

		String ret = "";
		try {
			byte[] src = HexUtil.hexToBytes(strDataHex);
			byte[] byteKey = HexUtil.hexToBytes(strKeyHex);

			// DESKeySpec reads the first 8 key bytes, so the key needs at least 16 hex characters
			// or this throws InvalidKeyException.
			DESKeySpec desKeySpec = new DESKeySpec(byteKey);
			SecretKeyFactory keyfactory = SecretKeyFactory
					.getInstance(DES);
			SecretKey key = keyfactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance(Algorithm);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] cipherByte = cipher.doFinal(src);
			ret = HexUtil.bytesToHex(cipherByte);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return ret;
	}

	/**
	 * Same block-size and key-length rules as desDecryptBlock, in encrypt mode.
	 */
	public static String desEncryptBlock(String strDataHex, String strKeyHex)
			throws Exception {

		String DES = "DES";
		String Algorithm = "DES/ECB/NoPadding";

		String ret = "";
		try {
			byte[] src = HexUtil.hexToBytes(strDataHex);
			byte[] byteKey = HexUtil.hexToBytes(strKeyHex);

			DESKeySpec desKeySpec = new DESKeySpec(byteKey);
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance(DES);
			SecretKey key = keyfactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance(Algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] cipherByte = cipher.doFinal(src);
			ret = HexUtil.bytesToHex(cipherByte);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return ret;
	}

	/**
	 * 使用MAC密钥对一段MESSAGE做MAC计算。
	 */
	public static String macMessage(String message, String mackey)
			throws Exception {
		String ret = "";
		
		try {
			
			// Only a 32-hex-character two-key MAC key is accepted, and any other length returns
			// null instead of throwing.
			if (!(mackey.length() == 32 ))
				return null;

			int n = message.length();
			// xn counts 16-character blocks, for example n = 20 gives xn = 2.
			int xn = n / 16 + 1;

			String[] blocks = new String[xn];
			String blockmdata = "";

			if (n % 16 == 0) { //当长度已经是8字节的倍数时，需要另取一组。
				blockmdata = message + "";
			} else {
				blockmdata = message + "80";
				for (int i = 0; i < (15 - (n % 16)); i++) {
					blockmdata = blockmdata + "00";
				}
			}

			for (int i = 0; i < xn; i++) {
				String temp = blockmdata.substring(i * 16, i * 16 + 16); // 分组
				blocks[i] = temp;

			}

			// Chaining: each later block is XORed with the single-DES encryption of the running
			// value under the first key half.
			for (int i = 0; i < xn; i++) {
				if (i == 0) {
					ret = HexUtil.xorHexStrings(blocks[0],
							"");
				} else {
					String desKey = mackey.substring(0, 16);
					String temp = desEncryptBlock(ret, desKey);
					ret = HexUtil.xorHexStrings(blocks[i], temp);
				}
			}
			
				// Only this final step uses the second key half, through a full triple-DES
				// encryption of the chained value.
				ret = encryptDual(mackey,ret);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return ret;

	}

	/**
	 * Inverse of encryptDual: decrypt with the first half, encrypt with the second, and decrypt
	 * with the first again; a key shorter than 32 characters makes substring throw.
	 */
	public static String decryptDual(String keyHex, String inputDataHex)
			throws Exception {
		String whiteKey = keyHex.substring(0, 16);
		String tmp1 = desDecryptBlock(inputDataHex, whiteKey);

		String blackKey = keyHex.substring(16, 16 + 16);

		String tmp2 = desEncryptBlock(tmp1, blackKey);

		whiteKey = keyHex.substring(0, 16);
		return desDecryptBlock(tmp2, whiteKey);
	}

	/**
	 * When both key halves are equal, the middle two steps cancel and the result equals single DES
	 * under that key.
	 */
	public static String encryptDual(String keyHex, String inputDataHex)
			throws Exception {
		String whiteKey = keyHex.substring(0, 16);
		String result = desEncryptBlock(inputDataHex, whiteKey);

		
		String blackKey = keyHex.substring(16, 16 + 16);

		String tmp1 = desDecryptBlock(result, blackKey);

		whiteKey = keyHex.substring(0, 16);
		result = desEncryptBlock(tmp1, whiteKey);
		return result;
	}

	/**
	 * The output is twice the input length: the triple-DES result for the input followed by the
	 * result for its bit-inverted bytes.
	 */
	public static String encryptPair(String keyHex, String inputDataHex)
			throws Exception {
		String left = encryptDual(keyHex, inputDataHex);

		String tmpHex = invertHex(inputDataHex);
		String right = encryptDual(keyHex, tmpHex);
		return left+right;
	}

	public static String invertHex(String inputDataStr)
			throws UnsupportedEncodingException {

		byte[] inputData = HexUtil.hexToBytes(inputDataStr);
		for (int i = 0; i < inputDataStr.length() / 2; i++) {
			// 0xff & 0xff evaluates to 0xff, so each byte has all its bits flipped.
			inputData[i] = (byte) (inputData[i] ^ (byte) (0xff & 0xff));
		}

		return HexUtil.bytesToHex(inputData);

	}

}
