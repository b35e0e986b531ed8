/*
 * Checks that the date-attribute name lookup returns only ids present in wtbd_dateproperty, so the
 * unknown id 5 is dropped, and that an empty id set yields an empty map.
 */
package kd.wtc.wtbd.business.dateattr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.wtc.wtbd.TestData;

class DateAttributeServicesTest {
    @Test
    void queriesOnlyTheGivenProperties() {
        TestData.load("{'wtbd_dateproperty': [{'id': 1, 'name': 'workday'}, {'id': 2, 'name': 'rest'}]}");
        assertEquals(Map.of(2L, "rest"), DateAttributeServices.queryDateAttributeName(Set.of(2L, 5L)));
        assertEquals(Map.of(), DateAttributeServices.queryDateAttributeName(Collections.emptySet()));
    }
}
