// Stand-in for the sibling module's preset date properties: each constant is the id and number of
// a preset wtbd_dateproperty row, which a host's data set loads with them.
package kd.wtc.wtbs.common.enums;

public enum DateAttribute {
    /** 工作日 */
    WORKDAY(1L, "1"),
    /** 休息日 */
    OFFDAY(2L, "2"),
    /** 节假日 */
    HOLIDAY(3L, "3");

    private final long id;
    private final String code;

    DateAttribute(long id, String code) {
        this.id = id;
        this.code = code;
    }

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
