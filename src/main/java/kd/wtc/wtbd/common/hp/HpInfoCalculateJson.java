/*
 * Mutable bean for one item of a holiday portfolio's calculated data. It pairs a holiday id with
 * the concrete date that holiday falls on, and has only getters and setters.
 */
package kd.wtc.wtbd.common.hp;

import java.util.Date;

/**
 * 节假日组明细（wtbd_holidayportfolioinfo.calculatejson）中的一项：节假日 id 与它落在的具体日期。
 */
public class HpInfoCalculateJson {
    private Long holidayId;
    private Date holidayAbsoluteDate;

    public Long getHolidayId() {
        return holidayId;
    }

    public void setHolidayId(Long holidayId) {
        this.holidayId = holidayId;
    }

    public Date getHolidayAbsoluteDate() {
        return holidayAbsoluteDate;
    }

    public void setHolidayAbsoluteDate(Date holidayAbsoluteDate) {
        this.holidayAbsoluteDate = holidayAbsoluteDate;
    }
}
