/*
 * Drives ShiftModeViewService through a RecordingFormView built on shift mode 301. Before each
 * test, holiday handling B with rest shift 43 is set on the mode and three controls are
 * registered. The tests check how the holiday panel changes its offered choices, visibility and
 * required input when the cycle mode becomes weekly. They also check which records the two lookup
 * fields allow.
 */
package kd.wtc.wtbd.business.workschedule.shiftmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.RecordingFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;

/** The shift-mode form: its first holiday handling is shown as holhandlemethod0 and assignshift0. */
class ShiftModeViewServiceTest {
    private final ShiftModeViewService service = ShiftModeViewService.getInstance();
    private DynamicObject shiftMode;
    private RecordingFormView view;

    @BeforeEach
    void open() {
        TestData.loadResource("start-data.json");
        shiftMode = new HRBaseServiceHelper("wtbd_shiftmode").loadSingle(301L);
        shiftMode.set("holhandlemethod0", "B");
        shiftMode.set("assignshift0", new HRBaseServiceHelper("wtbd_shift").loadSingle(43L));
        // The view works on this same shiftMode object, so values the service clears can be read
        // back through shiftMode.get.
        view = new RecordingFormView(shiftMode);
        view.addControl(new ComboEdit("holhandlemethod0"));
        view.addControl(new BasedataEdit("assignshift0"));
        view.addControl(new BasedataEdit("holdatetypes"));
    }

    /** Postponing cannot follow a week, so switching to week mode clears it and offers skipping alone. */
    @Test
    void dropsPostponingInWeekMode() {
        service.handleHolidayPanel(view, shiftMode);
        // Outside week mode both B and C are offered.
        assertEquals(List.of("B", "C"), items());
        // With B chosen, the postpone label and the assigned shift are shown, the skip label is
        // hidden, and the shift must be filled.
        assertEquals(List.of(true, false, true), List.of(view.isVisible("lblpostpone"), view.isVisible("lblskip"), view.isVisible("assignshift0")));
        assertTrue(view.<BasedataEdit>getControl("assignshift0").isMustInput());

        // Switches to week mode while B is still chosen.
        shiftMode.set("cyclemode", "w");
        service.handleHolidayPanel(view, shiftMode);

        assertEquals(List.of("C"), items());
        // The assigned shift is cleared in the object itself. The labels and the shift are then
        // hidden, and the shift is no longer required.
        assertNull(shiftMode.get("assignshift0"));
        assertEquals(List.of(false, false, false), List.of(view.isVisible("lblpostpone"), view.isVisible("lblskip"), view.isVisible("assignshift0")));
        assertFalse(view.<BasedataEdit>getControl("assignshift0").isMustInput());
    }

    /** The lists offer holiday date types (13, 14, 15) and off shifts alone: the rest shift 43 and its older version 4301. */
    @Test
    void limitsTheListsToHolidayTypesAndOffShifts() {
        // Installs filters on the two named lookups. click returns those filters, and ids runs
        // them as a query against the entity.
        service.handleF7(view, "holdatetypes", "assignshift0");

        assertEquals(List.of(13L, 14L, 15L), ids("wtbd_datetype", view.<BasedataEdit>getControl("holdatetypes").click()));
        assertEquals(List.of(43L, 4301L), ids("wtbd_shift", view.<BasedataEdit>getControl("assignshift0").click()));
    }

    private List<String> items() {
        return view.<ComboEdit>getControl("holhandlemethod0").getComboItems().stream().map(ComboItem::getValue).toList();
    }

    private static List<Long> ids(String entity, List<QFilter> filters) {
        // Queries only the id column with the filters and keeps the ids in the order the query
        // returns them.
        return Arrays.stream(new HRBaseServiceHelper(entity).query("id", filters.toArray(new QFilter[0]))).map(dy -> dy.getLong("id")).toList();
    }
}
