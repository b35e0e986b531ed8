/*
 * Maps the two output-mode codes, "1" for one result and "2" for several, to constants. It offers
 * no lookup by code.
 */
package kd.wtc.wtbd.common.enums.retrieval;

/**
 * 输出方式（取数配置 outputmode）。
 */
public enum OutputModeEnum {
    /** 输出一个 */
    ONE("1"),
    /** 输出多个 */
    MORE("2");

    private final String code;

    OutputModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
