/*
 * Carries one check request: a schedule id, start and end dates, and the latest flag. All four are
 * set once through the constructor and only read back through getters. The class does no null or
 * date-order checks.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;

/**
 * 校验考勤档案引用的计划排班（工作日程表）在区间内是否已生成的请求。latest 为 true 表示最新一段，不校验其结束日。
 */
public class AttFileWorkSchCheckReq {
    private Long scheduleId;
    private Date startDate;
    private Date endDate;
    private boolean latest;

    public AttFileWorkSchCheckReq(Long scheduleId, Date startDate, Date endDate, boolean latest) {
        this.scheduleId = scheduleId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.latest = latest;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean getLatest() {
        return latest;
    }
}
