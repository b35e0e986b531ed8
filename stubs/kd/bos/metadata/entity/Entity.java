// Stand-in for the host platform's design-time entity (the header or an entry of a form's design)
// with the items designed on it.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class Entity<A, B> extends EntityItem<A> {
    private final List<EntityItem<?>> items = new ArrayList<>();

    public Entity(String id, String key, String name) {
        super(id, key, name);
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
