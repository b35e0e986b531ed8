/*
 * Drives the holiday-handling part of the shift-mode form: it keeps the handling method choices
 * consistent with the cycle mode, shows or hides the related labels and assigned-shift field, and
 * narrows two base data pickers. handleHolidayPanel runs handleModeChange first, so a method that
 * week mode forbids is cleared before visibility is decided.
 */
package kd.wtc.wtbd.business.workschedule.shiftmode;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class ShiftModeViewService {
    private static final Log LOG = LogFactory.getLog(ShiftModeViewService.class);
    /**
     * The instance is fetched from the application context when the class loads.
     */
    private static final ShiftModeViewService INS = (ShiftModeViewService) WTCAppContextHelper.getBean(ShiftModeViewService.class);

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static ShiftModeViewService getInstance() {
        return INS;
    }

    public void handleModeChange(IFormView formView, DynamicObject dataEntity) {
        int index = 0;
        // Only the row suffixed 0 is handled, so the keys are holhandlemethod0 and assignshift0;
        // the method comes from the passed entity while the cycle mode comes from the form's own
        // data.
        String handleMethod = dataEntity.getString("holhandlemethod" + index);
        String cycleMode = formView.getModel().getDataEntity().getString("cyclemode");
        // 如果处理方法是顺延处理，但排班模式更改为 按周模式 时，重置已有值
        if ("w".equals(cycleMode) && "B".equals(handleMethod)) {
            formView.getModel().setValue("holhandlemethod" + index, null);
            formView.getModel().setValue("assignshift" + index, null);
        }
        // 如果模式为 按周模式，则过滤处理方法为顺延的值
        ComboProp handleMethodProp = (ComboProp) dataEntity.getDataEntityType().getProperties().get("holhandlemethod" + index);
        List<ValueMapItem> comboItems = handleMethodProp.getComboItems();
        ComboEdit handleMethodEdit = formView.getControl("holhandlemethod" + index);
        // The dropdown is rebuilt from the property's full item list each time, so switching back
        // from week mode restores B.
        handleMethodEdit.setComboItems(comboItems.stream()
                .filter(item -> "w".equals(cycleMode) ? !"B".equals(item.getValue()) : true).map(item -> new ComboItem(item.getName(), item.getValue())).collect(Collectors.toList()));
    }

    public void handleHolidayPanel(IFormView formView, DynamicObject dataEntity) {
        handleModeChange(formView, dataEntity);

        int index = 0;
        String handleMethod = dataEntity.getString("holhandlemethod" + index);
        formView.setVisible("B".equals(handleMethod), new String[]{"lblpostpone"});
        formView.setVisible("C".equals(handleMethod), new String[]{"lblskip"});
        // The assigned shift is shown and required only for methods B and C.
        boolean isShowAssignShiftF7 = "B".equals(handleMethod) || "C".equals(handleMethod);
        formView.setVisible(isShowAssignShiftF7, new String[]{"assignshift" + index});
        BasedataEdit assignShiftF7 = formView.getControl("assignshift" + index);

        assignShiftF7.setMustInput(isShowAssignShiftF7);
    }

    public void handleF7(IFormView formView, String dateTypeF7, String shiftField) {
        Control dateTypeF7Ctrl = formView.getControl(dateTypeF7);
        // 节假日类型F7
        if (dateTypeF7Ctrl instanceof BasedataEdit) {
            ((BasedataEdit) dateTypeF7Ctrl).addBeforeF7SelectListener(evt -> {
                // Date type choices are limited to the holiday date attribute.
                evt.getCustomQFilters().add(new QFilter("dateproperty", "=", DateAttribute.HOLIDAY.getId()));
            });
        }

        Control control = formView.getControl(shiftField);
        // 分配班次F7
        if (control instanceof BasedataEdit) {
            ((BasedataEdit) control).addBeforeF7SelectListener(evt -> {
                // Assigned shift choices are limited to off shifts.
                evt.getCustomQFilters().add(new QFilter("isoff", "=", "1"));
            });
        }

    }
}
