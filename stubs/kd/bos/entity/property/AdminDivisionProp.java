// Stand-in for the host platform's administrative-division field property (no definition file
// uses it).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class AdminDivisionProp extends DynamicSimpleProperty {
    public AdminDivisionProp(String name) {
        super(name, String.class, "");
    }
}
