// Stand-in for the host platform's entity type (a main entity or an entry) with its table alias.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    private String alias;

    public EntityType(String name) {
        super(name);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** The name shown to users; the definition files give none, so it is the entity name. */
    public LocaleString getDisplayName() {
        return new LocaleString(getName());
    }

    /** The fields of this entity or entry, without its entries and its primary key. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty property : getProperties()) {
            if (!(property instanceof DynamicCollectionProperty) && !"id".equals(property.getName())) {
                fields.put(property.getName(), property);
            }
        }
        return fields;
    }
}
