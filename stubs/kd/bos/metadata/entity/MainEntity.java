// Stand-in for the host platform's design-time main entity: the header of a form's design.
package kd.bos.metadata.entity;

public class MainEntity extends Entity<Object, Object> {
    public MainEntity(String id, String key, String name) {
        super(id, key, name);
    }
}
