/*
 * Mutable bean for one generated day of a shift calendar. It holds the shift, the work date, the
 * date property and date type in effect, the original pair kept aside when a holiday replaces
 * them, the holiday ids, time zone, weekday, the selfSet flag text and creation data. Every field
 * is read and written through a plain getter and setter with no checks or derived values.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;

/**
 * 班次日历的一天：班次、日期属性与日期类型；节假日时 ori* 保留原日期属性与日期类型。
 */
public class WorkScheduleNewEntry {
    private Long shiftId;
    private Date workDate;
    private Long datePropertyId;
    private Long dateTypeId;
    private Long oriDatePropertyId;
    private Long oriDateTypeId;
    /** 假日id，多个以","分隔 */
    private String holidayId;
    private Long etimezoneid;
    /** 周几：1 周一 .. 7 周日 */
    private int weekDay;
    private String selfSet;
    private Date ecreatetime;
    /**
     * ecreatorid is a primitive long and defaults to 0, while ecreatetime and the Long ids default
     * to null.
     */
    private long ecreatorid;

    public Long getShiftId() {
        return shiftId;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }

    public Date getWorkDate() {
        return workDate;
    }

    public void setWorkDate(Date workDate) {
        this.workDate = workDate;
    }

    public Long getDatePropertyId() {
        return datePropertyId;
    }

    public void setDatePropertyId(Long datePropertyId) {
        this.datePropertyId = datePropertyId;
    }

    public Long getDateTypeId() {
        return dateTypeId;
    }

    public void setDateTypeId(Long dateTypeId) {
        this.dateTypeId = dateTypeId;
    }

    public Long getOriDatePropertyId() {
        return oriDatePropertyId;
    }

    /**
     * Nothing here fills the original pair from the current one, so it stays null unless a caller
     * sets it.
     */
    public void setOriDatePropertyId(Long oriDatePropertyId) {
        this.oriDatePropertyId = oriDatePropertyId;
    }

    public Long getOriDateTypeId() {
        return oriDateTypeId;
    }

    public void setOriDateTypeId(Long oriDateTypeId) {
        this.oriDateTypeId = oriDateTypeId;
    }

    public String getHolidayId() {
        return holidayId;
    }

    /**
     * Takes the already joined text, e.g. holidays 11 and 12 give "11,12". No splitting or
     * validation happens here.
     */
    public void setHolidayId(String holidayId) {
        this.holidayId = holidayId;
    }

    public Long getEtimezoneid() {
        return etimezoneid;
    }

    public void setEtimezoneid(Long etimezoneid) {
        this.etimezoneid = etimezoneid;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public String getSelfSet() {
        return selfSet;
    }

    public void setSelfSet(String selfSet) {
        this.selfSet = selfSet;
    }

    public Date getEcreatetime() {
        return ecreatetime;
    }

    public void setEcreatetime(Date ecreatetime) {
        this.ecreatetime = ecreatetime;
    }

    public long getEcreatorid() {
        return ecreatorid;
    }

    public void setEcreatorid(long ecreatorid) {
        this.ecreatorid = ecreatorid;
    }
}
