/*
 * Checks the holiday name lookup by id, where only the requested id 22 comes back, and the lookup
 * of all holidays, which returns both loaded rows keyed by id.
 */
package kd.wtc.wtbd.business.holiday;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.wtc.wtbd.TestData;

class HolidayServicesTest {
    @Test
    void queriesHolidayNamesOfGivenIdsAndOfAll() {
        TestData.load("{'wtbd_holiday': [{'id': 21, 'name': 'New Year'}, {'id': 22, 'name': 'Spring'}]}");
        assertEquals(Map.of(22L, "Spring"), HolidayServices.queryHolidayNameMap(Set.of(22L)));
        assertEquals(Map.of(21L, "New Year", 22L, "Spring"), HolidayServices.queryAllHolidayNameMap());
    }
}
