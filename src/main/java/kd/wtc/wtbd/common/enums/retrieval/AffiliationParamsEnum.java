/*
 * Single-constant enum whose getCode gives the string key under which the affiliation date sits in
 * fetch dimensions.
 */
package kd.wtc.wtbd.common.enums.retrieval;

/**
 * 归属参数：取数维度中归属日期的键。
 */
public enum AffiliationParamsEnum {
    /** 归属日期 */
    PARAM_AFFILIATION("owndate");

    private final String code;

    AffiliationParamsEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
