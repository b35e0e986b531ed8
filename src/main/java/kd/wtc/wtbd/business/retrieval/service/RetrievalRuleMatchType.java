/*
 * Scope of context retrieval: the whole bill, or one entry row.
 */
package kd.wtc.wtbd.business.retrieval.service;

/**
 * 解析上下文取数范围枚举
 */
public enum RetrievalRuleMatchType {
    /**
     * 单据取数
     */
    bill,

    /**
     * 分录取数
     */
    entry,
    ;
}
