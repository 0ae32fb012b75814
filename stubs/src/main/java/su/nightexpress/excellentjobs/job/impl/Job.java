// Stand-in for ExcellentJobs: the classes and methods ExcellentJobsProvider reaches by reflection.
package su.nightexpress.excellentjobs.job.impl;

public class Job {
    private final String name;

    public Job(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
