// Stand-in for the host platform's TextProp field property, built from an entity definition file.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class TextProp extends DynamicSimpleProperty {
    public TextProp(String name) {
        super(name, String.class, "");
    }

    /** Multi-language text: a TextProp whose value is a LocaleString. */
    public TextProp(String name, Class<?> propertyType, Object defaultValue) {
        super(name, propertyType, defaultValue);
    }
}
