/*
 * Carries one context retrieval request to the rule match service: the context object, a bill or
 * entry scope, and for entry scope the entry key and row index. The service fills the inherited
 * unicodeValues map with fetched values.
 */
package kd.wtc.wtbd.business.retrieval.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>解析取数配置的条件进行匹配时传递的参数</p>
 */
public class RetrievalRuleMatchDimension extends RetrievalAttFileDateDimension {

    /**
     * 上下文
     * */
    private transient DynamicObject context;
    /**
     * 取数类型
     * */
    private RetrievalRuleMatchType type;
    /**
     * 分录标识
     * */
    private String entryKey;
    /**
     * 分录索引
     * */
    private int index;
    /**
     * 取数维度key
     */
    private String dimensionKey;

    public DynamicObject getContext() {
        return context;
    }

    public void setContext(DynamicObject context) {
        this.context = context;
    }

    public RetrievalRuleMatchType getType() {
        return type;
    }

    public void setType(RetrievalRuleMatchType type) {
        this.type = type;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    /**
     * Zero-based row in the context collection named by entryKey; the service skips entry fields
     * when it is negative or past the end.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }

    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    @Override
    protected String cacheKey() {
        // Always returns null, whatever the context, type or entry fields hold.
        return null;
    }

    @Override
    public String toString() {
        return "RetrievalRuleMatchDimension{" +
                ", type=" + type +
                ", entryKey='" + entryKey + '\'' +
                ", index=" + index +
                ", unicodeValues=" + unicodeValues +
                '}';
    }
}
