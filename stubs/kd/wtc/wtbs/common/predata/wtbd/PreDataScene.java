// Stand-in for the sibling module's preset scenes: each overtime scene of this module
// (wtbd_scenerulecfg) and the rule-engine scene (brm_scene) it was copied from, by id; a host's
// data set loads the preset rows with these ids.
package kd.wtc.wtbs.common.predata.wtbd;

public final class PreDataScene {
    /** 加班简单时间范围 */
    public static final Long WTC_OT_SIMPLETIMERANGE = 1210L;
    public static final Long HR_OT_SIMPLETIMERANGE = 1211L;
    /** 加班计算时间范围 */
    public static final Long WTC_OT_CALCULTIMERANGE = 1220L;
    public static final Long HR_OT_CALCULTIMERANGE = 1221L;
    /** 加班适用范围 */
    public static final Long WTC_OT_LIMITSCOPE = 1230L;
    public static final Long HR_OT_LIMITSCOPE = 1231L;

    private PreDataScene() {
    }
}
