package kd.wtc.wtbd.business.retrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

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
        RetrievalItemCheckResultVo result = RetrievalConfigHelper.checkBatchFetchItemEnableByIds(List.of(71L, 73L, 74L), 701L);
        assertEquals("3", result.getResultCode());
        assertEquals(List.of("Org name", "Org files"), result.getNames());
        assertEquals("0", RetrievalConfigHelper.checkBatchFetchItemEnableByIds(List.of(71L, 72L), 701L).getResultCode());
        assertEquals(List.of(61L, 62L, 63L, 73L, 74L), RetrievalConfigHelper.getRelatedFetchItemIdByFetchConfigId(701L));
        assertEquals(Map.of("72", "Org files"), RetrievalConfigHelper.queryUsedItemConfigMap(Set.of("72")));
    }

    @Test
    void findsACycleOfConfigurationsThroughTheirItems() {
        // 701 filtering on item 73 of 702, which filters on item 72 of 701
        RetrievalItemCheckResultVo cycle = RetrievalConfigHelper.checkFetchConfigItemCycle(701L, "File", List.of("73"), List.of(71L, 72L, 75L));
        assertEquals("1", cycle.getResultCode());
        assertEquals(List.of("File", "Org"), cycle.getNames());
        assertEquals("0", RetrievalConfigHelper.checkFetchConfigItemCycle(703L, "Org files", List.of("72"), List.of(74L)).getResultCode());
    }
}
