// Stand-in for the host platform's stored jobs, by id.
package kd.bos.schedule.server;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JobDao {
    private final Set<String> jobIds = ConcurrentHashMap.newKeySet();

    public void save(String jobId) {
        jobIds.add(jobId);
    }

    public boolean isExist(String jobId) {
        return jobIds.contains(jobId);
    }
}
