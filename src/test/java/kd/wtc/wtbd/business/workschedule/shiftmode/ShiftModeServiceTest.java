/*
 * Tests ShiftModeService on the fixture's shift modes in three areas. It expands a mode into one
 * shift per day around holidays, builds the ShiftModeTable of a mode, and finds shifts that cross
 * into or overlap the next day's shift. Several tests change the entry rows of a loaded shift mode
 * in memory before building its table, so the order of the rows and their shift ids drive the
 * results.
 */
package kd.wtc.wtbd.business.workschedule.shiftmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.impl.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeCell;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeTable;

/** SM01: day, day, rest, postponing on paid holidays; SM02: a week, skipping on paid holidays; SM03: night, early, rest. */
class ShiftModeServiceTest {
    private final ShiftModeService service = ShiftModeService.getInstance();
    private final HRBaseServiceHelper shiftModes = new HRBaseServiceHelper("wtbd_shiftmode");

    @BeforeEach
    void load() {
        TestData.loadResource("start-data.json");
    }

    /** A paid holiday on Wed 8 Jan gets the rest shift; a half-paid one on Thu 9 Jan is not handled. */
    @Test
    void postponesOrSkipsTheCycleOnHandledHolidays() {
        // Each date maps to its holiday ids and a date type: type 13 on 8 Jan and type 14 on 9
        // Jan.
        Map<Date, Tuple<List<Long>, Long>> holidays = Map.of(day("2025-01-08"), Tuple.create(List.of(21L), 13L),
            day("2025-01-09"), Tuple.create(List.of(24L), 14L));

        Map<LocalDate, Long> postponed = service.genRosterShiftBoInfos(day("2025-01-06"), day("2025-01-06"), day("2025-01-12"), 301L, holidays);
        Map<LocalDate, Long> skipped = service.genRosterShiftBoInfos(day("2025-01-01"), day("2025-01-06"), day("2025-01-12"), 302L, holidays);

        // Postponing, traced from 6 Jan: day 41, day 41, then the paid holiday on 8 Jan takes rest
        // 43. The cycle then resumes at its unused rest slot on 9 Jan (43), followed by 41, 41,
        // 43.
        assertEquals(List.of(41L, 41L, 43L, 43L, 41L, 41L, 43L), new ArrayList<>(postponed.values()));
        // Keys are LocalDate values starting at the range start. The comparisons above rely on the
        // map giving its values in date order.
        assertEquals(LocalDate.of(2025, 1, 6), postponed.keySet().iterator().next());
        // Skipping leaves the weekly pattern in place. Only 8 Jan turns into rest 43, and the
        // weekend days 11 and 12 Jan also get 43.
        assertEquals(List.of(41L, 41L, 43L, 41L, 41L, 43L, 43L), new ArrayList<>(skipped.values()));
    }

    @Test
    void buildsTheTableOfAShiftModeWithItsShifts() {
        ShiftModeTable table = service.getShiftTable(shiftModes.loadSingle(303L), true);

        // SM03 has three days, so its table runs from index 0 to 2 in a single row, in mode d.
        // Week mode (w) is checked on SM02 below.
        assertEquals(List.of(0, 2, 1), List.of(table.getStartindex(), table.getEndindex(), table.getRows()));
        assertEquals("d", table.getMode());
        ShiftModeCell night = table.getCells().iterator().next();
        assertEquals(List.of("S02", "22:00", "06:00"), List.of(night.getNumber(), night.getStarttime(), night.getEndtime()));
        // The night shift's end at 06:00 is counted from the start of its own day: 24 h + 6 h = 30
        // h = 108000 seconds.
        assertEquals(108000, night.getEndTimeSecondsOfDay());
        assertEquals("w", service.getShiftTable(shiftModes.loadSingle(302L), false).getMode());
        assertEquals(2, service.getShiftTable(shiftModes.loadSingle(301L), true).getCells().stream()
            .filter(cell -> cell.getShiftEntryList().size() == 2).count());

        DynamicObject withMissingShift = shiftModes.loadSingle(301L);
        withMissingShift.getDynamicObjectCollection("wtbd_shiftmodeentry").get(0).set("shiftid", 49L);
        // Pointing the first row at shift 49 makes getShiftTable throw KDBizException.
        assertThrows(KDBizException.class, () -> service.getShiftTable(withMissingShift, true));
    }

    /** The night shift ends at 6:00 the next day, after the early shift starts at 5:00; the rest shift has no time. */
    @Test
    void findsShiftsThatOverlapTheNextDay() {
        ShiftModeTable crossing = service.getShiftTable(shiftModes.loadSingle(303L), true);

        assertTrue(service.validateShiftCross(crossing));
        service.validateShiftOverlap(crossing);
        // validateShiftOverlap marks both cells of the crossing pair, night and early. The rest
        // cell is left unmarked.
        assertEquals(List.of(true, true, false), crossing.getCells().stream().map(cell -> Boolean.TRUE.equals(cell.getShiftTimeOverLap())).toList());

        DynamicObject reordered = shiftModes.loadSingle(303L);
        // With shift 41 in the second row there is no crossing, and every cell's overlap flag
        // stays null.
        reordered.getDynamicObjectCollection("wtbd_shiftmodeentry").get(1).set("shiftid", 41L);
        ShiftModeTable apart = service.getShiftTable(reordered, true);
        assertFalse(service.validateShiftCross(apart));
        service.validateShiftOverlap(apart);
        assertTrue(apart.getCells().stream().allMatch(cell -> cell.getShiftTimeOverLap() == null));

        DynamicObject afterAnEmptyDay = shiftModes.loadSingle(303L);
        List<DynamicObject> rows = afterAnEmptyDay.getDynamicObjectCollection("wtbd_shiftmodeentry");
        rows.get(0).set("shiftid", 0L);
        rows.get(1).set("shiftid", 42L);
        rows.get(2).set("shiftid", 44L);
        // With an empty first day (id 0), then shifts 42 and 44, a crossing is still found between
        // the later days.
        assertTrue(service.validateShiftCross(service.getShiftTable(afterAnEmptyDay, true)));
    }

    private static Date day(String text) {
        return MemoryStore.parseDate(text);
    }
}
