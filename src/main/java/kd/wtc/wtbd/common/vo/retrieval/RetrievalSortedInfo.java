/*
 * Immutable pair of a sort field id and a sort type code, both set by the constructor and only
 * read back.
 */
package kd.wtc.wtbd.common.vo.retrieval;

/**
 * 排序分录（fetchsortentry）的一行：字段与排序方式（"0" 升序，其他降序）。
 */
public class RetrievalSortedInfo {
    private final String fieldId;
    private final String sortType;

    public RetrievalSortedInfo(String fieldId, String sortType) {
        this.fieldId = fieldId;
        this.sortType = sortType;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getSortType() {
        return sortType;
    }
}
