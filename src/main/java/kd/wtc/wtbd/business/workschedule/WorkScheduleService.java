/*
 * Tests whether a generation range runs past a limit counted in whole calendar years. It holds no
 * state: the private constructor blocks instances, and the only entry point is the static test.
 */
package kd.wtc.wtbd.business.workschedule;

import java.util.Calendar;
import java.util.Date;

/**
 * 工作日程表服务
 */
public class WorkScheduleService {

    private WorkScheduleService() {
    }

    /**
     * 生成边界是否超过最大范围：最晚生成日期晚于 最早生成日期 + limitYears年 - 1天。任一边界为空时不超过。
     */
    public static boolean isExceed(Date floorGenDate, Date ceilGenDate, int limitYears) {
        // A missing bound on either side means there is no range to measure, so the method reports
        // no excess instead of failing.
        if (floorGenDate == null || ceilGenDate == null) {
            return false;
        }
        // Calendar.getInstance uses the default time zone and keeps the floor date's time of day,
        // so the limit is measured from that exact instant.
        Calendar maxEnd = Calendar.getInstance();
        maxEnd.setTime(floorGenDate);
        // For example, floor 2025-01-01 with limitYears 5 gives 2030-01-01. Calendar clamps the
        // day, so 2024-02-29 plus 1 year gives 2025-02-28.
        maxEnd.add(Calendar.YEAR, limitYears);
        // Reaching the limit instant already counts as exceeding. With a limit of 2030-01-01, a
        // ceiling of 2030-01-01 returns true and 2029-12-31 returns false.
        return !ceilGenDate.before(maxEnd.getTime());
    }
}
