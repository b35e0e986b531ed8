/*
 * Exercises WorkScheduleViewService with the start-data fixture in three areas: building the
 * holiday parameter of a work-schedule form, opening the revise form, and checking the largest
 * allowed generation range. RecordingFormView keeps the forms shown and the error notifications
 * raised, so the tests can read them back after each call.
 */
package kd.wtc.wtbd.business.workschedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.RecordingFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.impl.MemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;
import kd.wtc.wtbd.common.entity.workschedule.WorkSchHolidayParam;

class WorkScheduleViewServiceTest {
    private final WorkScheduleViewService service = WorkScheduleViewService.getInstance();
    /**
     * Used both to load fixture schedules 401 and 402 and to create empty, unsaved schedule
     * objects.
     */
    private final HRBaseServiceHelper schedules = new HRBaseServiceHelper("wtbd_workschedule");

    @BeforeEach
    void load() {
        TestData.loadResource("start-data.json");
    }

    /** The portfolios of the chosen calendar CM01 come first, then those of WS02; without a calendar there is no parameter. */
    @Test
    void givesTheHolidayParameterOfTheFormWhenItIsComplete() {
        DynamicObject form = schedules.generateEmptyDynamicObject();
        form.set("calendarmodel", new HRBaseServiceHelper("wtbd_calendarmodel").loadSingle(201L));
        form.set("genstarttime", day("2025-03-01"));
        form.set("genendtime", day("2025-06-30"));

        // The parameter keeps the form's start and end dates. It lists portfolio 81 twice, once
        // from CM01 and once from WS02, so duplicates are not removed.
        assertEquals(new WorkSchHolidayParam(day("2025-03-01"), day("2025-06-30"), List.of(81L, 81L)),
            service.genWorkSchHolidayParam(form, schedules.loadSingle(402L)));
        form.set("calendarmodel", null);
        // With no calendar the result is null, although both dates are still set.
        assertNull(service.genWorkSchHolidayParam(form, schedules.loadSingle(402L)));
    }

    @Test
    void opensTheReviseFormAsAModal() {
        RecordingFormView view = new RecordingFormView();
        CloseCallBack callBack = new CloseCallBack("revise");

        // The dates go in as Date objects and reach the form as yyyy-MM-dd strings, as the custom
        // parameters below show. The shift mode is passed as the string "302".
        service.showReviseView(day("2025-01-06"), day("2025-03-01"), day("2025-03-31"), "302", "{}", view, callBack, "[]");

        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("wtbd_workschhprevise", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals(Map.of("revisesource", "{}", "revisedata", "[]", "basedate", "2025-01-06", "genstarttime", "2025-03-01",
            "genendtime", "2025-03-31", "shiftmode", "302"), shown.getCustomParams());
        // The callback handed in is attached to the shown form.
        assertEquals(callBack, shown.getCloseCallBack());
    }

    /** Five years from 1 Jan 2025 end on 31 Dec 2029. */
    @Test
    void refusesARangeBeyondTheLimitWithTheExistingBoundsWhenKnown() {
        RecordingFormView view = new RecordingFormView();
        DynamicObject generated = schedules.loadSingle(401L);

        // The method returns false when the range fits. From 2025-01-01, five years end exactly on
        // 2029-12-31.
        assertFalse(service.validateMaxRange(generated, 5, day("2025-01-01"), day("2029-12-31"), view));
        // One day past the limit returns true and raises an error. WS01 already has data for 2025,
        // so the message names those bounds and the latest end date allowed.
        assertTrue(service.validateMaxRange(generated, 5, day("2025-01-01"), day("2030-01-01"), view));
        // An unsaved schedule has no existing bounds, so its error starts with the 5-year limit
        // instead. The two true results account for the two notifications counted below.
        assertTrue(service.validateMaxRange(schedules.generateEmptyDynamicObject(), 5, day("2025-01-01"), day("2030-01-01"), view));

        assertEquals(2, view.getErrorNotifications().size());
        assertTrue(view.getErrorNotifications().get(0).contains("已存在2025-01-01至2025-12-31，最大可设置生成结束日期为2029-12-31"));
        assertTrue(view.getErrorNotifications().get(1).startsWith("工作日程表的最早生成开始日期~最晚结束日期当前默认设置最多不能超过5年"));
    }

    private static Date day(String text) {
        return MemoryStore.parseDate(text);
    }
}
