// Stand-in for ExcellentJobs: the classes and methods ExcellentJobsProvider reaches by reflection.
package su.nightexpress.excellentjobs.data.impl;

public class JobData {
    private int level;

    public JobData(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
