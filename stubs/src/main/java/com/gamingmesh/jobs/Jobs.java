// Stand-in for Jobs Reborn: the classes and methods JobsRebornProvider reaches by reflection.
// Jobs exist once the stand-in console has given someone a level in them.
package com.gamingmesh.jobs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.gamingmesh.jobs.container.Job;

public class Jobs {
    private static final Jobs INSTANCE = new Jobs();
    private static final Map<String, Job> JOBS = new ConcurrentHashMap<>();
    private static final PlayerManager PLAYER_MANAGER = new PlayerManager();

    public static Jobs getInstance() {
        return INSTANCE;
    }

    public static Job getJob(String name) {
        return JOBS.get(name.toLowerCase());
    }

    public static PlayerManager getPlayerManager() {
        return PLAYER_MANAGER;
    }

    /** Console helper: the job is created on first use. */
    public static Job getOrCreateJob(String name) {
        return JOBS.computeIfAbsent(name.toLowerCase(), key -> new Job(name));
    }
}
