/*
 * Immutable key object for looking up holidays by a date range and a list of holiday portfolio
 * boids. equals and hashCode compare all three fields by value, so two separately built parameters
 * with equal dates and equal lists reach the same map entry.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * 取节假日的参数：日期区间与节假日组（boid）。作为结果 Map 的键，按值相等。
 */
public class WorkSchHolidayParam {
    private final Date startDate;
    private final Date endDate;
    private final List<Long> holidayPortFolioIds;

    public WorkSchHolidayParam(Date startDate, Date endDate, List<Long> holidayPortFolioIds) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.holidayPortFolioIds = holidayPortFolioIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<Long> getHolidayPortFolioIds() {
        return holidayPortFolioIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof WorkSchHolidayParam)) {
            return false;
        }
        WorkSchHolidayParam that = (WorkSchHolidayParam) o;
        // List equality depends on order, so [1, 2] and [2, 1] give different keys. The list is
        // kept by reference, so changing it after the object is used as a key changes its hash.
        return Objects.equals(startDate, that.startDate) && Objects.equals(endDate, that.endDate)
            && Objects.equals(holidayPortFolioIds, that.holidayPortFolioIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startDate, endDate, holidayPortFolioIds);
    }
}
