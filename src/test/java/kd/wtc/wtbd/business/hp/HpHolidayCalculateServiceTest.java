/*
 * Drives the holiday calculation service over portfolios, date windows and the detail table
 * wtbd_holidayportfolioinfo, whose calculatejson lists holiday ids with absolute dates. Each query
 * takes a list of window parameters and answers with a map keyed by the same parameter object,
 * then by date. The tests check three things: missing detail rows are built and saved while stored
 * ones are read as they are, a conflict needs several date types on one date, and holidays gone
 * from wtbd_holiday drop out.
 */
package kd.wtc.wtbd.business.hp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.impl.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;
import kd.wtc.wtbd.common.entity.workschedule.WorkSchHolidayParam;

class HpHolidayCalculateServiceTest {
    private static final Date JAN_1 = MemoryStore.parseDate("2025-01-01");

    /** Portfolio 200 has no detail row yet; 300 has one, and it is used as it stands. */
    @Test
    void givesHolidaysInTheWindowAndSavesTheMissingDetailRows() {
        // Portfolio 200 keeps its entries on history row 201 and its modifytime on current row
        // 200. Holiday 21 of portfolio 300 never appears, because its stored detail list is empty.
        TestData.load("{'wtbd_holiday': [{'id': 21, 'holidaytype': 'A', 'fixedtype': 'A', 'month': 1, 'day': 1, 'datetype': 13},"
            + "{'id': 26, 'holidaytype': 'A', 'fixedtype': 'A', 'month': 1, 'day': 1, 'datetype': 15}],"
            + "'wtbd_holidayportfolio': [{'id': 200, 'boid': 200, 'iscurrentversion': true, 'modifytime': '2024-06-01'},"
            + "{'id': 201, 'boid': 200, 'iscurrentversion': false, 'status': 'C', 'enable': '1', 'datastatus': '1', 'bsed': '2024-01-01',"
            + " 'holidayentity': [{'holiday': 21, 'startyear': '2024-01-01', 'endyear': '2026-01-01'},"
            + "  {'holiday': 26, 'startyear': '2024-01-01', 'endyear': '2026-01-01'}]},"
            + "{'id': 301, 'boid': 300, 'iscurrentversion': false, 'status': 'C', 'enable': '1', 'datastatus': '1', 'bsed': '2024-01-01',"
            + " 'holidayentity': [{'holiday': 21, 'startyear': '2024-01-01', 'endyear': '2026-01-01'}]}],"
            + "'wtbd_holidayportfolioinfo': [{'id': 9, 'hp': 300, 'calculatejson': '[]'}]}");
        // The window spans 2025, so the 2024 and 2026 dates that the entries' years allow fall
        // outside it, and 1 Jan 2025 is the only key.
        WorkSchHolidayParam param = new WorkSchHolidayParam(JAN_1, MemoryStore.parseDate("2025-12-31"), List.of(200L, 300L));

        Map<WorkSchHolidayParam, LinkedHashMap<Date, List<Tuple<Long, Long>>>> result =
            new HpHolidayCalculateService().getAllHolidayIdType(List.of(param));

        assertEquals(List.of(JAN_1), List.copyOf(result.get(param).keySet()));
        // Each tuple is a holiday id followed by its date type, and all of them come from
        // portfolio 200.
        assertEquals(List.of("21/13", "26/15"), ids(result.get(param).get(JAN_1)));
        DynamicObject[] infos = new HRBaseServiceHelper("wtbd_holidayportfolioinfo").loadDynamicObjectArray(null);
        // The stored row of 300 comes first and a new row for 200 follows. That row was saved
        // during the query, with 200's current modifytime as its hpupdatetime.
        assertEquals(List.of(300L, 200L), List.of(infos[0].getLong("hp"), infos[1].getLong("hp")));
        assertEquals("[]", infos[0].getString("calculatejson"));
        assertEquals(MemoryStore.parseDate("2024-06-01"), infos[1].getDate("hpupdatetime"));

        // A null start date makes getAllHolidayInfo throw KDBizException.
        WorkSchHolidayParam open = new WorkSchHolidayParam(null, JAN_1, List.of(200L));
        assertThrows(KDBizException.class, () -> new HpHolidayCalculateService().getAllHolidayInfo(List.of(open)));
    }

    /**
     * On 1 Jan three holidays of three date types conflict (21 also reached through portfolio 500);
     * on 1 May two holidays share one type, and 1 Jun has one holiday: neither conflicts.
     */
    @Test
    void givesOnlyConflictedDatesWithPaidHolidaysFirstWhenSorted() {
        // Portfolio 400 lists six holidays for 2025 only, and 500 lists holiday 21 again.
        TestData.load("{'wtbd_holiday': [{'id': 27, 'holidaytype': 'A', 'fixedtype': 'A', 'month': 1, 'day': 1, 'datetype': 14},"
            + "{'id': 26, 'holidaytype': 'A', 'fixedtype': 'A', 'month': 1, 'day': 1, 'datetype': 15},"
            + "{'id': 21, 'holidaytype': 'A', 'fixedtype': 'A', 'month': 1, 'day': 1, 'datetype': 13},"
            + "{'id': 29, 'holidaytype': 'A', 'fixedtype': 'A', 'month': 5, 'day': 1, 'datetype': 13},"
            + "{'id': 30, 'holidaytype': 'A', 'fixedtype': 'A', 'month': 5, 'day': 1, 'datetype': 13},"
            + "{'id': 31, 'holidaytype': 'A', 'fixedtype': 'A', 'month': 6, 'day': 1, 'datetype': 14}],"
            + "'wtbd_holidayportfolio': [{'id': 401, 'boid': 400, 'iscurrentversion': false, 'status': 'C', 'enable': '1', 'datastatus': '1',"
            + " 'bsed': '2025-01-01', 'holidayentity': [" + entries(27, 26, 21, 29, 30, 31) + "]},"
            + "{'id': 501, 'boid': 500, 'iscurrentversion': false, 'status': 'C', 'enable': '1', 'datastatus': '1',"
            + " 'bsed': '2025-01-01', 'holidayentity': [" + entries(21) + "]}]}");
        WorkSchHolidayParam param = new WorkSchHolidayParam(JAN_1, MemoryStore.parseDate("2025-12-31"), List.of(400L, 500L));
        HpHolidayCalculateService service = new HpHolidayCalculateService();

        // 1 Jan keeps 27, 26 and 21 in portfolio 400's entry order, with 21 listed once although
        // both portfolios reach it. 1 May and 1 Jun get no key.
        assertEquals(Map.of(JAN_1, List.of(27L, 26L, 21L)), service.getConflictedHoliday(List.of(param)).get(param));
        // The id-type form pairs these holidays with date types 14, 15 and 13. The sorted form
        // reorders the same ids to 21, 26, 27.
        assertEquals(List.of("27/14", "26/15", "21/13"), ids(service.getConflictedHolidayIdType(List.of(param)).get(param).get(JAN_1)));
        assertEquals(Map.of(JAN_1, List.of(21L, 26L, 27L)), service.getConflictedSortedHoliday(List.of(param)).get(param));

        // This row for portfolio 500 exists because the earlier queries saved the missing detail
        // rows.
        DynamicObject[] rowsOf500 = new HRBaseServiceHelper("wtbd_holidayportfolioinfo").loadDynamicObjectArray(
            new QFilter("hp", "=", 500L).toArray());
        // Given only 500's rows, holiday 21 stands alone on 1 Jan, so the map is empty.
        assertEquals(Map.of(), service.getConflictedDy(List.of(param), rowsOf500).get(param));
    }

    /** The detail row of portfolio 300 still names holiday 99, deleted since: it is left out. */
    @Test
    void leavesOutHolidaysDeletedSinceTheDetailRowsWereBuilt() {
        // The escaped JSON names holiday 99, which wtbd_holiday lacks, and holiday 21, both on 1
        // Jan 2025.
        TestData.load("{'wtbd_holiday': [{'id': 21, 'holidaytype': 'A', 'fixedtype': 'A', 'month': 1, 'day': 1, 'datetype': 13}],"
            + "'wtbd_holidayportfolioinfo': [{'id': 9, 'hp': 300, 'calculatejson':"
            + " '[{\\'holidayId\\': 99, \\'holidayAbsoluteDate\\': \\'2025-01-01\\'},"
            + " {\\'holidayId\\': 21, \\'holidayAbsoluteDate\\': \\'2025-01-01\\'}]'}]}");
        WorkSchHolidayParam param = new WorkSchHolidayParam(JAN_1, JAN_1, List.of(300L));

        assertEquals(List.of("21/13"), ids(new HpHolidayCalculateService().getAllHolidayIdType(List.of(param)).get(param).get(JAN_1)));
        // With 99 dropped, only one holiday is left on the date, so nothing conflicts.
        assertEquals(Map.of(), new HpHolidayCalculateService().getConflictedHoliday(List.of(param)).get(param));
    }

    /**
     * Builds one holidayentity row per id, valid for 2025 only, and joins the rows with commas
     * into the JSON text.
     */
    private static String entries(int... holidays) {
        return java.util.Arrays.stream(holidays)
            .mapToObj(id -> "{'holiday': " + id + ", 'startyear': '2025-01-01', 'endyear': '2025-01-01'}")
            .collect(Collectors.joining(","));
    }

    /**
     * Renders each tuple as a holiday/datetype string so the lists compare by value.
     */
    private static List<String> ids(List<Tuple<Long, Long>> tuples) {
        return tuples.stream().map(t -> t.item1 + "/" + t.item2).collect(Collectors.toList());
    }
}
