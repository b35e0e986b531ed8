// Stand-in for the host platform's DateTimeProp field property, built from an entity definition file.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DateTimeProp extends DynamicSimpleProperty {
    public DateTimeProp(String name) {
        super(name, java.util.Date.class, null);
    }
}
