/*
 * Classifies and masks 20-character card numbers, and holds a table that maps two-digit response
 * codes to message text. Every card check goes through checkCardId, which rejects null or any
 * length other than 20 and logs the rejection with the caller's action label through LogUtil2. An
 * invalid number therefore yields false, or the input unchanged, rather than an exception. Prefix
 * tests compare the first four characters against the prefix constants.
 */
package device.util;

import java.util.Map;
import java.util.TreeMap;

public class CardIdUtil {
    public static final String TEST_CARD_PREFIX = "0000";
    public static final String ANHUI_CARD_PREFIX = "2201";
    public static final String GTK_CARD_PREFIX = "2401";
    public static final String ALT_GTK_CARD_PREFIX = "3601";
    public static final String STK_CARD_PREFIX = "3201";
    public static final String TAG = "CardDictionary";
    /**
     * Public and mutable, and filled once by the static block below. Being a TreeMap, it iterates
     * codes in ascending string order. Map.get returns null for codes that are not in the table.
     */
    public static Map<String, String> RESPONSE_MESSAGES;

    static {
        // The map is assigned to the field before it is filled, so puts through the local and
        // through the field reach the same instance.
        Map<String, String> messages = new TreeMap<>();
        RESPONSE_MESSAGES = messages;
        messages.put("00", "成功");
        RESPONSE_MESSAGES.put("10", "赣通卡查询错误");
        RESPONSE_MESSAGES.put("11", "赣通卡已列入黑名单");
        RESPONSE_MESSAGES.put("12", "赣通卡已挂失");
        RESPONSE_MESSAGES.put("13", "赣通卡已注销");
        RESPONSE_MESSAGES.put("14", "密码不符");
        RESPONSE_MESSAGES.put("15", "该卡不需要延期");
        RESPONSE_MESSAGES.put("16", "赣通卡不可用");
        RESPONSE_MESSAGES.put("17", "余额不足");
        RESPONSE_MESSAGES.put("20", "银行账户不存在");
        RESPONSE_MESSAGES.put("21", "签约关系已存在");
        RESPONSE_MESSAGES.put("22", "签约关系不存在");
        RESPONSE_MESSAGES.put("23", "停止代理");
        RESPONSE_MESSAGES.put("24", "银行账户状态有误");
        RESPONSE_MESSAGES.put("25", "流水号重复");
        RESPONSE_MESSAGES.put("26", "金额不符");
        RESPONSE_MESSAGES.put("27", "记录数不符");
        RESPONSE_MESSAGES.put("30", "密钥申请失败");
        RESPONSE_MESSAGES.put("31", "银行发行失败");
        RESPONSE_MESSAGES.put("32", "流水号不存在");
        RESPONSE_MESSAGES.put("33", "发票打印失败");
        RESPONSE_MESSAGES.put("34", "发票重打印失败");
        RESPONSE_MESSAGES.put("35", "发票号重复");
        RESPONSE_MESSAGES.put("36", "充值发票重打印旧票号重复");
        RESPONSE_MESSAGES.put("37", "终端不存在");
        RESPONSE_MESSAGES.put("38", "终端不可用");
        RESPONSE_MESSAGES.put("39", "终端未签到");
        RESPONSE_MESSAGES.put("40", "不满足一车一卡");
        RESPONSE_MESSAGES.put("41", "赣通卡已发行");
        RESPONSE_MESSAGES.put("42", "赣通卡加入黑名单失败");
        RESPONSE_MESSAGES.put("43", "用户证件不符");
        RESPONSE_MESSAGES.put("44", "被补卡的原卡号不存在");
        RESPONSE_MESSAGES.put("45", "联名卡补发失败");
        RESPONSE_MESSAGES.put("46", "MD5校验不通过");
        RESPONSE_MESSAGES.put("47", "解密错误");
        RESPONSE_MESSAGES.put("48", "未找到指定文件");
        RESPONSE_MESSAGES.put("90", "签到失败");
        RESPONSE_MESSAGES.put("91", "充值失败");
        RESPONSE_MESSAGES.put("92", "对账文件解析失败");
        RESPONSE_MESSAGES.put("93", "伪消费失败");
        RESPONSE_MESSAGES.put("94", "用户不存在");
        RESPONSE_MESSAGES.put("95", "存在未结算流水");
        RESPONSE_MESSAGES.put("96", "赣通卡未列入黑名单");
        RESPONSE_MESSAGES.put("97", "删除黑名单失败");
        RESPONSE_MESSAGES.put("98", "");
        RESPONSE_MESSAGES.put("99", "其它错误");
    }

    /**
     * Input that already contains "***" is returned untouched, so masking twice does not mangle
     * it. For a valid id, start is 20-16=4, giving characters 4..7, then five asterisks, then the
     * last four: "22010123456789012345" becomes "0123*****2345". Invalid ids are returned as
     * given, after checkCardId logs them.
     */
    public static String maskCardId(String cardId) {
        if (cardId.contains("***")) {
            return cardId;
        }
        if (checkCardId(cardId, "cardIdEncrypt")) {
            int start = cardId.length() - 16;
            if (start < 0) {
                start = 0;
            }
            cardId = cardId.substring(start, start + 4) + "*****" + cardId.substring(cardId.length() - 4, cardId.length());
        }
        return cardId;
    }

    /**
     * Uses the same length rule as checkCardId, but returns "" without logging.
     */
    public static String getCardPrefix(String cardId) {
        if (cardId == null || cardId.length() != 20) {
            return "";
        }
        return cardId.substring(0, 4);
    }

    /**
     * A valid id becomes "***" plus its last four characters. That "***" is what maskCardId looks
     * for to skip re-masking.
     */
    public static String maskCardTail(String cardId) {
        if (checkCardId(cardId, "cardIdTail")) {
            return "***" + cardId.substring(cardId.length() - 4, cardId.length());
        }
        return cardId;
    }

    public static boolean isAnhuiCard(String cardId) {
        return checkCardId(cardId, "isCardAnhui") && cardId.substring(0, 4).equals(ANHUI_CARD_PREFIX);
    }

    public static boolean isGtkCard(String cardId) {
        return checkCardId(cardId, "isCardGtk") && cardId.substring(0, 4).equals(GTK_CARD_PREFIX);
    }

    public static boolean isAltGtkCard(String cardId) {
        return checkCardId(cardId, "isCardGtk") && cardId.substring(0, 4).equals(ALT_GTK_CARD_PREFIX);
    }

    public static boolean isStkCard(String cardId) {
        return checkCardId(cardId, "isCardStk") && cardId.substring(0, 4).equals(STK_CARD_PREFIX);
    }

    public static boolean isStkCardAlias(String cardId) {
        return isStkCard(cardId);
    }

    public static boolean isTestCard(String cardId) {
        return checkCardId(cardId, "isCardTest") && cardId.substring(0, 4).equals(TEST_CARD_PREFIX);
    }

    public static boolean isTestCard140030(String cardId) {
        // Requires an exact match with one fixed 20-character value. The length check only decides
        // whether a log line is written.
        return checkCardId(cardId, "isCardTest140030") && cardId.equals("00001400000000000030");
    }

    /**
     * Non-Gtk or invalid ids pass through unchanged. A Gtk id keeps its last 16 characters behind
     * ALT_GTK_CARD_PREFIX, so the result is still 20 characters and satisfies isAltGtkCard.
     */
    public static String convertGtkToAltPrefix(String cardId) {
        if (!isGtkCard(cardId)) {
            return cardId;
        }
        return ALT_GTK_CARD_PREFIX + removeApplyPrefix(cardId);
    }

    /**
     * A valid id loses its first four characters and keeps 16. Invalid ids come back unchanged, so
     * the result's length does not show whether stripping happened.
     */
    public static String removeApplyPrefix(String cardId) {
        if (!checkCardId(cardId, "cardIdApply")) {
            return cardId;
        }
        return cardId.substring(4, cardId.length());
    }

    /**
     * Sets the validity rule for every card helper: non-null and exactly 20 characters. The action
     * label only appears in the log message.
     */
    public static boolean checkCardId(String cardId, String actionDesc) {
        if (cardId == null || cardId.length() != 20) {
            logCardError(actionDesc + " invalid cardId=" + cardId);
            return false;
        }
        return true;
    }

    public static void logCardError(String message) {
        LogUtil2.logErrorWithTag(TAG, message);
    }
}
