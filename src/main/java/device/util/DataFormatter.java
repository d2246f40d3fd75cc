/*
 * Converts money between yuan and cents, parses and pads strings, and pulls values out of URL
 * query strings, JSON text and JSONObject instances. Almost every method catches its own failure,
 * logs the input through logFormatterError and returns a fixed fallback such as 0, "" or "0.00".
 * Callers therefore get a value rather than an exception. Money is always formatted with the
 * "0.00" pattern, giving two decimals.
 */
package device.util;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFormatter {
    public static final String LOG_TAG = "DataFormatter";

    /**
     * Multiplies by 100 and rounds rather than truncating, because a product such as 19.99*100 can
     * come out slightly below 1999. Null, empty or non-numeric input logs and returns 0, which
     * looks the same as a real zero amount.
     */
    public static int yuanToCent(String yuan) {
        int cent = 0;
        try {
            return (int) Math.round(Double.parseDouble(yuan) * 100.0d);
        } catch (Exception e) {
            logFormatterError("stringMoneyYuanToCent s=" + yuan);
            return cent;
        }
    }

    /**
     * Divides by 100 and formats: 1505 becomes "15.05", and -5 becomes "-0.05".
     */
    public static String centToYuanString(int cent) {
        String formatted = "0.00";
        double yuan = ((double) cent) / 100.0d;
        try {
            return new DecimalFormat("0.00").format(yuan);
        } catch (Exception e) {
            logFormatterError("stringMoneyCentToYuan cent=" + cent);
            return formatted;
        }
    }

    /**
     * Null or empty input returns "0.00" without logging. Text such as "12.5" fails
     * Integer.parseInt and also returns "0.00", but writes a log line.
     */
    public static String centStringToYuan(String cent) {
        String formatted = "0.00";
        if (cent == null || cent.length() == 0) {
            return formatted;
        }
        try {
            double yuan = ((double) Integer.parseInt(cent)) / 100.0d;
            return new DecimalFormat("0.00").format(yuan);
        } catch (Exception e) {
            logFormatterError("stringMoneyCentToYuan sCent=" + cent);
            return formatted;
        }
    }

    public static String formatYuan(double yuan) {
        String formatted = "0.00";
        try {
            return new DecimalFormat("0.00").format(yuan);
        } catch (Exception e) {
            logFormatterError("stringMoneyFormatYuan yuan=" + yuan);
            return formatted;
        }
    }

    public static String intToString(int value) {
        String formatted = "";
        try {
            return String.valueOf(value);
        } catch (Exception e) {
            logFormatterError("int_to_str i=" + value);
            return formatted;
        }
    }

    public static String centToString(int cent) {
        String formatted = "";
        try {
            return String.valueOf(cent);
        } catch (Exception e) {
            logFormatterError("stringMoneyCentString cent=" + cent);
            return formatted;
        }
    }

    /**
     * Null and empty input return 0 silently. Unparsable text such as "abc" or "3000000000"
     * (beyond int range) returns 0 after logging.
     */
    public static int parseIntOrZero(String value) {
        int parsedValue = 0;
        if (value == null || value.length() == 0) {
            return 0;
        }
        try {
            parsedValue = Integer.parseInt(value);
        } catch (Exception e) {
            logFormatterError("str_to_int s=" + value);
        }
        return parsedValue;
    }

    /**
     * Appends '0' until the length reaches targetLength, so ("12", 5) gives "12000". Longer
     * strings are returned as they are, never truncated.
     */
    public static String fillRightWithZero(String value, int targetLength) {
        try {
            int currentLength = value == null ? 0 : value.length();
            while (currentLength < targetLength) {
                value = value + "0";
                currentLength = value.length();
            }
        } catch (Exception e) {
            logFormatterError("stringFillRight str=" + value);
        }
        return value;
    }

    /**
     * Compares the default-charset byte length with the character count, so any multi-byte
     * character makes the result false. Otherwise the length must be 8 to 12 inclusive.
     */
    public static boolean hasLengthBetween8And12(String value) {
        if (value == null) {
            return false;
        }
        return value.getBytes().length == value.length() && value.getBytes().length >= 8 && value.getBytes().length <= 12;
    }

    /**
     * Takes the text after the first '?' (the whole text when there is none, since indexOf gives
     * -1 and the substring starts at 0). It splits on '&' and then '=' and returns the first
     * matching value. Any exception during the scan turns the result into "".
     */
    public static String findUrlParam(String urlText, String paramName) {
        try {
            String[] params = urlText.substring(urlText.indexOf("?") + 1, urlText.length()).split("&");
            for (int i = 0; i < params.length; i++) {
                String[] pair = params[i].split("=");
                String key = pair[0];
                String value = pair[1];
                if (key.equals(paramName)) {
                    return value;
                }
            }
            return "";
        } catch (Exception e) {
            logFormatterError("urlFindValueByKey url=" + urlText);
            return "";
        }
    }

    /**
     * Each byte is the character code of the digit '0', not zero, so the array reads as a run of
     * '0' characters; paddingString decodes the same bytes, so 3 gives "000".
     */
    public static byte[] paddingBytes(int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = "0".getBytes()[0];
        }
        return result;
    }

    public static String paddingString(int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = "0".getBytes()[0];
        }
        String value = "0";
        try {
            return new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }

    public static boolean hasLengthEqualTo6(String value) {
        if (value == null) {
            return false;
        }
        return value.getBytes().length == 6;
    }

    public static boolean isNotEmpty(String value) {
        if (value == null) {
            return false;
        }
        return value.length() != 0;
    }

    /**
     * Reads two hex digits at a time through Integer.decode with a "0X" prefix, then decodes the
     * bytes as GBK. An odd length or a non-hex pair throws inside the try, and the original text
     * is returned.
     */
    public static String hexToGbkString(String hexText) {
        try {
            byte[] bytes = new byte[hexText.length() / 2];
            int index = 0;
            for (int position = 0; position < hexText.length(); position += 2) {
                bytes[index] = Integer.decode("0X" + hexText.substring(position, position + 2)).byteValue();
                index++;
            }
            return new String(bytes, "gbk");
        } catch (Exception e) {
            e.printStackTrace();
            return hexText;
        }
    }

    /**
     * Strips quotes and braces, then splits only on commas followed by a "key:" run, so
     * "a:1,2,b:3" gives entries "a:1,2" and "b:3". Each entry is split at its first colon only, so
     * values keep their own colons. Nesting is flattened, so inner keys can match too.
     */
    public static String findJsonValue(String jsonText, String key) {
        try {
            jsonText = jsonText.replace("\"", "");
            jsonText = jsonText.replace("{", "");
            jsonText = jsonText.replace("}", "");
            String[] entries = jsonText.substring(0, jsonText.length()).split(",(?=[^,:]*:)");
            for (int i = 0; i < entries.length; i++) {
                String[] pair = entries[i].split(":", 2);
                String entryKey = pair[0];
                String entryValue = pair[1];
                if (entryKey.equals(key)) {
                    return entryValue;
                }
            }
            return "";
        } catch (Exception e) {
            logFormatterError("jsonFindValueByKey url=" + jsonText);
            return "";
        }
    }

    /**
     * A missing key yields "" and is logged, except an empty key or "valid_from", which are
     * skipped silently. A JSONException is printed and also yields "".
     */
    public static String getJsonString(JSONObject jsonObject, String key) {
        String value = "";
        try {
            if (jsonObject.has(key)) {
                value = jsonObject.getString(key);
            } else if (isNotEmpty(key) && !key.equals("valid_from")) {
                logFormatterError("jsonGetString key(" + key + ") not found");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (value == null) {
            return "";
        }
        return value;
    }

    public static String formatYuanString(String yuanText) {
        String formatted = "0.00";
        if (yuanText == null || yuanText.length() == 0) {
            logFormatterError("stringMoneyFormatYuan s=" + yuanText);
            return formatted;
        }
        try {
            double yuan = Double.parseDouble(yuanText);
            return new DecimalFormat("0.00").format(yuan);
        } catch (Exception e) {
            logFormatterError("stringMoneyFormatYuan s=" + yuanText);
            return formatted;
        }
    }

    /**
     * Replaces 'T' with a space and removes "+0800". On success it returns before the log line.
     * Only when an exception occurs, for example on null input, does it log and return the input.
     */
    public static String formatHistoryDate(String dateText) {
        String formatted = dateText;
        try {
            String formatted2 = dateText.replace("T", " ");
            try {
                return formatted2.replace("+0800", "");
            } catch (Exception e) {
                formatted = formatted2;
            }
        } catch (Exception e2) {
        }
        logFormatterError("historyDateFormat str=" + dateText);
        return formatted;
    }

    public static void logFormatterError(String message) {
        LogUtil2.logErrorWithTag(LOG_TAG, message);
    }
}
