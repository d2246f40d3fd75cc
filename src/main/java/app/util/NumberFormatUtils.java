/*
 * Formats amounts with two decimals, rounding half-up through BigDecimal, and returns "0.00" for
 * zero. The String overload returns "" for text that does not parse. printExamples only prints
 * sample roundings to standard output.
 */
package app.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberFormatUtils {
    public static void printExamples(String[] args) {
        BigDecimal db = new BigDecimal(1.55);
// 不保留小数,ROUND_HALF_UP:四舍五入
        double rounded = db.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
        System.out.print("最后时间 = " + rounded + "\n");
        System.out.print("最后时间 = " + db.setScale(1, BigDecimal.ROUND_HALF_DOWN).doubleValue() + "\n");

        DecimalFormat df= new DecimalFormat("#.00");
        // "#.00" forces two decimals, so the 2.0 rounded above prints as "2.00".
        System.out.print("最后时间 = " + df.format(rounded) + "\n");
        // An empty string fails parseDouble, so this prints an empty result.
        System.out.print("最后时间 = " + formatMoney("") + "\n");

    }

    public static String formatMoney(String money) {
        try {
            if (Double.parseDouble(money) == 0) {
                return "0.00";
            } else if (!TextUtils.isEmpty(money)) {
                // Building the BigDecimal from the string keeps the decimal digits exact, so
                // "1.005" rounds half-up to 1.01. The "#" integer part drops a leading zero, so
                // "0.456" prints ".46".
                BigDecimal db = new BigDecimal(money);
                double result = db.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                DecimalFormat format = new DecimalFormat("#.00");
                return format.format(result);
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatMoney(Double money) {
        // A null money throws on unboxing. new BigDecimal(double) takes the exact binary value of
        // the double.
        if (money == 0) {
            return "0.00";
        } else {
            BigDecimal db = new BigDecimal(money);
            double result = db.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            DecimalFormat format = new DecimalFormat("#.00");
            return format.format(result);
        }
    }
}
