/*
 * Supports the work schedule form in three ways: it builds the holiday-conflict parameter from the
 * form entity and the work schedule, opens the modal revise form, and checks the generation range
 * against a year limit. One eagerly created instance is shared through getInstance and holds no
 * state besides the logger. genWorkSchHolidayParam relies on isCheckConflict to decide whether a
 * parameter is built at all. showReviseView and validateMaxRange report through the form view they
 * are given.
 */
package kd.wtc.wtbd.business.workschedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbd.common.entity.workschedule.WorkSchHolidayParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WorkScheduleViewService {

    private static final Log LOG = LogFactory.getLog(WorkScheduleViewService.class);

    /**
     * Every caller shares this one instance, which works because the class has no mutable fields.
     */
    private final static WorkScheduleViewService INS = new WorkScheduleViewService();

    public static WorkScheduleViewService getInstance() {
        return INS;
    }


    /**
     * Returns null when any of the five values checked by isCheckConflict is missing, so callers
     * must treat null as no conflict check. workSchDy supplies the shift mode and base date, while
     * dataEntity supplies the calendar model and the generation window.
     */
    public WorkSchHolidayParam genWorkSchHolidayParam(DynamicObject dataEntity, DynamicObject workSchDy) {

        DynamicObject shiftModeDy = workSchDy.getDynamicObject("shiftmode");
        DynamicObject calendarRuleDy = dataEntity.getDynamicObject("calendarmodel");
        Date baseDate = workSchDy.getDate("basedate");
        Date startDate = dataEntity.getDate("genstarttime");
        Date endDate = dataEntity.getDate("genendtime");

        if (getInstance().isCheckConflict(baseDate, startDate, endDate, calendarRuleDy, shiftModeDy)) {

            DynamicObjectCollection holidayHpDyColl = workSchDy.getDynamicObjectCollection("holidayportfolios");
            List<Long> holidayPortFolioIdsOfCalendarRule = calendarRuleDy.getDynamicObjectCollection("holidaycombine")
                    .stream().map(dy -> dy.getDynamicObject("fbasedataid")).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            List<Long> holidayPortFolioIdsOfWorkSch = holidayHpDyColl.stream().map(dy -> dy.getDynamicObject("fbasedataid")).map(dy -> dy.getLong("id"))
                    .collect(Collectors.toList());
            // The list is sized to hold both sources. Calendar-rule ids come first, then
            // work-schedule ids, and duplicates are not removed, so an id present in both appears
            // twice.
            List<Long> holidayPortFolioIds = new ArrayList<>(holidayPortFolioIdsOfCalendarRule.size() + holidayPortFolioIdsOfWorkSch.size());
            holidayPortFolioIds.addAll(holidayPortFolioIdsOfCalendarRule);
            holidayPortFolioIds.addAll(holidayPortFolioIdsOfWorkSch);
            return new WorkSchHolidayParam(startDate, endDate, holidayPortFolioIds);
        }

        return null;
    }

    public boolean isCheckConflict(Date baseDate, Date startDate, Date endDate, DynamicObject calendarModelDy, DynamicObject shiftModeDy) {
        // 基准日期|最早生成日期|最晚生成日期|日历规则|班次规则都不为空才校验
        return startDate != null && endDate != null && calendarModelDy != null && baseDate != null && shiftModeDy != null;
    }

    /**
     * The three dates reach the revise form as yyyy-MM-dd strings, next to the raw conflict and
     * revise strings. closeCallBack is attached so the caller is notified when the modal form
     * closes.
     */
    public void showReviseView(Date baseDate, Date startDate, Date endDate, String shiftModeId, String conflictMapStr, IFormView view, CloseCallBack closeCallBack,
                               String reviseDataStr) {

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtbd_workschhprevise");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("revisesource", conflictMapStr);
        showParameter.setCustomParam("revisedata", reviseDataStr);
        showParameter.setCustomParam("basedate", WTCDateUtils.date2Str(baseDate, "yyyy-MM-dd"));
        showParameter.setCustomParam("genstarttime", WTCDateUtils.date2Str(startDate, "yyyy-MM-dd"));
        showParameter.setCustomParam("genendtime", WTCDateUtils.date2Str(endDate, "yyyy-MM-dd"));
        showParameter.setCustomParam("shiftmode", shiftModeId);
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);

    }

    /**
     * Returns true only after showing an error on view, so true means the range is over the limit
     * and the caller should stop. False means nothing was shown.
     */
    public boolean validateMaxRange(DynamicObject dataEntity, int workSchLengthLimit, Date floorGenDate, Date ceilGenDate, IFormView view){

        // 设置的生成边界大于最大范围
        if(WorkScheduleService.isExceed(floorGenDate, ceilGenDate, workSchLengthLimit)){

            if(dataEntity.getDate("floorgendate") != null && dataEntity.getDate("ceilinggendate") != null) {
                // 获取当前已生成边界
                Date realGenFloorDate = dataEntity.getDate("floorgendate");
                Date realGenCeilDate = dataEntity.getDate("ceilinggendate");
                Calendar instance = Calendar.getInstance();
                instance.setTime(realGenFloorDate);
                // Adds the limit in years to the existing floor, then steps back one day so the
                // end date is inclusive. For example, a floor of 2024-01-01 with a limit of 2
                // gives 2026-01-01, and minus one day gives 2025-12-31.
                instance.add(Calendar.YEAR, workSchLengthLimit);
                instance.add(Calendar.DAY_OF_YEAR, -1);
                Date maxEndDate = instance.getTime();
                // 提示信息 当前已生成边界 + 最大范围
                view.showErrorNotification(String.format(ResManager.loadKDString("最早生成日期至最晚结束日期默认设置不可超过%1$s年，可在系统参数中修改该设置；已存在%2$s至%3$s，最大可设置生成结束日期为%4$s的工作日程表。", "WorkScheduleViewService_1", "wtc-wtbd-business", new Object[0]),
                        workSchLengthLimit, WTCDateUtils.date2Str(realGenFloorDate, "yyyy-MM-dd"),
                        WTCDateUtils.date2Str(realGenCeilDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(maxEndDate, "yyyy-MM-dd")));
            }else{
                // This message is used when no range has been generated yet, so it can report only
                // the limit itself.
                view.showErrorNotification(String.format(ResManager.loadKDString("工作日程表的最早生成开始日期~最晚结束日期当前默认设置最多不能超过%1$s年，可前往“基础服务云>公共设置>系统参数>工时假勤云>工时假勤规则>排班设置”按需调整“工作日程表生成长度限制”参数的阈值。", "WorkScheduleViewService_0", "wtc-wtbd-business", new Object[0]), workSchLengthLimit));
            }
            return true;
        }
        return false;
    }
}
