// Stand-in for ExcellentJobs: the classes and methods ExcellentJobsProvider reaches by reflection.
package su.nightexpress.excellentjobs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import su.nightexpress.excellentjobs.data.impl.JobUser;
import su.nightexpress.excellentjobs.job.impl.JobManager;

public class JobsPlugin {
    private final JobManager jobManager = new JobManager();
    private final Map<UUID, JobUser> users = new ConcurrentHashMap<>();

    public JobManager getJobManager() {
        return jobManager;
    }

    /** Console helper: one user record a player. */
    public JobUser getUser(UUID playerId) {
        return users.computeIfAbsent(playerId, id -> new JobUser());
    }
}
