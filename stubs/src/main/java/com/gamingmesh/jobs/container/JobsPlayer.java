// Stand-in for Jobs Reborn: the classes and methods JobsRebornProvider reaches by reflection.
package com.gamingmesh.jobs.container;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JobsPlayer {
    private final List<JobProgression> progression = new CopyOnWriteArrayList<>();

    public List<JobProgression> getJobProgression() {
        return progression;
    }

    public JobProgression getJobProgression(Job job) {
        return progression.stream().filter(p -> p.getJob() == job).findFirst().orElse(null);
    }

    /** Console helper: joins the job if needed and sets the level. */
    public void setLevel(Job job, int level) {
        JobProgression existing = getJobProgression(job);
        if (existing == null) {
            progression.add(new JobProgression(job, level));
        } else {
            existing.setLevel(level);
        }
    }
}
