// Stand-in for the host platform's design-time field: an item of an entity that holds a value.
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class Field<T> extends EntityItem<T> {
    public Field(String id, String key, String name) {
        super(id, key, name);
    }
}
