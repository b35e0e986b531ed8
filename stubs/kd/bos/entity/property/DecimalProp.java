// Stand-in for the host platform's DecimalProp field property, built from an entity definition file.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DecimalProp extends DynamicSimpleProperty {
    public DecimalProp(String name) {
        super(name, java.math.BigDecimal.class, java.math.BigDecimal.ZERO);
    }

    /** Integer and long fields: numbers held as Integer or Long. */
    public DecimalProp(String name, Class<?> propertyType, Object defaultValue) {
        super(name, propertyType, defaultValue);
    }
}
