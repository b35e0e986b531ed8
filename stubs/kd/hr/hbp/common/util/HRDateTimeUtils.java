// Stand-in for the HR platform's date helpers; formatting and adding days are the sibling
// module's (WTCDateUtils), parsing is strict here.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public class HRDateTimeUtils {
    private HRDateTimeUtils() {
    }

    /** Strict parse: "2023-02-29" is refused. */
    public static Date parseDate(String text, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text);
    }

    public static String format(Date date, String pattern) {
        return WTCDateUtils.date2Str(date, pattern);
    }

    public static Date addDay(Date date, int days) {
        return WTCDateUtils.addDays(date, days);
    }
}
