package kd.wtc.wtbd.common.enums.datasourceconf;

/**
 * 数据来源升级的结果。
 */
public enum DataSourceUpgradeResultEnum {
    /** 没有数据 */
    NOT_EXIST_DATA,
    /** 升级成功 */
    SUCCESS,
    /** 没有权限 */
    PERMISSION_ERROR,
    /** 系统已升级 */
    SYS_HAS_UPGRADE,
    /** 已标记无需升级 */
    UN_NEED_UPGRADE,
    /** 用户已修改 */
    USER_HAS_MODIFY
}
