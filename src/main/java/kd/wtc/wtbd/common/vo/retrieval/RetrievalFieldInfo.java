/*
 * Immutable value for one retrieval field row: the field id, the fetch item's unique code and id,
 * and the data type code. The constructor sets them once and they are only read back.
 */
package kd.wtc.wtbd.common.vo.retrieval;

/**
 * 取数字段分录（fetchfieldentry）的一行。
 */
public class RetrievalFieldInfo {
    private final String fieldId;
    private final String uniqueCode;
    /**
     * fetchItemId is a boxed Long, so unlike a primitive it can hold null.
     */
    private final Long fetchItemId;
    private final String dataType;

    public RetrievalFieldInfo(String fieldId, String uniqueCode, Long fetchItemId, String dataType) {
        this.fieldId = fieldId;
        this.uniqueCode = uniqueCode;
        this.fetchItemId = fetchItemId;
        this.dataType = dataType;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public Long getFetchItemId() {
        return fetchItemId;
    }

    public String getDataType() {
        return dataType;
    }
}
