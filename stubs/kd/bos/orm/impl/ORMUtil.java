// Stand-in for the host platform's ORM helper: the Java class of a query column's data type.
package kd.bos.orm.impl;

import kd.bos.algo.DataType;

public class ORMUtil {
    private ORMUtil() {
    }

    public static Class<?> getPropertyType(DataType dataType) {
        return dataType.getJavaType();
    }
}
