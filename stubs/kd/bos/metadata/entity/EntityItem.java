// Stand-in for the host platform's design-time metadata item (a field or an entity of a form's
// design): its id, key and name. T is the runtime element it builds, which nothing here uses.
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;

public class EntityItem<T> {
    private final String id;
    private final String key;
    private final LocaleString name;

    public EntityItem(String id, String key, String name) {
        this.id = id;
        this.key = key;
        this.name = new LocaleString(name);
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }
}
