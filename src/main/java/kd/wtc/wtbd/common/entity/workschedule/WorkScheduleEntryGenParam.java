/*
 * Mutable parameter bean for generating a shift calendar. It carries the base date and the
 * generation window, the calendar model, shift mode and time zone ids, and three optional inputs:
 * date types forced on conflicting dates, holidays given by the caller, and extra holiday
 * portfolios. Every field is a plain getter/setter pair with no checks and no derived values.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;

/**
 * 生成班次日历的参数。生成时基准日期与起止日期会被置为零点。
 */
public class WorkScheduleEntryGenParam {
    private Date baseDate;
    private Date genStartTime;
    private Date genEndTime;
    /**
     * calendarModelId is a primitive long, so when unset it reads as 0, while the boxed id fields
     * stay null until set.
     */
    private long calendarModelId;
    private Long shiftModeId;
    private Long timezoneId;
    /** 冲突日期指定的日期类型：key 日期，value 日期类型id */
    private Map<Date, Long> conflictDateTypeMap;
    /** 调用方给出的假日：key 日期，value (假日id, 日期类型id)；为空时按节假日组计算 */
    private Map<Date, List<Tuple<Long, Long>>> holidayDateMap;
    /** 日历模型节假日组之外的节假日组（boid） */
    private List<Long> holidayPortfolioIdList;

    public Date getBaseDate() {
        return baseDate;
    }

    public void setBaseDate(Date baseDate) {
        this.baseDate = baseDate;
    }

    public Date getGenStartTime() {
        return genStartTime;
    }

    public void setGenStartTime(Date genStartTime) {
        this.genStartTime = genStartTime;
    }

    public Date getGenEndTime() {
        return genEndTime;
    }

    public void setGenEndTime(Date genEndTime) {
        this.genEndTime = genEndTime;
    }

    public long getCalendarModelId() {
        return calendarModelId;
    }

    public void setCalendarModelId(long calendarModelId) {
        this.calendarModelId = calendarModelId;
    }

    public Long getShiftModeId() {
        return shiftModeId;
    }

    public void setShiftModeId(Long shiftModeId) {
        this.shiftModeId = shiftModeId;
    }

    public Long getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(Long timezoneId) {
        this.timezoneId = timezoneId;
    }

    public Map<Date, Long> getConflictDateTypeMap() {
        return conflictDateTypeMap;
    }

    /**
     * The map is stored by reference, so later changes the caller makes to it are seen here.
     */
    public void setConflictDateTypeMap(Map<Date, Long> conflictDateTypeMap) {
        this.conflictDateTypeMap = conflictDateTypeMap;
    }

    /**
     * Each date maps to a list because one day can carry several holidays. Each Tuple pairs a
     * holiday id with a date type id.
     */
    public Map<Date, List<Tuple<Long, Long>>> getHolidayDateMap() {
        return holidayDateMap;
    }

    public void setHolidayDateMap(Map<Date, List<Tuple<Long, Long>>> holidayDateMap) {
        this.holidayDateMap = holidayDateMap;
    }

    public List<Long> getHolidayPortfolioIdList() {
        return holidayPortfolioIdList;
    }

    /**
     * Stored by reference like the maps. Null and an empty list are distinct values here.
     */
    public void setHolidayPortfolioIdList(List<Long> holidayPortfolioIdList) {
        this.holidayPortfolioIdList = holidayPortfolioIdList;
    }
}
