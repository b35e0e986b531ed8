// Stand-in for the sibling module's reference day of a shift time, as stored in wtbd_shift
// (referenceendday): the day before, the day itself or the next day of the shift date.
package kd.wtc.wtbs.common.model.shift;

public enum RefDateType {
    PRE_DAY("-1", -1),
    CURRENT_DAY("0", 0),
    NEXT_DAY("1", 1);

    private final String code;
    private final int dayOffset;

    RefDateType(String code, int dayOffset) {
        this.code = code;
        this.dayOffset = dayOffset;
    }

    /** The type of the stored code, or null for an unknown code. */
    public static RefDateType from(String code) {
        for (RefDateType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    /** Seconds of the day counted from the start of the shift date. */
    public int getAdjustSecond(int seconds) {
        return seconds + dayOffset * 86400;
    }
}
