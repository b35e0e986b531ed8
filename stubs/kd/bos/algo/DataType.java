// Stand-in for the host platform's data type of a query column: the Java class of its values.
package kd.bos.algo;

public class DataType {
    private final Class<?> javaType;

    public DataType(Class<?> javaType) {
        this.javaType = javaType;
    }

    public Class<?> getJavaType() {
        return javaType;
    }
}
