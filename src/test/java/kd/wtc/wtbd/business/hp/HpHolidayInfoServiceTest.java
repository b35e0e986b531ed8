/*
 * Checks that a portfolio's detail row lists each holiday occurrence as an absolute date with its
 * holiday id. The occurrences are expanded from the entries of the portfolio's history versions,
 * within each entry's years and each version's date range. Fixed rules ('A') carry a month and
 * day, week-of-month rules ('B') a month, week and weekday, and holidays of type 'B' their own
 * date ranges. The result is read back by parsing calculatejson.
 */
package kd.wtc.wtbd.business.hp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.impl.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;
import kd.wtc.wtbd.common.hp.HpInfoCalculateJson;

class HpHolidayInfoServiceTest {
    @Test
    void expandsEachRuleWithinItsYearsAndItsVersionsRange() {
        TestData.load("{'wtbd_holiday': ["
            + "{'id': 21, 'holidaytype': 'A', 'fixedtype': 'A', 'month': 1, 'day': 1},"
            + "{'id': 23, 'holidaytype': 'A', 'fixedtype': 'B', 'dymonth': 5, 'week': 2, 'dyday': 7},"
            + "{'id': 24, 'holidaytype': 'A', 'fixedtype': 'B', 'dymonth': 5, 'week': -1, 'dyday': 1},"
            + "{'id': 25, 'holidaytype': 'B', 'unfixentry': [{'ufstartdate': '2024-02-28', 'ufenddate': '2024-03-02'}]}],"
            + "'wtbd_holidayportfolio': ["
            + "{'id': 100, 'boid': 100, 'iscurrentversion': true, 'status': 'C', 'enable': '1', 'datastatus': '1',"
            + " 'bsed': '2024-03-01', 'modifytime': '2024-03-01 10:00:00',"
            + " 'holidayentity': [{'holiday': 24, 'startyear': '2023-01-01', 'endyear': '2023-01-01'}]},"
            + "{'id': 101, 'boid': 100, 'iscurrentversion': false, 'status': 'C', 'enable': '1', 'datastatus': '1', 'bsed': '2024-03-01',"
            + " 'holidayentity': [{'holiday': 21, 'startyear': '2024-01-01', 'endyear': '2025-01-01'},"
            + "  {'holiday': 23, 'startyear': '2024-01-01', 'endyear': '2025-01-01'},"
            + "  {'holiday': 24, 'startyear': '2024-01-01', 'endyear': '2025-01-01'},"
            + "  {'holiday': 25, 'startyear': '2024-01-01', 'endyear': '2024-01-01'}]},"
            + "{'id': 102, 'boid': 100, 'iscurrentversion': false, 'status': 'C', 'enable': '1', 'datastatus': '1',"
            + " 'bsed': '2023-01-01', 'bsled': '2024-02-29',"
            + " 'holidayentity': [{'holiday': 21, 'startyear': '2023-01-01', 'endyear': '2030-01-01'}]},"
            + "{'id': 103, 'boid': 100, 'iscurrentversion': false, 'status': 'A', 'enable': '1', 'datastatus': '1', 'bsed': '2023-01-01',"
            + " 'holidayentity': [{'holiday': 24, 'startyear': '2023-01-01', 'endyear': '2023-01-01'}]}]}");
        // Only the current row 100 is passed in; the dates still come from the history versions
        // sharing boid 100.
        DynamicObject[] current = new HRBaseServiceHelper("wtbd_holidayportfolio").loadDynamicObjectArray(
            new QFilter("id", "=", 100L).toArray());

        DynamicObject[] infos = new HpHolidayInfoService().getHpHolidayInfoByHp(current);

        // One detail row comes back for the one portfolio, keyed by boid 100 and stamped with the
        // current row's modifytime.
        assertEquals(1, infos.length);
        assertEquals(100L, infos[0].getLong("hp"));
        assertEquals(MemoryStore.parseDate("2024-03-01 10:00:00"), infos[0].getDate("hpupdatetime"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        List<HpInfoCalculateJson> dates = SerializationUtils.fromJsonStringToList(infos[0].getString("calculatejson"), HpInfoCalculateJson.class);
        // Version 102 ends 2024-02-29, so its holiday 21 gives only 2023-01-01 and 2024-01-01.
        // Version 101 starts 2024-03-01, so holiday 25's range of 28 Feb to 2 Mar keeps only 1 and
        // 2 Mar, and its holiday 21 gives 2025-01-01. Holiday 23 (week 2, dyday 7) lands on the
        // second Sundays of May, 12 May 2024 and 11 May 2025. Holiday 24 (week -1, dyday 1) lands
        // on the last Mondays, 27 and 26 May. The current row 100 and version 103, with status
        // 'A', add nothing, so 24 gets no 2023 date. Dates come out ascending.
        assertEquals(List.of("2023-01-01 21", "2024-01-01 21", "2024-03-01 25", "2024-03-02 25", "2024-05-12 23",
                "2024-05-27 24", "2025-01-01 21", "2025-05-11 23", "2025-05-26 24"),
            dates.stream().map(d -> format.format(d.getHolidayAbsoluteDate()) + " " + d.getHolidayId()).collect(Collectors.toList()));
    }

    /** A week-of-month holiday whose week was left empty gives no date; the portfolio's other holidays still do. */
    @Test
    void givesNoDateForAWeekOfMonthHolidayWithoutItsWeek() {
        TestData.load("{'wtbd_holiday': [{'id': 21, 'holidaytype': 'A', 'fixedtype': 'A', 'month': 1, 'day': 1},"
            + "{'id': 26, 'holidaytype': 'A', 'fixedtype': 'B', 'dymonth': 5, 'dyday': 7}],"
            + "'wtbd_holidayportfolio': [{'id': 101, 'boid': 100, 'iscurrentversion': false, 'status': 'C', 'enable': '1', 'datastatus': '1',"
            + " 'bsed': '2024-01-01', 'holidayentity': [{'holiday': 21, 'startyear': '2024-01-01', 'endyear': '2024-01-01'},"
            + "  {'holiday': 26, 'startyear': '2024-01-01', 'endyear': '2024-01-01'}]}]}");

        // Loading every portfolio row here yields just history row 101.
        DynamicObject[] infos = new HpHolidayInfoService().getHpHolidayInfoByHp(new HRBaseServiceHelper("wtbd_holidayportfolio").loadDynamicObjectArray(null));

        List<HpInfoCalculateJson> dates = SerializationUtils.fromJsonStringToList(infos[0].getString("calculatejson"), HpInfoCalculateJson.class);
        assertEquals(List.of(21L), dates.stream().map(HpInfoCalculateJson::getHolidayId).collect(Collectors.toList()));
    }
}
