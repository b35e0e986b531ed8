/*
 * Checks AttFileWorkScheduleService against the start-data fixture, which is loaded before each
 * test. One test queries the schedule days of attendance file 11 for joining and leaving. The
 * other checks, for each map key, whether the schedules it asks about were generated over the
 * requested ranges. Helpers build requests for file 11 from 3 March 2025 and parse day strings
 * with MemoryStore.parseDate.
 */
package kd.wtc.wtbd.business.workschedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.impl.MemoryStore;
import kd.wtc.wtbd.TestData;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckReq;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckRes;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchEntryReq;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchEntryRes;

/** File 11 is on WS01 (entries 3-5 March 2025) until June, then on WS02; WS02 was generated from March to June 2025. */
class AttFileWorkScheduleServiceTest {
    private final AttFileWorkScheduleService service = AttFileWorkScheduleService.getInstance();

    @BeforeEach
    void load() {
        TestData.loadResource("start-data.json");
    }

    @Test
    void givesTheDaysOfTheFirstScheduleOrFailsWhenDaysAreMissing() {
        // An ENTRY query up to 5 March covers exactly the three WS01 entries of 3-5 March, so it
        // succeeds.
        AttFileWorkSchEntryRes res = service.queryAttFileWorkSchEntry(req("ENTRY", "2025-03-05"));

        assertTrue(res.isSuccess());
        assertEquals(List.of(MemoryStore.parseDate("2025-03-03"), MemoryStore.parseDate("2025-03-04"), MemoryStore.parseDate("2025-03-05")),
            res.getWorkScheduleNewEntries().stream().map(entry -> entry.getWorkDate()).toList());
        // The first entry, 3 March, carries date property 1 and date type 11.
        assertEquals(List.of(1L, 11L), List.of(res.getWorkScheduleNewEntries().get(0).getDatePropertyId(), res.getWorkScheduleNewEntries().get(0).getDateTypeId()));
        assertEquals(List.of("S01"), res.getShiftInfos().stream().map(shift -> shift.getString("number")).toList());

        // Extending the range to 6 March takes in a day with no WS01 entry, and the query fails.
        assertFalse(service.queryAttFileWorkSchEntry(req("ENTRY", "2025-03-06")).isSuccess());
        // The same range queried as DIMISSION also fails, with the message checked below.
        AttFileWorkSchEntryRes leaving = service.queryAttFileWorkSchEntry(req("DIMISSION", "2025-03-05"));
        assertFalse(leaving.isSuccess());
        assertEquals("该人员档案没有入职/离职当月全部计划排班。", leaving.getMessage());
    }

    @Test
    void reportsTheFirstRangeThatWasNotGenerated() {
        // Each key has its own list of checks and gets its own result. Schedule 402 is WS02,
        // generated only from March to June.
        Map<Long, AttFileWorkSchCheckRes> res = service.checkAttFileWorkSchedule(Map.of(
            1L, checks(new AttFileWorkSchCheckReq(402L, day("2025-07-01"), day("2025-07-31"), false),
                new AttFileWorkSchCheckReq(402L, day("2025-02-01"), day("2025-03-10"), false)),
            2L, checks(new AttFileWorkSchCheckReq(402L, day("2025-06-01"), day("2025-07-31"), false)),
            3L, checks(new AttFileWorkSchCheckReq(402L, day("2025-06-01"), day("2025-07-31"), true)),
            4L, checks(new AttFileWorkSchCheckReq(999L, day("2025-06-01"), day("2025-07-31"), true)),
            5L, checks(new AttFileWorkSchCheckReq(402L, day("2025-08-01"), day("2025-08-31"), true))));

        // Key 1 has two missing ranges but gets a single message, for February (1-28). Its July
        // check comes first in the list yet is not reported.
        assertEquals(List.of("考勤档案在2025-02-01至2025-02-28日期范围内，工作日程表“做二休一工作日程表”未生成班次数据，将会导致核算报错，请及时更新工作日程表（错误码：E2001）。"),
            res.get(1L).getMessages());
        // June lies inside WS02's generated months, so for key 2 only July 1-31 is reported.
        assertTrue(res.get(2L).getMessages().get(0).startsWith("考勤档案在2025-07-01至2025-07-31"));
        // Key 3 asks for the same range as key 2 but passes true as the last argument, and it
        // succeeds.
        assertTrue(res.get(3L).isSuccess());
        // For schedule 999 the service gives this fixed message instead of a date range.
        assertEquals(List.of("workSchData is null"), res.get(4L).getMessages());
        // Even with the flag true, August lies wholly outside March to June, so key 5 is reported
        // and fails.
        assertTrue(res.get(5L).getMessages().get(0).startsWith("考勤档案在2025-08-01至2025-08-31"));
        assertFalse(res.get(5L).isSuccess());
    }

    private static AttFileWorkSchEntryReq req(String queryType, String end) {
        // Every request is for file 11 from 3 March 2025; only the query type and the end date
        // vary.
        return new AttFileWorkSchEntryReq(11L, queryType, day("2025-03-03"), day(end));
    }

    private static List<AttFileWorkSchCheckReq> checks(AttFileWorkSchCheckReq... reqs) {
        // The ArrayList copy gives a mutable list, unlike the result of List.of.
        return new ArrayList<>(List.of(reqs));
    }

    private static java.util.Date day(String text) {
        return MemoryStore.parseDate(text);
    }
}
