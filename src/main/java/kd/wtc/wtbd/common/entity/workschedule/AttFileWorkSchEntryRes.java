/*
 * Result of querying an attendance file's planned-schedule entries. It is either a failure built
 * by fial with a message, or a success whose shift objects and per-day entries are filled through
 * chained setters that return this.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 考勤档案计划排班明细的查询结果：成功时带班次与每日明细，失败时带消息。
 */
public class AttFileWorkSchEntryRes {
    private boolean success;
    private String message;
    private List<DynamicObject> shiftInfos;
    private List<WorkScheduleNewEntry> workScheduleNewEntries;

    /**
     * Builds a failed result in which shiftInfos and workScheduleNewEntries stay null, so readers
     * test isSuccess before using them.
     */
    public static AttFileWorkSchEntryRes fial(String message) {
        AttFileWorkSchEntryRes res = new AttFileWorkSchEntryRes().setSuccess(false);
        // message has no setter, so within this class fial is the only place it is assigned.
        res.message = message;
        return res;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns this so calls chain, e.g. new
     * AttFileWorkSchEntryRes().setSuccess(true).setShiftInfos(list).
     */
    public AttFileWorkSchEntryRes setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public List<DynamicObject> getShiftInfos() {
        return shiftInfos;
    }

    public AttFileWorkSchEntryRes setShiftInfos(List<DynamicObject> shiftInfos) {
        this.shiftInfos = shiftInfos;
        return this;
    }

    public List<WorkScheduleNewEntry> getWorkScheduleNewEntries() {
        return workScheduleNewEntries;
    }

    public AttFileWorkSchEntryRes setWorkScheduleNewEntries(List<WorkScheduleNewEntry> workScheduleNewEntries) {
        this.workScheduleNewEntries = workScheduleNewEntries;
        return this;
    }
}
