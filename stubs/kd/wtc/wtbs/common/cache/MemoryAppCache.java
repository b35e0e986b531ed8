// Stand-in for the host's application cache: the values in this process's memory.
package kd.wtc.wtbs.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryAppCache implements IWTCAppCache {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    @Override
    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    @Override
    public void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
