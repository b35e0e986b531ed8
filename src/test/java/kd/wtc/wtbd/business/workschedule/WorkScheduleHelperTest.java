package kd.wtc.wtbd.business.workschedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.impl.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleEntryGenParam;
import kd.wtc.wtbd.common.entity.workschedule.WorkScheduleNewEntry;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdjByShift;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

class WorkScheduleHelperTest {
    @BeforeEach
    void load() {
        TestData.loadResource("start-data.json");
    }

    @AfterEach
    void clearParameters() {
        // The parameters are static, so a value set in one test would leak into the next without
        // this.
        SystemParamQueryUtil.setValue("wtbd", "ismodifyhis", null);
        SystemParamQueryUtil.setValue("wtbd", "floordate", null);
        SystemParamQueryUtil.setValue("wtp", "workschlengthlimit", null);
    }

    /**
     * Calendar CM01 (Mon-Fri, portfolio HP01 with the spring festival 28 Jan - 4 Feb, 8 Feb made a
     * workday) with the weekly shift mode SM02, which gives paid holidays the rest shift and skips.
     */
    @Test
    void generatesAWeeklyScheduleWithHolidaysAndExceptions() {
        // The times of day are dropped. 27 Jan to 9 Feb inclusive is 14 days, one entry each.
        List<WorkScheduleNewEntry> entries = WorkScheduleHelper.genWorkSchedule(param(201L, 302L, "2025-01-06 10:20:00", "2025-01-27 08:00:00", "2025-02-09"));

        assertEquals(14, entries.size());
        assertEquals(day("2025-01-27"), entries.get(0).getWorkDate());
        // A row reads "shift property type holiday".
        assertEquals("41 1 11 null", row(entries.get(0)));
        // Entry 5 is Sat 1 Feb, a paid spring festival day. It gets the rest shift 43 and holiday
        // 22, and keeps the Saturday's own property 2 and type 12 as the originals.
        assertEquals("43 3 13 22", row(entries.get(5)));
        assertEquals(List.of(2L, 12L), List.of(entries.get(5).getOriDatePropertyId(), entries.get(5).getOriDateTypeId()));
        assertEquals(6, entries.get(5).getWeekDay());
        // Entry 9 is Wed 5 Feb, the first workday after the festival.
        assertEquals("41 1 11 null", row(entries.get(9)));
        // Entry 12 is Sat 8 Feb, made a workday. Its property and type follow the exception, but
        // the weekly mode still gives the rest shift 43.
        assertEquals("43 1 11 null", row(entries.get(12)));
        assertEquals("43 2 12 null", row(entries.get(13)));
    }

    /**
     * Calendar CM02 works two days and rests one from the base date 25 Jan; shift mode SM01 gives
     * paid holidays the rest shift and postpones its cycle.
     */
    @Test
    void generatesACyclicScheduleFromTheBaseDate() {
        // 27 Jan to 7 Feb is 12 days. Portfolio 81 supplies the holidays 28 Jan to 4 Feb.
        WorkScheduleEntryGenParam param = param(202L, 301L, "2025-01-25", "2025-01-27", "2025-02-07");
        param.setHolidayPortfolioIdList(List.of(81L));

        List<WorkScheduleNewEntry> entries = WorkScheduleHelper.genWorkSchedule(param);

        // The SM01 cycle is 25 and 26 Jan day and 27 Jan rest. The eight holidays take 43 without
        // advancing it, so it resumes with day, day, rest on 5-7 Feb. On 5 Feb that puts a day
        // shift on a calendar rest day (property 2).
        assertEquals(List.of(43L, 43L, 43L, 43L, 43L, 43L, 43L, 43L, 43L, 41L, 41L, 43L), entries.stream().map(WorkScheduleNewEntry::getShiftId).toList());
        assertEquals(List.of(2L, 3L, 3L, 3L, 3L, 3L, 3L, 3L, 3L, 2L, 1L, 1L), entries.stream().map(WorkScheduleNewEntry::getDatePropertyId).toList());
        // Without holidays, the three-day cycle from 25 Jan starts again on 28 Jan.
        assertEquals(List.of(41L, 41L, 43L, 41L), WorkScheduleHelper.dealByShiftMode(param(202L, 301L, "2025-01-25", "2025-01-25", "2025-01-28"))
            .stream().map(WorkScheduleNewEntry::getShiftId).toList());
    }

    /**
     * Among the given holidays of a day the paid one wins, unless a conflict date type is given for
     * the day; SM02 gives the rest shift to paid holidays only.
     */
    @Test
    void takesGivenHolidaysPaidFirstUnlessAConflictTypeIsGiven() {
        WorkScheduleEntryGenParam param = param(201L, 302L, "2025-03-03", "2025-03-03", "2025-03-04");
        param.setHolidayDateMap(Map.of(day("2025-03-03"), List.of(Tuple.create(24L, 15L), Tuple.create(21L, 13L)),
            day("2025-03-04"), List.of(Tuple.create(24L, 15L), Tuple.create(23L, 14L))));
        param.setConflictDateTypeMap(Map.of(day("2025-03-04"), 14L));

        List<WorkScheduleNewEntry> entries = WorkScheduleHelper.genWorkSchedule(param);

        assertEquals(List.of("43 3 13 24,21", "41 3 14 24,23"), entries.stream().map(WorkScheduleHelperTest::row).toList());
    }

    @Test
    void refusesACyclePatternOfAnotherLength() {
        HRBaseServiceHelper calendars = new HRBaseServiceHelper("wtbd_calendarmodel");
        DynamicObject calendar = calendars.loadSingle(202L);
        // Two values do not match CM02's three-day cycle of two work days and one rest.
        calendar.set("cycperiodtxt", "1,0");
        calendars.saveOne(calendar);

        assertThrows(KDBizException.class, () -> WorkScheduleHelper.genWorkSchedule(param(202L, 301L, "2025-01-25", "2025-01-27", "2025-01-28")));
    }

    /** Start dates taken from the current time carry milliseconds; the last day and the holidays are still generated. */
    @Test
    void dropsTheMillisecondsOfTheGivenDates() {
        WorkScheduleEntryGenParam param = param(201L, 302L, "2025-01-06", "2025-01-27", "2025-02-09");
        // The 500 ms must not cost the last day, nor the match of 1 Feb with its holiday.
        param.setGenStartTime(new Date(day("2025-01-27 10:20:00").getTime() + 500));

        List<WorkScheduleNewEntry> entries = WorkScheduleHelper.genWorkSchedule(param);

        assertEquals(14, entries.size());
        assertEquals("43 3 13 22", row(entries.get(5)));
    }

    /** 8 Feb made a workday of a second workday type keeps that type. */
    @Test
    void keepsTheDateTypeOfAnExceptionRange() {
        HRBaseServiceHelper types = new HRBaseServiceHelper("wtbd_datetype");
        DynamicObject type = types.generateEmptyDynamicObject();
        type.set("dateproperty", new HRBaseServiceHelper("wtbd_dateproperty").loadSingle(1L));
        types.saveOne(type);
        HRBaseServiceHelper calendars = new HRBaseServiceHelper("wtbd_calendarmodel");
        DynamicObject calendar = calendars.loadSingle(201L);
        // The new type, under property 1, replaces the type of CM01's first exception row.
        calendar.getDynamicObjectCollection("exentryentity").get(0).set("datetype", type);
        calendars.saveOne(calendar);

        List<WorkScheduleNewEntry> entries = WorkScheduleHelper.genWorkSchedule(param(201L, 302L, "2025-01-06", "2025-02-08", "2025-02-08"));

        // The id is assigned on save and read back from the saved object.
        assertEquals("43 1 " + type.getLong("id") + " null", row(entries.get(0)));
    }

    /** CM02 made a two-week cycle that works only in the week of the base date 6 Jan: the week of 13 Jan rests. */
    @Test
    void keepsAWeeklyCycleInPhaseWithTheBaseDate() {
        HRBaseServiceHelper calendars = new HRBaseServiceHelper("wtbd_calendarmodel");
        DynamicObject calendar = calendars.loadSingle(202L);
        // A 14-day cycle: seven work days from Mon 6 Jan, then seven rest days.
        calendar.set("loopmode", "A");
        calendar.set("loopfactor", 2);
        calendar.set("cycperiodtxt", "1,1,1,1,1,1,1,0,0,0,0,0,0,0");
        calendars.saveOne(calendar);

        // The phase counts from the base date 6 Jan, not from the start 13 Jan, so both days rest.
        List<WorkScheduleNewEntry> entries = WorkScheduleHelper.genWorkSchedule(param(202L, 302L, "2025-01-06", "2025-01-13", "2025-01-14"));

        assertEquals(List.of(2L, 2L), entries.stream().map(WorkScheduleNewEntry::getDatePropertyId).toList());
    }

    /** A rest shift on 8 Feb makes the workday a rest day; a holiday that stays keeps its ids, one that does not loses them. */
    @Test
    void adjustsDateTypesByTheShiftOfTheDay() {
        // Seven days: entry 0 is 3 Feb (holiday), entry 2 is 5 Feb and entry 5 is 8 Feb.
        List<WorkScheduleNewEntry> entries = WorkScheduleHelper.genWorkSchedule(param(201L, 302L, "2025-01-06", "2025-02-03", "2025-02-09"));

        WorkScheduleHelper.adjWorkScheduleEntry(entries, day("2025-02-03"), day("2025-02-09"), new DateTypeAdjByShift());

        // 8 Feb's rest shift turns the workday into property 2, type 12.
        assertEquals("43 2 12 null", row(entries.get(5)));
        // A holiday day that keeps the rest shift keeps its holiday ids.
        assertEquals("43 3 13 22", row(entries.get(0)));
        assertEquals("41 1 11 null", row(entries.get(2)));

        WorkScheduleHelper.adjWorkScheduleEntry(entries, day("2025-02-03"), day("2025-02-09"),
            (date, weekDay, property, type, off) -> property == 3L ? Tuple.create(11L, 1L) : null);
        assertEquals("43 1 11 null", row(entries.get(0)));
    }

    /** WS01 was generated through 2025 and WS02 from March to June; a file counts when its validity there meets the dates. */
    @Test
    void givesTheFilesOfWorkSchedulesInTheDates() {
        assertEquals(List.of(11L), WorkScheduleHelper.getAttFileIdsOfWsIds(List.of(401L), day("2025-03-01"), day("2025-03-31")));
        // WS02 was not generated for August, so no file is returned.
        assertEquals(List.of(), WorkScheduleHelper.getAttFileIdsOfWsIds(List.of(402L), day("2025-08-01"), day("2025-08-31")));
    }

    @Test
    void readsTheFloorDateAndLengthLimitFromSystemParameters() {
        // Without the parameter the limit is 5.
        assertEquals(5, WorkScheduleHelper.getWorkSchLengthLimit());
        SystemParamQueryUtil.setValue("wtp", "workschlengthlimit", 3);
        assertEquals(3, WorkScheduleHelper.getWorkSchLengthLimit());

        SystemParamQueryUtil.setValue("wtbd", "floordate", "2025-01-01 08:30:00");
        // The time of day in the parameter is dropped.
        assertEquals(day("2025-01-01"), WorkScheduleHelper.getFloorDate(0L));
        SystemParamQueryUtil.setValue("wtbd", "ismodifyhis", false);
        // With ismodifyhis false the floor date is 1800-01-01, whatever floordate holds.
        assertEquals(day("1800-01-01"), WorkScheduleHelper.getFloorDate(0L));
    }

    private static WorkScheduleEntryGenParam param(long calendarModelId, long shiftModeId, String base, String start, String end) {
        WorkScheduleEntryGenParam param = new WorkScheduleEntryGenParam();
        param.setCalendarModelId(calendarModelId);
        param.setShiftModeId(shiftModeId);
        param.setBaseDate(MemoryStore.parseDate(base));
        param.setGenStartTime(MemoryStore.parseDate(start));
        param.setGenEndTime(MemoryStore.parseDate(end));
        return param;
    }

    private static String row(WorkScheduleNewEntry entry) {
        // The format is "shift property type holiday". A missing holiday prints as "null".
        return entry.getShiftId() + " " + entry.getDatePropertyId() + " " + entry.getDateTypeId() + " " + entry.getHolidayId();
    }

    private static Date day(String text) {
        return MemoryStore.parseDate(text);
    }
}
