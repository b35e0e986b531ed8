// Stand-in for the sibling module's query of attendance-file schedules: the fields to read, the
// rows' filter and the dates their validity must overlap (either may be null).
package kd.wtc.wtbs.common.model.attfile;

import java.util.Date;

import kd.bos.orm.query.QFilter;

public class AttFileScheduleQueryParam {
    private String properties;
    private Date startDate;
    private Date endDate;
    private QFilter qFilter;

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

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

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }
}
