// Stand-in for the host platform's complex property: its value is one object of another type
// (a base-data reference).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicComplexProperty extends DynamicProperty {
    public DynamicComplexProperty(String name) {
        super(name, DynamicObject.class, null);
    }
}
