/*
 * Holds shared retrieval item constants: two default hide lists and one calculation element
 * category id. The lists come from Collections.emptyList, so any attempt to add to them throws
 * UnsupportedOperationException.
 */
package kd.wtc.wtbd.common.constants.retrieval;

import java.util.Collections;
import java.util.List;

/**
 * 取数项目常量。
 */
public final class RetrievalItemConstants {
    /** 未配置项目参数时隐藏的取数组 id：默认不隐藏 */
    public static final List<Long> HIDDEN_RETRIEVAL_GROUP_IDS = Collections.emptyList();

    /** 未配置项目参数时隐藏的取数项目 id：默认不隐藏 */
    public static final List<Long> HIDDEN_RETRIEVAL_ITEM_IDS = Collections.emptyList();

    /** 考勤结果计算要素分类（wtp_calelement）的 id，预置数据以此 id 加载 */
    public static final Long CALELEMENT_OF_ATTRESULT = 2001L;

    /**
     * Only the static constants are used, so no instance can be made.
     */
    private RetrievalItemConstants() {
    }
}
