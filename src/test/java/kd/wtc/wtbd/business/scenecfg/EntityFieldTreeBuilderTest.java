/*
 * Tests EntityFieldTreeBuilder, which turns entity metadata into a tree with a root for the main
 * entity and a header node below it. Rows in wtbd_scenefieldcfg mark e1 as a category-2 entity
 * with category-1 fields, each with an index. metadata builds a header holding f2, f1, f3 and an
 * entry. The expected nodes show that the header lists only the configured header fields, ordered
 * by their index.
 */
package kd.wtc.wtbd.business.scenecfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.wtc.wtbd.TestData;

/** Entity e1 is configured with the fields f1, f2 and the key of its entry; e2 has no configured name. */
class EntityFieldTreeBuilderTest {
    @Test
    void buildsTheRootWithTheConfiguredFieldsOfTheHeader() {
        TestData.load("{'wtbd_scenefieldcfg': [{'id': 51, 'number': 'e1', 'name': 'File', 'category': '2', 'belongobj': 'e1'},"
                + "{'id': 52, 'number': 'f1', 'category': '1', 'belongobj': 'e1', 'isleaf': true, 'index': 1},"
                + "{'id': 53, 'number': 'f2', 'category': '1', 'belongobj': 'e1', 'isleaf': true, 'index': 2},"
                + "{'id': 54, 'number': 'entry', 'category': '1', 'belongobj': 'e1', 'isleaf': true, 'index': 3}]}");

        TreeNode root = new EntityFieldTreeBuilder(metadata("e1")).build();

        // The root has an empty parent id, the entity key as id, the configured name as text, and
        // the metadata id "m-e1" as data.
        assertEquals(List.of("", "e1", "File", "File", "m-e1"), List.of(root.getParentid(), root.getId(), root.getText(), root.getLongText(), root.getData()));
        assertTrue(root.isOpened());
        // There is only the header node; the configured entry key gets no node of its own.
        assertEquals(1, root.getChildren().size());
        TreeNode head = root.getChildren().get(0);
        // The header node always uses the fixed id "_headNode_" and carries the entity's metadata
        // id.
        assertEquals(List.of("e1", "_headNode_", "单据头", "m-e1"), List.of(head.getParentid(), head.getId(), head.getText(), head.getData()));
        // Leaf text is the field name followed by its key in parentheses, and data is the field's
        // metadata id. f1 comes before f2 by configured index, even though the metadata lists f2
        // first, and f3 has no config row so it is left out.
        assertEquals(List.of("_headNode_ f1 F1(f1) F1(f1) Field i-f1", "_headNode_ f2 F2(f2) F2(f2) Field i-f2"), head.getChildren().stream()
                .map(n -> String.join(" ", n.getParentid(), n.getId(), n.getText(), n.getLongText(), n.getType(), n.getData().toString())).toList());

        // e2 has no config row, so the root text falls back to the metadata name.
        assertEquals("Design of e2", new EntityFieldTreeBuilder(metadata("e2")).build().getText());
    }

    /** A header with the fields f2, f1, f3 and an entry, then the entry itself. */
    private static EntityMetadata metadata(String key) {
        EntityMetadata metadata = new EntityMetadata();
        MainEntity header = new MainEntity("m-" + key, key, "Design of " + key);
        Entity<Object, Object> entry = new Entity<>("m-entry", "entry", "Entry");
        for (String field : List.of("f2", "f1", "f3")) {
            // Each name is its key in upper case, which gives texts such as "F1(f1)".
            header.getItems().add(new Field<>("i-" + field, field, field.toUpperCase()));
        }
        header.getItems().add(entry);
        // The entry's field also has the key f1, but its name "In entry" does not appear under the
        // header.
        entry.getItems().add(new Field<>("i-e", "f1", "In entry"));
        metadata.getEntitys().add(header);
        metadata.getEntitys().add(entry);
        return metadata;
    }
}
