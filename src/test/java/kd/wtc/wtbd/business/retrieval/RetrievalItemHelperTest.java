/*
 * Checks item lookups over upgrade-data.json: which groups hold items, an item's configuration and
 * the rebinding of items to it, use of items by formulas through unique codes, and clashes of
 * names and codes.
 */
package kd.wtc.wtbd.business.retrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;

/** Items 102-104 are in group 101 and the time-pair fields in group 110; 103 and 104 belong to config 601. */
class RetrievalItemHelperTest {
    @BeforeEach
    void load() {
        TestData.loadResource("upgrade-data.json");
    }

    @Test
    void givesGroupsAndConfigsOfItemsAndRebindsAConfig() {
        assertEquals(Set.of(101L, 110L), Set.copyOf(RetrievalItemHelper.getGroupIdsHasItems()));
        assertEquals(601L, RetrievalItemHelper.getConfigIdById(103L));

        // Rebinding 601 to items 102 and 104 takes 103 off the config and puts 102 on it, as the
        // query on config.id shows.
        RetrievalItemHelper.updateItemConfigIdField(601L, List.of(102L, 104L));

        assertEquals(List.of(102L, 104L), Arrays.stream(new HRBaseServiceHelper("wtbd_scenefieldcfg")
            .loadDynamicObjectArray(new QFilter("config.id", "=", 601L).toArray())).map(item -> item.getLong("id")).toList());
    }

    /** The formula depends on OT_BILLNO directly and on OT_TYPE through a function. */
    @Test
    void findsItemsUsedByFormulasAndTakenNamesAndCodes() {
        // Keys are item ids and values are the formula's name. Item 102's code is not used by the
        // formula, so 102 is absent.
        assertEquals(Map.of(103L, "加班费公式", 104L, "加班费公式"),
            RetrievalItemHelper.checkUsedByFormula(Map.of(102L, "CT$A$A$OT$othours", 103L, "OT_TYPE", 104L, "OT_BILLNO")));

        // Only the taken name comes back as a key; with an empty second list, nothing is reported.
        assertEquals(Set.of("加班类型"), RetrievalItemHelper.checkNameUnique(List.of("加班类型", "加班", "新项目"), List.of("1")).keySet());
        assertEquals(Map.of(), RetrievalItemHelper.checkNameUnique(List.of("加班类型"), List.of()));
        // A taken code maps to the item row holding it, here 104, and free codes are left out.
        assertEquals(104L, RetrievalItemHelper.checkCodeUnique(Set.of("billno", "newcode")).get("billno").getLong("id"));
        assertEquals(Map.of(), RetrievalItemHelper.checkCodeUnique(Set.of("newcode")));
    }
}
