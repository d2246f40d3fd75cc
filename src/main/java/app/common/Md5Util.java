/*
 * Turns a string into the lowercase, 32-character hex form of its MD5 digest, returning an empty
 * string for null or empty input.
 */
package app.common;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String src) {
        if (TextUtils.isEmpty(src)){
            return "";
        }
        
        String str;
        try {
            // 生成一个MD5计算摘要
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // 计算MD5函数
            digest.update(src.getBytes());
            // digest.digest()完成哈希计算,产生128位的哈希值
            byte[] b = digest.digest();
            // 将摘要字节转换为两位十六进制字符串
            StringBuilder builder = new StringBuilder();
            for (byte aB : b) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so the result is
                // "ff" rather than a sign-extended value. A one-digit result such as "a" gets a
                // leading zero, which keeps each byte at exactly two characters.
                String s = Integer.toHexString(0xff & aB);
                if (s.length() == 1) {
                    builder.append("0").append(s);
                } else {
                    builder.append(s);
                }
            }

            str = builder.toString();
            return str;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when the platform has no MD5 digest, so callers get the same empty string
        // as for empty input.
        return "";
    }
}
