/*
 * Each method returns a random decimal string of fixed length whose first digit is never zero.
 */
package app.util;

public class RandomNumbers {


    public static String randomTwoDigits() {
        double random=Math.random() * 9 + 1;
        // Math.random() is in [0, 1), so random is in [1, 10) and the product truncates to 10–99.
        // For example, 0.5 gives 5.5 and "55". The other methods scale the same value by higher
        // powers of ten.
        return String.valueOf((int) (random * 10));
    }

    public static String randomThreeDigits() {
        double random=Math.random() * 9 + 1;
        return String.valueOf((int) (random * 100));
    }

    public static String randomFourDigits() {
        double random=Math.random() * 9 + 1;
        return String.valueOf((int) (random * 1000));
    }

    public static String randomFiveDigits() {
        double random=Math.random() * 9 + 1;
        return String.valueOf((int) (random * 10000));
    }

    public static String randomSixDigits() {
        double random=Math.random() * 9 + 1;
        return String.valueOf((int) (random * 100000));
    }

}
