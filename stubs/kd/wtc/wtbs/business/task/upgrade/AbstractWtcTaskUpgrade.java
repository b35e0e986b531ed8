// Stand-in for the sibling module's base of upgrade tasks. The host runs a task through execute():
// process() does the upgrade, and when it returns without an exception the task's schedule is
// removed from the schedule registry, so that the upgrade counts as finished; a task that names no
// schedule has none to remove.
package kd.wtc.wtbs.business.task.upgrade;

import kd.bos.schedule.server.ScheduleService;

public abstract class AbstractWtcTaskUpgrade {
    protected abstract String getJobId();

    protected abstract String getScheduleId();

    protected abstract boolean process();

    public void execute() {
        process();
        if (getScheduleId() != null) {
            ScheduleService.getInstance().getObjectFactory().getScheduleDao().delete(getScheduleId());
        }
    }
}
