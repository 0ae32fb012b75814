package com.prilezo.mylands.service.jobs;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Interface for Jobs plugin integration.
 * Allows support for multiple Jobs plugins (Jobs Reborn, ExcellentJobs, etc.).
 */
public interface JobsProvider {

    /**
     * Gets the name of the Jobs plugin.
     *
     * @return the plugin name
     */
    @NotNull
    String getName();

    /**
     * Checks if the Jobs plugin is available and loaded.
     *
     * @return true if available, false otherwise
     */
    boolean isAvailable();

    /**
     * Gets the level of a player in a specific job.
     *
     * @param player  the player
     * @param jobName the job name
     * @return a future containing the job level
     */
    CompletableFuture<Integer> getJobLevel(@NotNull Player player, @NotNull String jobName);

    /**
     * Checks if a player meets the level requirement for a job.
     *
     * @param player        the player
     * @param jobName       the job name
     * @param requiredLevel the required level
     * @return a future containing true if player meets the requirement
     */
    default CompletableFuture<Boolean> meetsJobRequirement(@NotNull Player player, @NotNull String jobName, int requiredLevel) {
        // The requirement is inclusive: a level equal to requiredLevel passes. An unavailable
        // plugin reports level 0, so only requiredLevel <= 0 passes then.
        return getJobLevel(player, jobName).thenApply(level -> level >= requiredLevel);
    }

    /**
     * Gets a summary of all of a player's jobs and their levels.
     *
     * @param player the player
     * @return a future containing the formatted jobs string (e.g., "Farmer (lvl 10), Miner (lvl 3)"),
     *         or empty if no job data
     */
    CompletableFuture<Optional<String>> getPlayerJobsString(@NotNull Player player);

    /**
     * Checks if a job exists by name.
     *
     * @param jobName the job name
     * @return true if the job exists
     */
    boolean jobExists(@NotNull String jobName);

    /**
     * Validates all job names from config against the Jobs plugin.
     * Logs warnings for any jobs that don't exist.
     *
     * @param jobNames the job names to validate
     */
    void validateJobNames(@NotNull Iterable<String> jobNames);
}
