/*
 * Before each test, loads two date properties, three date types and one holiday that points at
 * type 13. The tests then check how type ids group by property number, which types a holiday
 * references, and how type names are looked up.
 */
package kd.wtc.wtbd.business.datetype;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.wtc.wtbd.TestData;

class DateTypeServiceTest {
    @BeforeEach
    void load() {
        TestData.load("{'wtbd_dateproperty': [{'id': 1, 'number': '1'}, {'id': 3, 'number': '3'}],"
                + "'wtbd_datetype': [{'id': 11, 'name': 'work', 'dateproperty': 1}, {'id': 13, 'name': 'legal', 'dateproperty': 3},"
                + " {'id': 14, 'name': 'other', 'dateproperty': 3}],"
                + "'wtbd_holiday': [{'id': 21, 'datetype': 13}]}");
    }

    @Test
    void groupsTypeIdsByPropertyNumberAndLeavesUnmatchedNumbersOut() {
        // Number "3" matches property 3, whose types are 13 and 14. Number "9" matches no
        // property, so it gets no key rather than an empty set.
        Map<String, Set<Long>> byProp = DateTypeService.getInstance().getCountByDateProp(Arrays.asList("3", "9"));
        assertEquals(Map.of("3", Set.of(13L, 14L)), byProp);
    }

    @Test
    void findsOnlyReferencedTypes() {
        // Only type 13 is named by holiday 21, so 14 is absent from the keys.
        assertEquals(Set.of(13L), DateTypeService.existReferences("wtbd_datetype", new Object[]{13L, 14L}).keySet());
    }

    @Test
    void queriesNamesOfGivenTypesOrAllForAnEmptySet() {
        assertEquals(Map.of(11L, "work"), DateTypeServices.queryDateAttributeName(Set.of(11L)));
        assertEquals(Map.of(11L, "work", 13L, "legal", 14L, "other"), DateTypeServices.queryAllDateTypeName());
    }
}
