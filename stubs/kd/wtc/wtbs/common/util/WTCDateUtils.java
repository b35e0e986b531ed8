// Stand-in for the sibling module's date helpers. Day-based helpers work in the default time
// zone; the open-ended range of the platform is 1900-01-01 .. 2099-12-31.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public class WTCDateUtils {
    private WTCDateUtils() {
    }

    public static Date getMinEndDate() {
        return toDate(LocalDate.of(1900, 1, 1));
    }

    public static Date getMaxEndDate() {
        return toDate(LocalDate.of(2099, 12, 31));
    }

    /** The day of the date at 00:00:00. */
    public static Date getZeroDate(Date date) {
        return toDate(toLocalDate(date));
    }

    public static Date getBeginDayOfYear(Date date) {
        return toDate(toLocalDate(date).withDayOfYear(1));
    }

    /** 31 December of the date's year, at 00:00:00. */
    public static Date getEndDayOfYear(Date date) {
        return toDate(toLocalDate(date).withMonth(12).withDayOfMonth(31));
    }

    /** Whether the day of date lies in [start, end], compared by day. */
    public static boolean betweenDay(Date date, Date start, Date end) {
        LocalDate day = toLocalDate(date);
        return !day.isBefore(toLocalDate(start)) && !day.isAfter(toLocalDate(end));
    }

    /** Days from start to end, by calendar day. */
    public static int daysBetween(Date start, Date end) {
        return (int) ChronoUnit.DAYS.between(toLocalDate(start), toLocalDate(end));
    }

    public static Date addDays(Date date, int days) {
        return new Date(date.toInstant().atZone(ZoneId.systemDefault()).plusDays(days).toInstant().toEpochMilli());
    }

    public static Date parseDate(String value, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(value);
    }

    /** The date of the text, or null when it does not parse. */
    public static Date str2Date(String value, String pattern) {
        try {
            return value == null ? null : parseDate(value, pattern);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date toDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDate getLocalDateByCalendarIns(Calendar calendar) {
        return toLocalDate(calendar.getTime());
    }

    /** Seconds of the day as text: "h:m" gives hours and minutes, each at least two digits ("26:30" for 95400). */
    public static String secondToTime(int seconds, String pattern) {
        return pattern.replace("h", String.format("%02d", seconds / 3600)).replace("m", String.format("%02d", seconds % 3600 / 60));
    }
}
