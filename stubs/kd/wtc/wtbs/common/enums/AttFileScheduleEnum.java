// Stand-in for the sibling module's kinds of attendance-file schedule: the key is the reference
// field of wtp_attfileschedule that holds the schedule of the kind.
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleEnum {
    /** 计划排班（工作日程表） */
    WS("ws");

    private final String key;

    AttFileScheduleEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
