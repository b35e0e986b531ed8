/*
 * Two constants, each bound to a fixed shift-period id returned by getId: 1010 for work and 1020
 * for rest.
 */
package kd.wtc.wtbd.common.shift;

/**
 * 班次类型：每个类型对应一条预置的 wtbd_shiftperiod 时段（其 id），类型的上班时间区间是它的下级时段。
 */
public enum ShiftTypeEnum {
    /** 工作班 */
    WORK(1010L),
    /** 休息班 */
    REST(1020L);

    private final Long id;

    ShiftTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
