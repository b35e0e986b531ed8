// Stand-in for the host platform's design-time metadata of a form: its entities in design order.
// createIndex finds the root entity, the main entity, among them.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class EntityMetadata {
    private final List<Entity<?, ?>> entitys = new ArrayList<>();
    private MainEntity rootEntity;

    public List<Entity<?, ?>> getEntitys() {
        return entitys;
    }

    public void createIndex() {
        rootEntity = (MainEntity) entitys.stream().filter(MainEntity.class::isInstance).findFirst().orElse(null);
    }

    public MainEntity getRootEntity() {
        return rootEntity;
    }
}
