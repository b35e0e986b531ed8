// Stand-in for the host platform's base-data reference property: its value is the referenced
// object of the base entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends DynamicComplexProperty {
    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** The type of the referenced object as a reference carries it: the base entity's own plain fields. */
    public DynamicObjectType getDynamicComplexPropertyType() {
        DynamicObjectType type = new DynamicObjectType(baseEntityId);
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(baseEntityId).getProperties()) {
            if (!(property instanceof BasedataProp) && !(property instanceof DynamicCollectionProperty)) {
                type.registerProperty((DynamicProperty) property);
            }
        }
        return type;
    }
}
