/*
 * Mutable bean for one holiday-handling rule: the handling method code, the date type ids it
 * covers, and the shift assigned on those days. It stores values as given and checks none of them,
 * so an unknown method code or a null list passes through unchanged.
 */
package kd.wtc.wtbd.common.shiftmode;

import java.util.List;

/**
 * 一种节假日处理：日期类型属于 holidayDateTypeIds 的节假日排 assignShiftId；处理方式 "B" 顺延，"C" 跳过。
 */
public class HolidayHandleEntry {
    private String handleMethod;
    private List<Long> holidayDateTypeIds;
    private Long assignShiftId;

    public String getHandleMethod() {
        return handleMethod;
    }

    public void setHandleMethod(String handleMethod) {
        this.handleMethod = handleMethod;
    }

    public List<Long> getHolidayDateTypeIds() {
        return holidayDateTypeIds;
    }

    public void setHolidayDateTypeIds(List<Long> holidayDateTypeIds) {
        this.holidayDateTypeIds = holidayDateTypeIds;
    }

    public Long getAssignShiftId() {
        return assignShiftId;
    }

    public void setAssignShiftId(Long assignShiftId) {
        this.assignShiftId = assignShiftId;
    }
}
