// Stand-in for Jobs Reborn: the classes and methods JobsRebornProvider reaches by reflection.
package com.gamingmesh.jobs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

import com.gamingmesh.jobs.container.JobsPlayer;

public class PlayerManager {
    private final Map<UUID, JobsPlayer> players = new ConcurrentHashMap<>();

    public JobsPlayer getJobsPlayer(Player player) {
        return players.computeIfAbsent(player.getUniqueId(), id -> new JobsPlayer());
    }
}
