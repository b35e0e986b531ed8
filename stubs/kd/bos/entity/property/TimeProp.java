// Stand-in for the host platform's TimeProp field property, built from an entity definition file.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class TimeProp extends DynamicSimpleProperty {
    public TimeProp(String name) {
        super(name, Integer.class, 0);
    }
}
