/*
 * Non-instantiable holder of a static equals that delegates to Objects.equals: two nulls are
 * equal, one null against a value is not.
 */
package kd.wtc.wtbd.common.utils;

import java.util.Objects;

/**
 * 对象工具：取数结果去重时的 null 安全比较。
 */
public final class WTCObjectUtils {
    private WTCObjectUtils() {
    }

    /** null 安全的相等比较 */
    public static boolean equals(Object left, Object right) {
        return Objects.equals(left, right);
    }
}
