// Stand-in for the sibling module's reader of system parameters: the values the host set per
// application and key (null when none was set).
package kd.wtc.wtbs.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemParamQueryUtil {
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    private SystemParamQueryUtil() {
    }

    /** The host sets a parameter; a null value removes it. */
    public static void setValue(String appNumber, String key, Object value) {
        if (value == null) {
            VALUES.remove(appNumber + "/" + key);
        } else {
            VALUES.put(appNumber + "/" + key, value);
        }
    }

    public static Object getValueByAppNumAndKey(String appNumber, String key) {
        return VALUES.get(appNumber + "/" + key);
    }

    public static Object loadAppParameterFromCache(String key, String appNumber) {
        return getValueByAppNumAndKey(appNumber, key);
    }
}
