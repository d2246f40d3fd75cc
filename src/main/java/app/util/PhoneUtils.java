package app.util;

/** Format checks of phone numbers and ID card numbers. */
public class PhoneUtils {
    /** A mainland mobile number: 11 digits starting with 13-19. */
    public static boolean isMobile(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static boolean isValidPhone(String phone) {
        return isMobile(phone);
    }

    public static boolean isMobileNumber(String phone) {
        return isMobile(phone);
    }

    /** An 18-character resident ID number (the last may be X). */
    public static boolean isIdCard(String id) {
        return id != null && id.matches("\\d{17}[\\dXx]");
    }
}
