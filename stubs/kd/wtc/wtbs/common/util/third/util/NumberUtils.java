// Stand-in for the sibling module's copy of the number helpers, handed on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

public class NumberUtils {
    private NumberUtils() {
    }

    public static boolean isCreatable(String text) {
        return org.apache.commons.lang3.math.NumberUtils.isCreatable(text);
    }
}
