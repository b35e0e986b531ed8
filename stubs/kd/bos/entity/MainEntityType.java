// Stand-in for the host platform's main entity type; getAllEntities maps the names of the entity
// and of each of its entries to their types.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends EntityType {
    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
        allEntities.put(name, this);
    }

    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    /** The fields of the entity and of all its entries by name; a header field wins over an entry field. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        allEntities.values().forEach(type -> type.getFields().forEach(fields::putIfAbsent));
        return fields;
    }

    public DynamicProperty getPrimaryKey() {
        return getProperty("id");
    }
}
