// Stand-in for the sibling module's copy of the string helpers, handed on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

public class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(text);
    }

    public static boolean equals(CharSequence left, CharSequence right) {
        return org.apache.commons.lang3.StringUtils.equals(left, right);
    }

    public static boolean equalsAny(CharSequence text, CharSequence... candidates) {
        return org.apache.commons.lang3.StringUtils.equalsAny(text, candidates);
    }

    public static String join(Iterable<?> iterable, String separator) {
        return org.apache.commons.lang3.StringUtils.join(iterable, separator);
    }
}
