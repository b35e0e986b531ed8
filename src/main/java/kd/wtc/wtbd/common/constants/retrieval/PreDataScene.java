package kd.wtc.wtbd.common.constants.retrieval;

/**
 * 预置规则场景（brm_scene）的id，其输入参数升级为取数项。
 */
public final class PreDataScene {
    /** 条件存于 wtp_qtgenconfig 的分录 */
    public static final Long SCENE_1010_S = 1010L;
    /** 条件存于 wtp_tarvelrule 的分录 */
    public static final Long SCENE_1020_S = 1020L;
    /** 条件存于 wtp_travelmeter */
    public static final Long SCENE_1030_S = 1030L;
    /** 条件存于 wtp_tarvelrule 的分录 */
    public static final Long SCENE_1040_S = 1040L;
    /** 条件存于 wtp_varule 的分录 */
    public static final Long SCENE_1050_S = 1050L;
    /** 条件存于 wtp_vabaseset */
    public static final Long SCENE_1060_S = 1060L;
    /** 条件存于 wtp_varule 的分录，沿用 SCENE_1040_S 的输入参数 */
    public static final Long SCENE_1070_S = 1070L;
    /** 条件存于 wtp_exconfig 的日期范围（wtbd_daterange） */
    public static final Long SCENE_1080_S = 1080L;
    /** 条件存于 wtp_exconfig 的分录 */
    public static final Long SCENE_1090_S = 1090L;

    /**
     * Holds id constants only. These ids must match the preset brm_scene rows whose input
     * parameters are upgraded.
     */
    private PreDataScene() {
    }
}
