// Stand-in for Jobs Reborn: the classes and methods JobsRebornProvider reaches by reflection.
package com.gamingmesh.jobs.container;

public class JobProgression {
    private final Job job;
    private int level;

    public JobProgression(Job job, int level) {
        this.job = job;
        this.level = level;
    }

    public Job getJob() {
        return job;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
