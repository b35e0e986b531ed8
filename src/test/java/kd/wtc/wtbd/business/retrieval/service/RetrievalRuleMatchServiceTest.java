/*
 * Tests RetrievalRuleMatchService, which writes the requested unique codes into match dimensions
 * that each point at a whole bill or at one row of its "entryentity" entry. Each test loads the
 * retrieval-data.json fixture and builds dimensions with dimension. It then calls retrieve, which
 * runs the steps in this order: add the dimensions, add the unique codes, then retrievalData.
 * Results are read back from the same dimension objects afterwards, so the service fills the
 * objects it was given. The cases cover bill and row contexts, a bill that is not audited, a
 * relation value that cannot be parsed, and a date relation with an empty compare value.
 */
package kd.wtc.wtbd.business.retrieval.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.impl.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;
import kd.wtc.wtbd.business.retrieval.RetrievalKDStringHelper;

class RetrievalRuleMatchServiceTest {
    /**
     * Reads overtime bills from the in-memory store; every test starts from bill 501 or 502.
     */
    private final HRBaseServiceHelper bills = new HRBaseServiceHelper("wtp_otbill");

    @BeforeEach
    void load() {
        // Runs before each test, because two tests change config 601 and save it back into the
        // store.
        TestData.loadResource("retrieval-data.json");
    }

    /** Bill 501 is audited and has a row over 2 hours; bill 502 is not audited, so its unit gets nothing. */
    @Test
    void fetchesTheFieldsOfMatchedContextsFromTheBillOrItsRow() {
        // Each dimension loads bill 501 on its own, and a bill-type dimension takes index 0.
        RetrievalRuleMatchDimension wholeBill = dimension(bills.loadSingle(501L), RetrievalRuleMatchType.bill, 0);
        // Index 1 picks the second row, the one with 3 hours.
        RetrievalRuleMatchDimension secondRow = dimension(bills.loadSingle(501L), RetrievalRuleMatchType.entry, 1);
        RetrievalRuleMatchDimension notAudited = dimension(bills.loadSingle(502L), RetrievalRuleMatchType.entry, 0);

        retrieve(List.of(wholeBill, secondRow, notAudited));

        assertEquals("OT-001", wholeBill.getValue("OT_BILLNO"));
        // A header field such as the bill number is also filled for a row dimension.
        assertEquals("OT-001", secondRow.getValue("OT_BILLNO"));
        // compareTo ignores scale, so 3 and 3.00 count as equal, which BigDecimal.equals would not
        // accept.
        assertEquals(0, new BigDecimal(3).compareTo((BigDecimal) secondRow.getValue("OT_HOURS")));
        assertEquals("2", secondRow.getValue("OT_TYPE"));
        // OT_TYPEcombo_tag is never requested, yet a combo field also gets its display text under
        // its code plus "combo_tag".
        assertEquals("休息日加班", secondRow.getValue("OT_TYPEcombo_tag"));
        // A unit that gets nothing has no key at all, so isValueExist is used rather than a null
        // check.
        assertFalse(notAudited.isValueExist("OT_BILLNO"));
    }

    @Test
    void aRelationValueThatIsNoNumberFailsTheConfiguration() {
        DynamicObject config = new HRBaseServiceHelper("wtbd_retrievalconfig").loadSingle(601L);
        // The second relation's compare value becomes non-numeric; saving it lets the service read
        // the changed config from the store.
        config.getDynamicObjectCollection("relationentry").get(1).set("comparevalue", "two");
        MemoryStore.save(config);

        KDBizException error = assertThrows(KDBizException.class,
            () -> retrieve(List.of(dimension(bills.loadSingle(501L), RetrievalRuleMatchType.entry, 1))));
        // The expected message is built from the config's name "OT bill" and its number "C601".
        assertEquals(RetrievalKDStringHelper.retrievalConfigParseErr("OT bill", "C601"), error.getMessage());
    }

    /** A date relation whose compare value, a person value, is empty: the null-aware equal decides. */
    @Test
    void aDateRelationWithoutCompareValueMatchesAnEmptyDate() {
        DynamicObject config = new HRBaseServiceHelper("wtbd_retrievalconfig").loadSingle(601L);
        // The added relation compares the row's date with "==" against the value of type "3" named
        // "hiredate".
        DynamicObject relation = config.getDynamicObjectCollection("relationentry").addNew();
        relation.set("filterfield", "entryentity.otdate");
        relation.set("filterdatatype", "date");
        relation.set("condition", "==");
        relation.set("valuetype", "3");
        relation.set("comparevalue", "hiredate");
        MemoryStore.save(config);
        RetrievalRuleMatchDimension secondRow = dimension(bills.loadSingle(501L), RetrievalRuleMatchType.entry, 1);

        retrieve(List.of(secondRow));

        // The bill number is still fetched, so the added relation did not exclude the row.
        assertEquals("OT-001", secondRow.getValue("OT_BILLNO"));
    }

    /**
     * The entry key is always "entryentity"; the index chooses the row.
     */
    private static RetrievalRuleMatchDimension dimension(DynamicObject bill, RetrievalRuleMatchType type, int index) {
        RetrievalRuleMatchDimension dimension = new RetrievalRuleMatchDimension();
        dimension.setContext(bill);
        dimension.setType(type);
        dimension.setEntryKey("entryentity");
        dimension.setIndex(index);
        return dimension;
    }

    /**
     * OT_TYPEcombo_tag is absent from the three codes asked for here but still appears in the
     * results.
     */
    private static void retrieve(List<RetrievalRuleMatchDimension> dimensions) {
        RetrievalRuleMatchService service = new RetrievalRuleMatchService();
        service.addRetrievalDimension(dimensions);
        service.addRetrievalUnicode(Set.of("OT_BILLNO", "OT_HOURS", "OT_TYPE"));
        service.retrievalData();
    }
}
