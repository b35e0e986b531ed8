// Stand-in for the host platform's stored schedules, by id.
package kd.bos.schedule.server;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ScheduleDao {
    /**
     * Ids are kept only in this in-memory set, while the platform's DAO reads schedules stored in
     * its database.
     */
    private final Set<String> scheduleIds = ConcurrentHashMap.newKeySet();

    public void save(String scheduleId) {
        scheduleIds.add(scheduleId);
    }

    public void delete(String scheduleId) {
        scheduleIds.remove(scheduleId);
    }

    public boolean existed(String scheduleId) {
        return scheduleIds.contains(scheduleId);
    }
}
