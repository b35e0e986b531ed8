package kd.wtc.wtbd.common.constants.retrieval;

/**
 * 预置取数规则（wtbd_scenerulecfg）的id，预置数据以这些id加载。
 */
public final class PreDataRetrievalRule {
    /** 条件存于 wtp_otbaseset */
    public static final Long PD_1010_S = 1010L;
    /** 条件存于 wtp_overworkrule 的计算分录 */
    public static final Long PD_1020_S = 1020L;
    /** 条件存于 wtp_overworkrule 的计算分录 */
    public static final Long PD_1030_S = 1030L;
    /** 条件存于 wtp_swshiftrule */
    public static final Long PD_1050_S = 1050L;
    /** 条件存于 wtp_timecut */
    public static final Long PD_1060_S = 1060L;
    /** 公式取数规则 */
    public static final Long PD_1070_S = 1070L;
    /** 公式取数规则 */
    public static final Long PD_1080_S = 1080L;
    /** 条件存于 wtp_qtgenconfig */
    public static final Long PD_1090_S = 1090L;
    /** 场景 SCENE_1020_S 的取数规则 */
    public static final Long PD_1100_S = 1100L;
    /** 场景 SCENE_1030_S 的取数规则 */
    public static final Long PD_1110_S = 1110L;
    /** 场景 SCENE_1040_S 的取数规则 */
    public static final Long PD_1120_S = 1120L;
    /** 场景 SCENE_1050_S 的取数规则 */
    public static final Long PD_1130_S = 1130L;
    /** 场景 SCENE_1060_S 的取数规则 */
    public static final Long PD_1140_S = 1140L;
    /** 场景 SCENE_1070_S 的取数规则 */
    public static final Long PD_1150_S = 1150L;
    /** 场景 SCENE_1080_S 的取数规则 */
    public static final Long PD_1160_S = 1160L;
    /** 场景 SCENE_1090_S 的取数规则 */
    public static final Long PD_1170_S = 1170L;

    /**
     * Holds id constants only. Preset rows are loaded under these ids, so changing a value breaks
     * the link to its preset rule.
     */
    private PreDataRetrievalRule() {
    }
}
