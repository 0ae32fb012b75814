// Stand-in for Jobs Reborn: the classes and methods JobsRebornProvider reaches by reflection.
package com.gamingmesh.jobs.container;

public class Job {
    private final String name;

    public Job(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
