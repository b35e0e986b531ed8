// Stand-in for the host platform's schedule service: the registry of the jobs and schedules the
// host registered (upgrade tasks remove their schedule when they succeed).
package kd.bos.schedule.server;

public class ScheduleService {
    private static final ScheduleService INSTANCE = new ScheduleService();
    private final ScheduleObjectFactory objectFactory = new ScheduleObjectFactory();

    public static ScheduleService getInstance() {
        return INSTANCE;
    }

    public ScheduleObjectFactory getObjectFactory() {
        return objectFactory;
    }
}
