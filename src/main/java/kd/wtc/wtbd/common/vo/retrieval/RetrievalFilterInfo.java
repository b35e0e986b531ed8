/*
 * Holds one relation row: the field id, the operator code, the value type code, the compare value
 * and the data type code. Every field except value is final, and value alone has a setter, so the
 * row's compare value can be replaced after construction.
 */
package kd.wtc.wtbd.common.vo.retrieval;

/**
 * 关联信息分录（relationentry）的一行；比较值可被改写（取数项目 id 换成其唯一编码）。
 */
public class RetrievalFilterInfo {
    private final String fieldId;
    private final String condition;
    private final String valueType;
    private String value;
    private final String dataType;

    public RetrievalFilterInfo(String fieldId, String condition, String valueType, String value, String dataType) {
        this.fieldId = fieldId;
        this.condition = condition;
        this.valueType = valueType;
        this.value = value;
        this.dataType = dataType;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getCondition() {
        return condition;
    }

    public String getValueType() {
        return valueType;
    }

    public String getValue() {
        return value;
    }

    /**
     * Nothing ties the new value to valueType or dataType, so the caller keeps them consistent.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getDataType() {
        return dataType;
    }
}
