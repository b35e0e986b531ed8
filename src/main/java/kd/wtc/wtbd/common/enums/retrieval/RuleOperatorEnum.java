/*
 * Lists the comparison operators a relation entry may hold, each with the stored text form that
 * getValue returns. They cover equality, ordering, membership, null checks and string matching.
 */
package kd.wtc.wtbd.common.enums.retrieval;

/**
 * 比较符（取数配置 relationentry.condition）。
 */
public enum RuleOperatorEnum {
    EQUAL("=="),
    NOT_EQUAL("!="),
    GREATER_THAN(">"),
    GREATER_OR_EQUAL(">="),
    LESS_THAN("<"),
    LESS_OR_EQUAL("<="),
    IN("in"),
    NOT_IN("not in"),
    IS_NULL("is null"),
    IS_NOT_NULL("is not null"),
    CONTAINS("contains"),
    NOT_CONTAINS("not contains"),
    STARTS_WITH("starts with"),
    ENDS_WITH("ends with");

    private final String value;

    RuleOperatorEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
