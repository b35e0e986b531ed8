/*
 * Holds only the context fetch mode code "2". Any other stored code has no constant here.
 */
package kd.wtc.wtbd.common.enums.retrieval;

/**
 * 取数方式（取数配置 fetchmode）：上下文取数；其他值均从数据库取数。
 */
public enum FetchModeEnum {
    /** 上下文取数 */
    CONTEXT("2");

    private final String code;

    FetchModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
