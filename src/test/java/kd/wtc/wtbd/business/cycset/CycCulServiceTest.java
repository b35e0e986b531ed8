/*
 * Tests the static cycle-calculation helpers against a recording form view, which keeps the forms
 * it shows, and a basedata edit that counts clicks. toCircleResult must open the cycle result form
 * as a modal, with the id, start date and person id as custom parameters. For the reference-date
 * dialog, closedCallBack does one of two things depending on the cycle unit: it either stores the
 * date and id in the page cache and clicks the attendance file field, or it opens the result form.
 */
package kd.wtc.wtbd.business.cycset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.RecordingFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.hr.hbp.common.cache.HRPageCache;

class CycCulServiceTest {
    private final RecordingFormView view = new RecordingFormView();
    private final BasedataEdit attFile = new BasedataEdit("attfile");
    private final HRPageCache pageCache = new HRPageCache();
    private final Date date = new Date(0);

    /**
     * Registers the attfile control with the view so that the callback's click on it is counted.
     */
    CycCulServiceTest() {
        view.addControl(attFile);
    }

    @Test
    void opensTheCycleResultAsAModal() {
        // Arguments are id 7, start date, view, then person id 8, as the expected custom
        // parameters show.
        CycCulService.toCircleResult(7L, date, view, 8L);

        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("wtbd_circleresult", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals(Map.of("id", 7L, "startDate", date, "attPersonId", 8L), shown.getCustomParams());
    }

    @Test
    void aSelectedDateOfUnitEAsksForTheAttendanceFileAndOtherUnitsShowTheResult() {
        // With unit "E" the dialog result goes into the page cache under prostartdate and id, and
        // the attendance file field is clicked instead of a form being shown.
        CycCulService.closedCallBack(new ClosedCallBackEvent("selectRefDate", returnData("E")), view, pageCache);
        assertEquals(date, pageCache.get("prostartdate"));
        assertEquals(7L, pageCache.get("id"));
        assertEquals(1, attFile.getClicks());
        assertEquals(0, view.getShownForms().size());

        CycCulService.closedCallBack(new ClosedCallBackEvent("selectRefDate", returnData("A")), view, pageCache);
        // The click count stays 1 because unit "A" shows the result form directly.
        assertEquals(1, attFile.getClicks());
        assertEquals("wtbd_circleresult", view.getShownForms().get(0).getFormId());
    }

    @Test
    void aCancelledDialogOrAnotherActionDoesNothing() {
        // A null return value means the dialog closed without data, and an action id other than
        // selectRefDate is ignored as well; neither shows a form or clicks.
        CycCulService.closedCallBack(new ClosedCallBackEvent("selectRefDate", null), view, pageCache);
        CycCulService.closedCallBack(new ClosedCallBackEvent("other", returnData("A")), view, pageCache);
        assertEquals(0, view.getShownForms().size());
        assertEquals(0, attFile.getClicks());
    }

    private HashMap<String, Object> returnData(String cycUnit) {
        HashMap<String, Object> data = new HashMap<>();
        // The chosen date is stored under the same key as the action id, selectRefDate.
        data.put("selectRefDate", date);
        data.put("id", 7L);
        data.put("cycunit", cycUnit);
        return data;
    }
}
