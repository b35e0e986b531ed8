/*
 * Holds the fixed ids of preset retrieval groups. Each scene range has a pair: an even
 * property-group id and, one higher, its basic-data group id. The fields are boxed Long values
 * above the small-value cache, so compare them with equals, not ==.
 */
package kd.wtc.wtbd.common.constants.retrieval;

/**
 * 预置取数分组（wtbd_retrievalgroup）的id：各场景的属性分组与基础资料分组。
 */
public final class PreDataRetrievalGroup {
    /** SCENE_1010_S：属性 */
    public static final Long CT_1300_S = 1300L;
    /** SCENE_1010_S：基础资料 */
    public static final Long CT_1301_S = 1301L;
    /** SCENE_1020_S..SCENE_1040_S：属性 */
    public static final Long CT_1302_S = 1302L;
    /** SCENE_1020_S..SCENE_1040_S：基础资料 */
    public static final Long CT_1303_S = 1303L;
    /** SCENE_1080_S、SCENE_1090_S：属性 */
    public static final Long CT_1304_S = 1304L;
    /** SCENE_1080_S、SCENE_1090_S：基础资料 */
    public static final Long CT_1305_S = 1305L;
    /** SCENE_1050_S..SCENE_1070_S：属性 */
    public static final Long CT_1306_S = 1306L;
    /** SCENE_1050_S..SCENE_1070_S：基础资料 */
    public static final Long CT_1307_S = 1307L;

    /**
     * Only static constants are meant to be used, so no instance can be made.
     */
    private PreDataRetrievalGroup() {
    }
}
