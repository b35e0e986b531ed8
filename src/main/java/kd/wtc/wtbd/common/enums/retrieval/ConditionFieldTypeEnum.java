/*
 * Maps each stored data-type code of a retrieval field to a constant. getByCode scans all
 * constants for an exact, case-sensitive match.
 */
package kd.wtc.wtbd.common.enums.retrieval;

/**
 * 取数字段的数据类型（取数配置 relationentry.filterdatatype、fetchfieldentry.datatype）。
 */
public enum ConditionFieldTypeEnum {
    /** 文本 */
    TYPE_TEXT("text"),
    /** 数值 */
    TYPE_NUM("num"),
    /** 日期 */
    TYPE_DATE("date"),
    /** 枚举（下拉） */
    TYPE_ENUM("enum"),
    /** 主键（基础资料） */
    TYPE_ID("pk"),
    /** 布尔 */
    TYPE_BOOLEAN("bool");

    private final String code;

    ConditionFieldTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** 未知编码返回 null */
    public static ConditionFieldTypeEnum getByCode(String code) {
        for (ConditionFieldTypeEnum value : values()) {
            // equals is called on the constant's code, never on the argument, so a null code does
            // not throw and matches nothing.
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
