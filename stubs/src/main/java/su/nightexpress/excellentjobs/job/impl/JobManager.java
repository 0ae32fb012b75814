// Stand-in for ExcellentJobs: the classes and methods ExcellentJobsProvider reaches by reflection.
// Jobs exist once the stand-in console has given someone a level in them; ids are lower case.
package su.nightexpress.excellentjobs.job.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JobManager {
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();

    public Job getJobById(String id) {
        return jobs.get(id);
    }

    /** Console helper: the job is created on first use. */
    public Job getOrCreateJob(String name) {
        return jobs.computeIfAbsent(name.toLowerCase(), id -> new Job(name));
    }
}
