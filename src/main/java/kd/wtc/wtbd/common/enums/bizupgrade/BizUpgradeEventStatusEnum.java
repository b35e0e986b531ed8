/*
 * Maps the two statuses of a business upgrade event to the string codes stored in its status
 * field, returned by getCode.
 */
package kd.wtc.wtbd.common.enums.bizupgrade;

/**
 * 业务升级事件（wtbd_bizupgrade.eventstauts）的状态。
 */
public enum BizUpgradeEventStatusEnum {
    /** 已升级 */
    HAS_UPGRADE("1"),
    /** 无需升级 */
    UN_NEED_UPGRADE("2");

    private final String code;

    BizUpgradeEventStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
