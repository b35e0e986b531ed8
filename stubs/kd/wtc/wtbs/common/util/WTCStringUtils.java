// Stand-in for the sibling module's null-safe string helpers, handed on to commons-lang3.
package kd.wtc.wtbs.common.util;

import org.apache.commons.lang3.StringUtils;

public class WTCStringUtils {
    private WTCStringUtils() {
    }

    public static boolean equals(String left, String right) {
        return StringUtils.equals(left, right);
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    /** "a,b,c" */
    public static String joinOnComma(String... parts) {
        return String.join(",", parts);
    }

    /** "a.b" */
    public static String joinOnDot(String... parts) {
        return String.join(".", parts);
    }

    /** The parts one after another. */
    public static String joinStr(String... parts) {
        return String.join("", parts);
    }

    /** Splits on the separator as it is written (not a pattern). */
    public static String[] split(String text, String separator) {
        return StringUtils.splitByWholeSeparator(text, separator);
    }
}
