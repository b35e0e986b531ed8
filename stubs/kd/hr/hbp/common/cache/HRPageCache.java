// Stand-in for the HR platform's cache of one form page: a map that the host can read back.
package kd.hr.hbp.common.cache;

import java.util.HashMap;
import java.util.Map;

public class HRPageCache {
    private final Map<String, Object> values = new HashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
