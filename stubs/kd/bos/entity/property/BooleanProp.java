// Stand-in for the host platform's BooleanProp field property, built from an entity definition file.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BooleanProp extends DynamicSimpleProperty {
    public BooleanProp(String name) {
        super(name, Boolean.class, Boolean.FALSE);
    }
}
