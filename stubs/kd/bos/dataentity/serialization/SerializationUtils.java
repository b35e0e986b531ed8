// Stand-in for the host platform's JSON serialization, handed on to fastjson. A dynamic object is
// written as its values by property name, entries as lists of rows.
package kd.bos.dataentity.serialization;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Turns dynamic objects into ordered maps of property name to value, and collections into lists,
 * recursively, before fastjson writes them; reading hands the JSON straight to fastjson.
 */
public class SerializationUtils {
    private SerializationUtils() {
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(plain(value));
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream().map(SerializationUtils::plain).collect(Collectors.toList());
        }
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            Map<String, Object> values = new LinkedHashMap<>();
            for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
                values.put(property.getName(), plain(object.get(property.getName())));
            }
            return values;
        }
        return value;
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonStringToList(String json, Class<?> type) {
        return (List<T>) JSON.parseArray(json, type);
    }
}
