/*
 * Pairs each of four retrieval item data types with the code stored in the item record and with
 * the matching calculation element type code. It can also turn a calculation element code back
 * into an item type.
 */
package kd.wtc.wtbd.common.constants.retrieval;

/**
 * 取数项目的数据类型（wtbd_scenefieldcfg.type），与计算要素数据类型（wtp_calelement.datatype）的对应。
 */
public enum RetrievalItemTypeEnum {
    NUMBER("number", "1"),
    STRING("string", "2"),
    DATE("date", "3"),
    BOOLEAN("boolean", "4");

    /**
     * This is the value written to and compared against the stored type field.
     */
    private final String dbValue;
    /**
     * Only formCalElementType reads this, when it maps a calculation element code back to a type.
     */
    private final String calElementType;

    RetrievalItemTypeEnum(String dbValue, String calElementType) {
        this.dbValue = dbValue;
        this.calElementType = calElementType;
    }

    /** 计算要素数据类型对应的取数项目类型；未知类型按文本。 */
    public static RetrievalItemTypeEnum formCalElementType(String calElementType) {
        // Scans the four constants in declaration order. For example, "3" returns DATE.
        for (RetrievalItemTypeEnum type : values()) {
            // equals is called on the constant's own code, so a null argument never throws and
            // simply matches nothing.
            if (type.calElementType.equals(calElementType)) {
                return type;
            }
        }
        // Null, "5" or any other unmatched code falls back to STRING.
        return STRING;
    }

    public String getDbValue() {
        return dbValue;
    }
}
