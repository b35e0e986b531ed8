package kd.wtc.wtbd.common.enums.retrieval;

/**
 * 人员参数：取数维度中各 id 的键。
 */
public enum PersonParamsEnum {
    /** 考勤人员 */
    PARAM_ATTPEROSN("attperson"),
    /** 考勤档案（版本 id） */
    PARAM_ATTFILEFID("attfile"),
    /** 考勤档案 boid */
    PARAM_ATTFILEBOID("attfileboid"),
    /** 人员 */
    PARAM_PERSON("person"),
    /** 员工 */
    PARAM_EMPLOYEE("employee"),
    /** 任职 */
    PARAM_ORGPERSON("orgperson");

    /**
     * These codes are the compare values used when the value type is TYPE_PERSON ("3"). "attfile"
     * and "attfileboid" are different ids and cannot be swapped.
     */
    private final String code;

    PersonParamsEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
