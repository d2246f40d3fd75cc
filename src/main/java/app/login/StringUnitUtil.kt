/*
 * Strips a unit word from text, returning "" for null input.
 */
package app.login

class StringUnitUtil {

    //去掉字符串后的 “人”
    fun stripPersonSuffix(str: String?): String {
        if (str == null) {
            return ""
        }
        return if (str.contains("人")) {
            // Keeps only the text before the first "人", so "12人" gives "12" and "人12" gives "".
            str.split("人")[0]
        } else {
            str
        }
    }

    //去掉字符串后的 “kg”
    fun stripKgSuffix(str: String?): String {
        if (str == null) {
            return ""
        }
        return if (str.contains("kg")) {
            // "3.5kg" gives "3.5".
            str.split("kg")[0]
        } else {
            str
        }
    }
}
