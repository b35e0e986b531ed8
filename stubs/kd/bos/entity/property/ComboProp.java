// Stand-in for the host platform's ComboProp field property, built from an entity definition file.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class ComboProp extends DynamicSimpleProperty {
    public ComboProp(String name) {
        super(name, String.class, "");
    }
}
