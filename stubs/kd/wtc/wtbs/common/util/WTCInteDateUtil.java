// Stand-in for the sibling module's date formatting for users: the system time zone and the date
// format "yyyy-MM-dd".
package kd.wtc.wtbs.common.util;

import java.util.Date;

public class WTCInteDateUtil {
    private WTCInteDateUtil() {
    }

    public static String formatDateBySysTzAndUserFmt(Date date) {
        return WTCDateUtils.date2Str(date, "yyyy-MM-dd");
    }
}
