/*
 * Opens the modal wtbd_circleresult form that shows cycle calculation results, and handles the
 * return of the reference-date selection dialog. When that dialog returns cycle unit E, the chosen
 * date and id go into the page cache and the attfile field is clicked. For any other unit the
 * result form opens at once with no attendance person.
 */
package kd.wtc.wtbd.business.cycset;

import java.util.Date;
import java.util.HashMap;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;

public class CycCulService {

    private static final Log LOG = LogFactory.getLog(CycCulService.class);

    /**
     * 循环计算 查看生成结果
     */
    public static void toCircleResult(Long id, Date startDate, IFormView view, Long attPersonId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtbd_circleresult");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        showParameter.setCustomParam("id", id);
        showParameter.setCustomParam("startDate",startDate);
        showParameter.setCustomParam("attPersonId",attPersonId);
        view.showForm(showParameter);
    }

    public static void closedCallBack(ClosedCallBackEvent event, IFormView view, HRPageCache pageCache) {
        // Only the selectRefDate callback is handled; null return data, as when the dialog closes
        // without a value, ends here with no action.
        if (HRStringUtils.equals(event.getActionId(), "selectRefDate")) {
            HashMap returnData = (HashMap) event.getReturnData();
            if (returnData == null) {
                return;
            }
            Date selectRefDate = (Date) returnData.get("selectRefDate");
            Long id = (Long) returnData.get("id");
            String cycUnit = (String) returnData.get("cycunit");
            if("E".equals(cycUnit)){

                // Instead of opening the result form directly, the date and id are kept under
                // prostartdate and id so they outlive this callback while the attfile selection
                // runs.
                pageCache.put("prostartdate",selectRefDate);
                pageCache.put("id",id);
                BasedataEdit attFile=(BasedataEdit) view.getControl("attfile");
                attFile.click();
            }else {
                toCircleResult(id, selectRefDate, view, null);
            }

        }
    }
}
