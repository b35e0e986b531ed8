// Stand-in for the sibling module's helper of history-versioned base data. The versions of a bo
// are its rows with iscurrentversion false, each valid from bsed to bsled (open when null).
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WTCHisServiceHelper {
    private WTCHisServiceHelper() {
    }

    /** bo id → its versions valid at some time in [start, end], by bsed; they hold boid, bsed, bsled and the selected fields. */
    public static Map<Long, List<DynamicObject>> queryHisVersionDyMap(String entityNumber, Set<Long> boIds, Date start, Date end, String selectProps) {
        QFilter filter = new QFilter("boid", "in", boIds).and("iscurrentversion", "=", "0").and("bsed", "<=", end);
        Map<Long, List<DynamicObject>> result = new HashMap<>();
        for (DynamicObject version : new HRBaseServiceHelper(entityNumber).queryOriginalArray("boid,bsed,bsled," + selectProps, filter.toArray(), "bsed")) {
            if (notEndedBefore(version, start)) {
                result.computeIfAbsent(version.getLong("boid"), key -> new ArrayList<>()).add(version);
            }
        }
        return result;
    }

    /** The version of the bo valid on the date, or null. */
    public static DynamicObject getCurrVersionDy(Map<Long, List<DynamicObject>> hisMap, Long boId, Date date) {
        for (DynamicObject version : hisMap.getOrDefault(boId, new ArrayList<>())) {
            if (!version.getDate("bsed").after(date) && notEndedBefore(version, date)) {
                return version;
            }
        }
        return null;
    }

    /** Whether the version is still valid on the date or later: its bsled is open or not before it. */
    static boolean notEndedBefore(DynamicObject version, Date date) {
        Date bsled = version.getDate("bsled");
        return bsled == null || !bsled.before(date);
    }
}
