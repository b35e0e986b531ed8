/*
 * Tests two features of the shift-period service singleton. One is how it derives sub-period
 * indexes, numbers and localised names from the data in start-data.json. The other is an operation
 * lock kept in an app cache, which expires after thirty seconds.
 */
package kd.wtc.wtbd.business.basedata.shiftperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.wtc.wtbd.TestData;
import kd.wtc.wtbs.common.cache.MemoryAppCache;

class ShiftPeriodServiceTest {
    private final ShiftPeriodService service = ShiftPeriodService.getInstance();

    @Test
    void givesThePeriodIndexesNumberAndNameOfAParent() {
        TestData.loadResource("start-data.json");

        // Parents 1010 and 1020 have sub-periods 1 and 2, and 1 alone. 1030 has none and is absent
        // from the map rather than mapped to an empty list.
        assertEquals(Map.of(1010L, List.of(1, 2), 1020L, List.of(1)), service.getIndexesOfPeriodByParentId(List.of(1010L, 1020L, 1030L)));
        assertEquals("123_45_03_S", service.getNumber(12345L, 3));
        LocaleString name = new LocaleString();
        name.put("zh_CN", "白班");
        name.put("en_US", "Day");
        // Each locale's name gets "_" and the index appended, e.g. "Day" with index 2 becomes
        // "Day_2".
        assertEquals(Map.of("zh_CN", "白班_2", "en_US", "Day_2"), service.getName(name, 2));
    }

    /** The lock is held until it is removed or is older than 30 seconds. */
    @Test
    void holdsTheOperationLockForThirtySeconds() {
        MemoryAppCache cache = new MemoryAppCache();

        // The first request on an empty cache takes the lock.
        assertTrue(service.requireShiftPeriodOpMutex(cache));
        // A second request fails while the lock is held.
        assertFalse(service.requireShiftPeriodOpMutex(cache));
        service.removeMutex(cache);
        assertTrue(service.requireShiftPeriodOpMutex(cache));

        Calendar expired = Calendar.getInstance();
        expired.add(Calendar.SECOND, -31);
        // Backdating the stored lock time by 31 seconds makes it older than the limit, so the next
        // request gets the lock without removeMutex.
        cache.put("wtbd_shiftperiodmutexdeletesave", expired.getTime());
        assertTrue(service.requireShiftPeriodOpMutex(cache));
    }
}
