// Stand-in for the host platform's simple (scalar) property.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicSimpleProperty extends DynamicProperty {
    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name, propertyType, defaultValue);
    }

    public void setEnableNull(boolean enableNull) {
        // every value may be null in the store
    }

    public void setValueFast(DynamicObject object, Object value) {
        object.set(getName(), value);
    }
}
