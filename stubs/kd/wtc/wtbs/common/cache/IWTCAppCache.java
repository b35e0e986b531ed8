// Stand-in for the sibling module's application cache, shared by all users of one application.
package kd.wtc.wtbs.common.cache;

public interface IWTCAppCache {
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
