/*
 * Lists five kinds of value a retrieval item can hold.
 */
package kd.wtc.wtbd.common.constants.retrieval;

/**
 * 取数项目值的数据类型。
 */
public enum WTCDataTypeEnum {
    TEXT,
    NUM,
    DATE,
    BOOLEAN,
    ARRAY_OBJECT
}
