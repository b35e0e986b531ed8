/*
 * Checks that saving a business upgrade event stores each event number once. A first save of a
 * number returns true, a repeat returns false, and a null event returns false. The store ends with
 * exactly two rows.
 */
package kd.wtc.wtbd.business.bizupgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;

class WtcBizUpgradeServiceTest {
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_bizupgrade");

    @Test
    void savesANewEventOnceAndRefusesNull() {
        // Loading an empty data set clears the store, so the count of 2 below counts only rows
        // saved in this test.
        TestData.load("{}");
        WtcBizUpgradeService service = new WtcBizUpgradeService();
        assertTrue(service.saveNewEvent(event("v1")));
        assertFalse(service.saveNewEvent(event("v1")));
        assertTrue(service.saveNewEvent(event("v2")));
        assertFalse(service.saveNewEvent(null));
        assertEquals(2, helper.query("id", null).length);
    }

    private DynamicObject event(String number) {
        // Builds an unsaved event with only its number set.
        DynamicObject event = helper.generateEmptyDynamicObject();
        event.set("number", number);
        return event;
    }
}
