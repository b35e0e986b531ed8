// Stand-in for the host platform's query column: its alias (the field as selected) and data type.
package kd.bos.algo;

public class Field {
    private final String alias;
    private final DataType dataType;

    public Field(String alias, DataType dataType) {
        this.alias = alias;
        this.dataType = dataType;
    }

    public String getAlias() {
        return alias;
    }

    public DataType getDataType() {
        return dataType;
    }

    public boolean isNullable() {
        return true;
    }
}
