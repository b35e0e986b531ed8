/*
 * Maps the stored value-type codes "1" to "4" of a relation entry to constants that say how its
 * compare value is read. getEnumByCode does a linear, case-sensitive lookup.
 */
package kd.wtc.wtbd.common.enums.retrieval;

/**
 * 关联信息比较值的类型（取数配置 relationentry.valuetype）。
 */
public enum ConditionValueTypeEnum {
    /** 固定值 */
    TYPE_FIXED("1"),
    /** 取数项目：比较值为取数项目 id */
    TYPE_FTITEM("2"),
    /** 人员参数：比较值为 PersonParamsEnum 编码 */
    TYPE_PERSON("3"),
    /** 归属参数：比较值为 AffiliationParamsEnum 编码 */
    TYPE_AFFILIATION("4");

    private final String code;

    ConditionValueTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** 未知、空编码返回 null */
    public static ConditionValueTypeEnum getEnumByCode(String code) {
        for (ConditionValueTypeEnum value : values()) {
            // E.g. "2" returns TYPE_FTITEM, while " 2" with a space matches nothing.
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
