// Stand-in for ExcellentJobs: the classes and methods ExcellentJobsProvider reaches by reflection.
package su.nightexpress.excellentjobs.data.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import su.nightexpress.excellentjobs.job.impl.Job;

public class JobUser {
    private final Map<Job, JobData> datas = new ConcurrentHashMap<>();

    public JobData getData(Job job) {
        return datas.get(job);
    }

    public Map<Job, JobData> getDatas() {
        return datas;
    }

    /** Console helper: sets the level in a job. */
    public void setLevel(Job job, int level) {
        datas.computeIfAbsent(job, j -> new JobData(level)).setLevel(level);
    }
}
