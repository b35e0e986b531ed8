// Stand-in for the sibling module's project parameters: system properties, or the given default
// when a key is not set.
package kd.wtc.wtbs.common.helper;

public class ProjectParams {
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = System.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public int getIntValue(String key, int defaultValue) {
        String value = System.getProperty(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
