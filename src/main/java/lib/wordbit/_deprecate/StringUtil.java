/*
 * Returns the first span of str that starts at open and ends at the next close after it, both
 * markers included, or an empty string when either marker is missing.
 */
package lib.wordbit._deprecate;

import android.text.TextUtils;

@Deprecated
public class StringUtil {
    public static String substringBetween(String str, String open, String close) {
        int start = TextUtils.indexOf(str, open);
        if (start == -1) return ""; //일치하는 시작단어가 없음

        int end = TextUtils.indexOf(str, close, start + open.length());
        if (end == -1) return ""; //일치하는 끝 단어가 없음

        // For ("a[b]c", "[", "]") start is 1 and end is 3, giving "[b]".
        return str.substring(start, end + close.length());
    }
}
