/*
 * Base for retrieval dimensions: a map from unicode keys to values, filled by subclasses through
 * their own setters or through the package-level putValue, plus an abstract cache key that each
 * subclass defines.
 */
package kd.wtc.wtbd.business.retrieval.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @Description 取数维度根对象
 */
public abstract class RetrievalDimension {

    protected Map<String, Object> unicodeValues = new HashMap<>(6);

    /**
     * 获取所有的值
     */
    Map<String, Object> getUnicodeValues() {
        // Returns the live map, not a copy, so package callers see and can change the dimension's
        // values.
        return unicodeValues;
    }

    /**
     * 获取key的值
     */
    public Object getValue(String unicode) {
        return unicodeValues.get(unicode);
    }

    /**
     * 检查key的值是否存在
     */
    public boolean isValueExist(String unicode) {
        return unicodeValues.containsKey(unicode);
    }

    /**
     * 检查每个key的值是否存在
     */
    public Map<String, Boolean> isValuesExist(Set<String> unicodes) {
        // Every requested key appears in the result, mapped to true only if it is present; a key
        // stored with a null value still counts as present.
        Map<String, Boolean> map = new HashMap<>(unicodes.size());
        for (String unicode : unicodes) {
            map.put(unicode, isValueExist(unicode));
        }
        return map;
    }

    /**
     * 取出所有的key
     */
    public Set<String> getKeySet() {
        // Read-only view: it reflects later changes to the map but cannot be used to remove keys.
        return Collections.unmodifiableSet(unicodeValues.keySet());
    }

    /**
     * 放入或覆盖值
     */
    void putValue(String unicode, Object value) {
        unicodeValues.put(unicode, value);
    }

    /**
     * 缓存key
     */
    protected abstract String cacheKey();

    public String toJsonString() {
        // WriteMapNullValue keeps keys whose value is null in the JSON instead of dropping them.
        return JSON.toJSONString(unicodeValues, SerializerFeature.WriteMapNullValue);
    }
}
