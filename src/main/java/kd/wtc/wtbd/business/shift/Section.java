/*
 * Mutable holder for one time section, used by SectionUtils to test overlaps and to cut a section
 * around breaks. start and end bound the section. The remaining fields describe its boundaries: a
 * reference day, a shift date and a work-time flag for each end, plus an outwork type and a
 * break-time id. getCompareSection copies the start-side attributes of a section and the end-side
 * attributes of the section or break that ends a piece. Every field may be null, and the
 * no-argument constructor leaves them all null.
 */
package kd.wtc.wtbd.business.shift;

import java.math.BigDecimal;

public class Section {
    private BigDecimal start;
    private BigDecimal end;
    private String outworktype;
    private Long breaktimeid;
    /**
     * The three start-side boundary attributes; refendday, shiftenddate and isworktimeend are
     * their end-side counterparts.
     */
    private String refstartday;
    private Integer shiftstartdate;
    private Boolean isworktimestart;
    private String refendday;
    private Integer shiftenddate;
    private Boolean isworktimeend;

    public BigDecimal getStart() {
        return start;
    }

    public void setStart(BigDecimal start) {
        this.start = start;
    }

    public BigDecimal getEnd() {
        return end;
    }

    public void setEnd(BigDecimal end) {
        this.end = end;
    }

    /**
     * Sets only the bounds; every boundary attribute stays null.
     */
    public Section(BigDecimal start, BigDecimal end) {
        this.start = start;
        this.end = end;
    }

    public Section() {
    }

    public String getOutworktype() {
        return outworktype;
    }

    public void setOutworktype(String outworktype) {
        this.outworktype = outworktype;
    }

    public Long getBreaktimeid() {
        return breaktimeid;
    }

    public void setBreaktimeid(Long breaktimeid) {
        this.breaktimeid = breaktimeid;
    }

    public String getRefstartday() {
        return refstartday;
    }

    public void setRefstartday(String refstartday) {
        this.refstartday = refstartday;
    }

    public Integer getShiftstartdate() {
        return shiftstartdate;
    }

    public void setShiftstartdate(Integer shiftstartdate) {
        this.shiftstartdate = shiftstartdate;
    }

    public Boolean getIsworktimestart() {
        return isworktimestart;
    }

    public void setIsworktimestart(Boolean isworktimestart) {
        this.isworktimestart = isworktimestart;
    }

    public String getRefendday() {
        return refendday;
    }

    public void setRefendday(String refendday) {
        this.refendday = refendday;
    }

    public Integer getShiftenddate() {
        return shiftenddate;
    }

    public void setShiftenddate(Integer shiftenddate) {
        this.shiftenddate = shiftenddate;
    }

    public Boolean getIsworktimeend() {
        return isworktimeend;
    }

    public void setIsworktimeend(Boolean isworktimeend) {
        this.isworktimeend = isworktimeend;
    }
}
