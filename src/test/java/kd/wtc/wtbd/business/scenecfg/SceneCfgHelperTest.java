/*
 * Tests SceneCfgHelper lookups over scene field, rule and use config rows that are reloaded before
 * each test. Parent 51 (e1) has four child rows: f2 and f1 are category-1 leaves, f3 is a
 * category-3 leaf, and g is not a leaf. The assertions show which rows each query keeps and in
 * what order.
 */
package kd.wtc.wtbd.business.scenecfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbd.TestData;

class SceneCfgHelperTest {
    @BeforeEach
    void load() {
        TestData.load("{'wtbd_scenefieldcfg': ["
                + "{'id': 51, 'number': 'e1', 'name': 'File', 'category': '2', 'belongobj': 'e1'},"
                + "{'id': 52, 'number': 'e2', 'name': 'Bill', 'category': '2', 'belongobj': 'e2'},"
                + "{'id': 53, 'number': 'f2', 'category': '1', 'belongobj': 'e1', 'parent': 51, 'isleaf': true, 'index': 2, 'type': 'Text', 'uniquecode': 'U2', 'way': '1'},"
                + "{'id': 54, 'number': 'f1', 'category': '1', 'belongobj': 'e1', 'parent': 51, 'isleaf': true, 'index': 1, 'type': 'Date', 'uniquecode': 'U1', 'way': '2'},"
                + "{'id': 55, 'number': 'f3', 'category': '3', 'belongobj': 'e1', 'parent': 51, 'isleaf': true, 'index': 3, 'type': 'Num'},"
                + "{'id': 56, 'number': 'g', 'category': '1', 'belongobj': 'e1', 'parent': 51, 'isleaf': false, 'index': 0}],"
                + "'wtbd_scenerulecfg': [{'id': 61, 'number': 'R', 'name': 'Rule', 'issyspreset': true}],"
                + "'wtbd_sceneusecfg': [{'id': 71, 'number': 'U', 'name': 'Use'}]}");
    }

    @Test
    void readsEntitiesAndLeafFieldsOfAnObject() {
        // Given ["e2"], the query returns only e1, so listed numbers are excluded; the map goes
        // from number to name.
        assertEquals(Map.of("e1", "File"), SceneCfgHelper.queryInputEntityNumber(Collections.singletonList("e2")));
        // Only category-1 leaves appear, mapped from number to type; f3 (category 3) and g (not a
        // leaf) are left out.
        assertEquals(Map.of("f1", "Date", "f2", "Text"), SceneCfgHelper.queryCfgFieldByObj("e1"));
        // The keys are ordered by index and include f3, but the non-leaf g is not among them.
        assertEquals(Arrays.asList("f1", "f2", "f3"), SceneCfgHelper.queryCfgFieldKeysByObj("e1"));
    }

    @Test
    void readsLeafChildrenOfAParentWithTheParentItself() {
        List<String> numbers = SceneCfgHelper.queryCfgFieldByParentId(51L).stream().map(d -> d.getString("number")).collect(Collectors.toList());
        // The parent row comes first, then its category-1 leaves in the order f2, f1, which is not
        // their index order.
        assertEquals(Arrays.asList("e1", "f2", "f1"), numbers);
    }

    @Test
    void readsConfigurationsByIdAndItemsByCode() {
        DynamicObject rule = SceneCfgHelper.querySceneRuleCfgById(61L);
        assertEquals("Rule", rule.getString("name"));
        // The preset flag comes back as a Boolean.
        assertEquals(Boolean.TRUE, rule.get("issyspreset"));
        assertEquals("2", SceneCfgHelper.queryFieldCfgById(52L).getString("category"));
        assertEquals("U", SceneCfgHelper.querySceneUseCfgById(71L).getString("number"));
        // An unknown id returns null.
        assertNull(SceneCfgHelper.querySceneUseCfgById(72L));
        // An unknown code such as U9 is simply dropped.
        List<DynamicObject> items = SceneCfgHelper.queryRetrievalItemByCode(Arrays.asList("U1", "U9"));
        assertEquals(1, items.size());
        assertEquals("2", items.get(0).getString("way"));
    }
}
