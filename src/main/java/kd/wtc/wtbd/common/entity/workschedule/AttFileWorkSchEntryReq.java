/*
 * Immutable request that names one attendance file by its boid, a query type and a date range. The
 * constructor fixes all four values, they are only read back, and toString prints every one of
 * them.
 */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;

/**
 * 查询考勤档案计划排班明细的请求。queryType 为 "DIMISSION"（离职）时取最晚的计划排班，否则取最早的。
 */
public class AttFileWorkSchEntryReq {
    private Long attFileBoid;
    private String queryType;
    private Date startDate;
    private Date endDate;

    /**
     * No argument is checked, so any of the four may be null. toString then prints "null" in its
     * place.
     */
    public AttFileWorkSchEntryReq(Long attFileBoid, String queryType, Date startDate, Date endDate) {
        this.attFileBoid = attFileBoid;
        this.queryType = queryType;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Long getAttFileBoid() {
        return attFileBoid;
    }

    public String getQueryType() {
        return queryType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    @Override
    public String toString() {
        return "AttFileWorkSchEntryReq{attFileBoid=" + attFileBoid + ", queryType=" + queryType + ", startDate=" + startDate + ", endDate=" + endDate + "}";
    }
}
