// Stand-in for the host platform's dynamic object type: a name and its properties. Every type
// that stands for an entity has the primary key "id".
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A new empty object of this type. */
    public Object createInstance() {
        return new DynamicObject(this);
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        IDataEntityProperty property = properties.get(propertyName);
        return property instanceof DynamicProperty ? (DynamicProperty) property : null;
    }

    public void registerProperty(DynamicProperty property) {
        properties.add(property);
    }

    public void registerSimpleProperty(DynamicSimpleProperty property) {
        registerProperty(property);
    }
}
