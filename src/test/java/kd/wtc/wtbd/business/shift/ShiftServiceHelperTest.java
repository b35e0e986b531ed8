/*
 * Loads two shifts and three shift periods, then checks ShiftServiceHelper lookups. A batch query
 * by ids returns only the ids that exist, and an empty id list gives an empty array. A single
 * lookup gives null for id 0 or an unknown id. The work-type periods come back ordered by their
 * index.
 */
package kd.wtc.wtbd.business.shift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.wtc.wtbd.TestData;
import kd.wtc.wtbd.common.shift.ShiftTypeEnum;

class ShiftServiceHelperTest {
    @Test
    void queriesShiftsAndThePeriodsOfAShiftTypeInIndexOrder() {
        TestData.load("{'wtbd_shift': [{'id': 41, 'number': 'S01'}, {'id': 42, 'number': 'S02'}],"
                + "'wtbd_shiftperiod': [{'id': 1010}, {'id': 1011, 'parent': 1010, 'index': 2}, {'id': 1012, 'parent': 1010, 'index': 1}]}");
        // Of 42 and 43 only 42 is loaded, so one shift comes back.
        assertEquals(1, ShiftServiceHelper.queryShiftByIdIn(Arrays.asList(42L, 43L)).length);
        assertEquals(0, ShiftServiceHelper.queryShiftByIdIn(Collections.emptyList()).length);
        assertEquals("S01", ShiftServiceHelper.queryShiftById(41L).getString("number"));
        assertNull(ShiftServiceHelper.queryShiftById(0L));
        assertNull(ShiftServiceHelper.queryShiftById(43L));
        // Child 1012 has index 1 and 1011 has index 2, so 1012 comes first although its id is
        // higher.
        assertEquals(Arrays.asList(1012L, 1011L), ShiftServiceHelper.getWorkShiftPeriod(ShiftTypeEnum.WORK));
    }
}
