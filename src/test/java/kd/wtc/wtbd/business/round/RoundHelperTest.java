/*
 * Tests that RoundHelper.queryRoundDate loads a round rule by its id.
 */
package kd.wtc.wtbd.business.round;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.wtc.wtbd.TestData;

class RoundHelperTest {
    @Test
    void loadsTheRuleById() {
        TestData.load("{'wtbd_roundrule': [{'id': 31, 'number': 'R01'}, {'id': 32, 'number': 'R02'}]}");
        assertEquals("R02", RoundHelper.queryRoundDate(32L).getString("number"));
        // An unknown id returns null instead of throwing.
        assertNull(RoundHelper.queryRoundDate(33L));
    }
}
