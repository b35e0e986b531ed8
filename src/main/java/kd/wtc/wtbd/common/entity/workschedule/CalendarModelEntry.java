/*
 * Mutable bean for one exception range of a calendar model. It holds the range's start and end
 * dates and the date property and date type ids that apply inside it. It only stores what its
 * caller sets and checks none of the values.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;

/**
 * 日历模型的例外日期：起止日期（含两端）内使用的日期属性与日期类型。
 */
public class CalendarModelEntry {
    private Date startDate;
    private Date endDate;
    private Long dateProperty;
    private Long dateType;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getDateProperty() {
        return dateProperty;
    }

    public void setDateProperty(Long dateProperty) {
        this.dateProperty = dateProperty;
    }

    public Long getDateType() {
        return dateType;
    }

    public void setDateType(Long dateType) {
        this.dateType = dateType;
    }
}
