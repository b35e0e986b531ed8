// Stand-in for the sibling module's bill types.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyBillEnum {
    /** 加班单 */
    OT
}
