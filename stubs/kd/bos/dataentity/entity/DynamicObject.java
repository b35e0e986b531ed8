// Stand-in for the host platform's dynamic object: the values of one object of a
// DynamicObjectType. A dotted name ("dateproperty.number") walks base-data references; a name
// that holds a dot itself (a row of an original query) is read as it is; "x_id" sets the id of
// the reference x.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty property : type.getProperties()) {
            Object defaultValue = ((DynamicProperty) property).getDefaultValue();
            if (property instanceof DynamicCollectionProperty) {
                defaultValue = new DynamicObjectCollection(((DynamicCollectionProperty) property).getItemType());
            } else if (defaultValue instanceof LocaleString) {
                defaultValue = new LocaleString();
            }
            values.put(key(property.getName()), defaultValue);
        }
    }

    /** The flag (whether the values that follow are loaded rather than changed) makes no difference here. */
    public DynamicObject(DynamicObjectType type, boolean loading) {
        this(type);
    }

    public void beginInit() {
        // values set between beginInit and endInit are loaded values: nothing tracks changes here
    }

    public void endInit() {
        // see beginInit
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(String name) {
        String key = key(name);
        if (values.containsKey(key)) {
            return values.get(key);
        }
        int dot = name.indexOf('.');
        if (dot > 0 && values.containsKey(key(name.substring(0, dot)))) {
            Object head = values.get(key(name.substring(0, dot)));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        throw new IllegalArgumentException("No property " + name + " in " + type.getName());
    }

    public void set(String name, Object value) {
        DynamicProperty property = type.getProperty(name);
        if (property == null && name.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) != null) {
            // "creator_id": the id of the base-data reference "creator"
            set(name.substring(0, name.length() - 3), value);
            return;
        }
        if (property == null) {
            throw new IllegalArgumentException("No property " + name + " in " + type.getName());
        }
        if (value instanceof String && LocaleString.class.equals(property.getPropertyType())) {
            value = new LocaleString((String) value);
        }
        values.put(key(name), value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null || "".equals(value) ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        return (ILocaleString) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    private static String key(String name) {
        return name.toLowerCase();
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
