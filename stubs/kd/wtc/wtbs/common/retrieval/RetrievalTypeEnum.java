// Stand-in for the sibling module's ways of retrieving a condition's value (retrievalWay).
package kd.wtc.wtbs.common.retrieval;

public enum RetrievalTypeEnum {
    /** 取数配置 */
    CONFIG("1"),
    /** 自定义（扩展插件） */
    CUSTOM("2");

    private final String value;

    RetrievalTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
