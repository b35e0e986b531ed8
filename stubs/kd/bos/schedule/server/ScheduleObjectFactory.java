// Stand-in for the host platform's access to the stored schedules and jobs.
package kd.bos.schedule.server;

public class ScheduleObjectFactory {
    private final ScheduleDao scheduleDao = new ScheduleDao();
    private final JobDao jobDao = new JobDao();

    public ScheduleDao getScheduleDao() {
        return scheduleDao;
    }

    public JobDao getJobDao() {
        return jobDao;
    }
}
