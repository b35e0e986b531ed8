/*
 * Checks how fetch configurations relate through their items: items owned by another
 * configuration, the items related to one configuration, which configuration filters on an item,
 * and whether filtering on items closes a cycle. Result codes are compared as strings.
 */
package kd.wtc.wtbd.business.retrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;
import kd.wtc.wtbd.common.vo.retrieval.RetrievalItemCheckResultVo;

/** Configs 702 and 703 filter on item 72 of config 701; 701 itself depends on no item. */
class RetrievalConfigHelperTest {
    @BeforeEach
    void load() {
        TestData.loadResource("retrieval-data.json");
    }

    @Test
    void findsItemsOfOtherConfigurations() {
        // Items 73 and 74 belong to other configurations, so the code is "3" and two names come
        // back. With only 701's own items 71 and 72, the code is "0".
        RetrievalItemCheckResultVo result = RetrievalConfigHelper.checkBatchFetchItemEnableByIds(List.of(71L, 73L, 74L), 701L);
        assertEquals("3", result.getResultCode());
        assertEquals(List.of("Org name", "Org files"), result.getNames());
        assertEquals("0", RetrievalConfigHelper.checkBatchFetchItemEnableByIds(List.of(71L, 72L), 701L).getResultCode());
        assertEquals(List.of(61L, 62L, 63L, 73L, 74L), RetrievalConfigHelper.getRelatedFetchItemIdByFetchConfigId(701L));
        // Item 72 maps to "Org files", a configuration that filters on it.
        assertEquals(Map.of("72", "Org files"), RetrievalConfigHelper.queryUsedItemConfigMap(Set.of("72")));
    }

    @Test
    void findsACycleOfConfigurationsThroughTheirItems() {
        // 701 filtering on item 73 of 702, which filters on item 72 of 701
        RetrievalItemCheckResultVo cycle = RetrievalConfigHelper.checkFetchConfigItemCycle(701L, "File", List.of("73"), List.of(71L, 72L, 75L));
        // Code "1" marks the cycle, and the names run from the checked configuration to 702.
        assertEquals("1", cycle.getResultCode());
        assertEquals(List.of("File", "Org"), cycle.getNames());
        // 703 filtering on item 72 of 701 closes nothing, because 701 depends on no item.
        assertEquals("0", RetrievalConfigHelper.checkFetchConfigItemCycle(703L, "Org files", List.of("72"), List.of(74L)).getResultCode());

        // Once 702 is disabled and saved, the chain breaks, so the same check gives "0".
        DynamicObject org = new HRBaseServiceHelper("wtbd_retrievalconfig").loadSingle(702L);
        org.set("enable", "0");
        MemoryStore.save(org);
        assertEquals("0", RetrievalConfigHelper.checkFetchConfigItemCycle(701L, "File", List.of("73"), List.of(71L, 72L, 75L)).getResultCode());
    }

    /** A new config filters on item 91 of A (801), which filters on items 92 and 93, in one value, of B and C; both filter on item 94 of D. */
    @Test
    void followsEachBranchApartAndSplitsJoinedItemValues() {
        // D filters on item 99, which belongs to no configuration, so each branch ends there.
        TestData.load("{'wtbd_retrievalconfig': [" + config(801, "A", "92;93") + "," + config(802, "B", "94") + ","
            + config(803, "C", "94") + "," + config(804, "D", "99") + "],"
            + "'wtbd_scenefieldcfg': [{'id': 91, 'config': 801}, {'id': 92, 'config': 802}, {'id': 93, 'config': 803}, {'id': 94, 'config': 804}]}");
        // D is reached through both B and C, yet reaching it twice is not a cycle.
        assertEquals("0", RetrievalConfigHelper.checkFetchConfigItemCycle(0L, "New", List.of("91"), List.of()).getResultCode());
        // Item 93 is found inside A's joined value, so that value was split on the semicolon.
        assertEquals(Map.of("93", "A"), RetrievalConfigHelper.queryUsedItemConfigMap(Set.of("93")));
    }

    private static String config(int id, String name, String items) {
        return "{'id': " + id + ", 'name': '" + name + "', 'enable': '1', 'relationentry': [{'valuetype': '2', 'comparevalue': '" + items + "'}]}";
    }
}
