// Stand-in for the sibling module's preset date types: each constant is the id of a preset
// wtbd_datetype row, which a host's data set loads with that id.
package kd.wtc.wtbs.common.enums.workschedule;

public enum DateTypeEnum {
    /** 带薪节假日 */
    HOLIDAY_PAID(13L),
    /** 半薪节假日 */
    HOLIDAY_HALF_PAID(15L);

    private final Long id;

    DateTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
