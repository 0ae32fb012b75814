/*
 * Reads job levels from the Jobs Reborn plugin only through reflection, so the class works with or
 * without that plugin on the server. The constructor captures the static getInstance result once.
 * Null makes isAvailable false, and each query method then returns 0, empty or false at once. The
 * queries never use that instance: they call static methods on the Jobs class and reach player
 * data through its player manager. getJobLevel and getPlayerJobsString run on the common pool;
 * jobExists and validateJobNames run on the caller's thread.
 */
package com.prilezo.mylands.service.jobs;

import com.prilezo.mylands.util.PluginLogger;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Jobs integration implementation for Jobs Reborn plugin.
 */
public class JobsRebornProvider implements JobsProvider {

    /**
     * Used only as a presence flag by isAvailable.
     */
    private final Object jobsInstance;

    public JobsRebornProvider() {
        this.jobsInstance = getJobsInstance();
    }

    private Object getJobsInstance() {
        try {
            // A missing class, a missing getInstance method or a failing call all give null, which
            // disables every query instead of failing construction.
            Class<?> jobsClass = Class.forName("com.gamingmesh.jobs.Jobs");
            return jobsClass.getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public @NotNull String getName() {
        return "JobsReborn";
    }

    @Override
    public boolean isAvailable() {
        return jobsInstance != null;
    }

    @Override
    public CompletableFuture<Integer> getJobLevel(@NotNull Player player, @NotNull String jobName) {
        // With the plugin unavailable, this returns an already completed future of 0, so
        // meetsJobRequirement fails any positive required level.
        if (!isAvailable()) {
            return CompletableFuture.completedFuture(0);
        }

        return CompletableFuture.supplyAsync(() -> {
            try {
                Class<?> jobsClass = Class.forName("com.gamingmesh.jobs.Jobs");
                // The name is passed as given, not lower-cased as in the ExcellentJobs provider. A
                // null job gives 0.
                Object job = jobsClass.getMethod("getJob", String.class).invoke(null, jobName);

                if (job == null) {
                    return 0;
                }

                // getPlayerManager is static; its result is the target of the instance call
                // getJobsPlayer.
                Object playerManager = jobsClass.getMethod("getPlayerManager").invoke(null);
                Class<?> playerManagerClass = Class.forName("com.gamingmesh.jobs.PlayerManager");
                Object jobsPlayer = playerManagerClass.getMethod("getJobsPlayer", Player.class).invoke(playerManager, player);

                if (jobsPlayer == null) {
                    return 0;
                }

                Class<?> jobsPlayerClass = Class.forName("com.gamingmesh.jobs.container.JobsPlayer");
                Class<?> jobClass = Class.forName("com.gamingmesh.jobs.container.Job");
                // getMethod selects the overload that takes a Job, which differs from the
                // no-argument getJobProgression used for the summary below. A null progression
                // gives 0.
                Object progression = jobsPlayerClass.getMethod("getJobProgression", jobClass).invoke(jobsPlayer, job);

                if (progression == null) {
                    return 0;
                }

                Class<?> progressionClass = Class.forName("com.gamingmesh.jobs.container.JobProgression");
                // A non-Integer result raises ClassCastException, which the catch logs and turns
                // into 0.
                return (Integer) progressionClass.getMethod("getLevel").invoke(progression);
            } catch (Exception e) {
                PluginLogger.error("Error getting job level from JobsReborn", e);
                return 0;
            }
        });
    }

    @Override
    public CompletableFuture<Optional<String>> getPlayerJobsString(@NotNull Player player) {
        if (!isAvailable()) {
            return CompletableFuture.completedFuture(Optional.empty());
        }

        return CompletableFuture.supplyAsync(() -> {
            try {
                Class<?> jobsClass = Class.forName("com.gamingmesh.jobs.Jobs");
                Object playerManager = jobsClass.getMethod("getPlayerManager").invoke(null);
                Class<?> playerManagerClass = Class.forName("com.gamingmesh.jobs.PlayerManager");
                Object jobsPlayer = playerManagerClass.getMethod("getJobsPlayer", Player.class).invoke(playerManager, player);

                if (jobsPlayer == null) {
                    return Optional.empty();
                }

                Class<?> jobsPlayerClass = Class.forName("com.gamingmesh.jobs.container.JobsPlayer");
                @SuppressWarnings("unchecked")
                List<?> progressions = (List<?>) jobsPlayerClass.getMethod("getJobProgression").invoke(jobsPlayer);

                // Both a null and an empty progression list give Optional.empty, not an empty
                // string.
                if (progressions == null || progressions.isEmpty()) {
                    return Optional.empty();
                }

                StringBuilder sb = new StringBuilder();
                Class<?> progressionClass = Class.forName("com.gamingmesh.jobs.container.JobProgression");
                Class<?> jobClass = Class.forName("com.gamingmesh.jobs.container.Job");

                // Progressions are joined in list order with commas, for example Fishing (lvl 4),
                // Mining (lvl 7). A failure partway through discards the partial text.
                for (Object progression : progressions) {
                    if (sb.length() > 0) sb.append(", ");
                    Object job = progressionClass.getMethod("getJob").invoke(progression);
                    String jobName = (String) jobClass.getMethod("getName").invoke(job);
                    Integer level = (Integer) progressionClass.getMethod("getLevel").invoke(progression);
                    sb.append(jobName).append(" (lvl ").append(level).append(")");
                }

                return Optional.of(sb.toString());
            } catch (Exception e) {
                PluginLogger.error("Error getting player jobs from JobsReborn", e);
                return Optional.empty();
            }
        });
    }

    @Override
    public boolean jobExists(@NotNull String jobName) {
        if (!isAvailable()) {
            return false;
        }

        try {
            Class<?> jobsClass = Class.forName("com.gamingmesh.jobs.Jobs");
            // Runs synchronously; any reflection failure counts as the job not existing, without
            // logging.
            Object job = jobsClass.getMethod("getJob", String.class).invoke(null, jobName);
            return job != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void validateJobNames(@NotNull Iterable<String> jobNames) {
        if (!isAvailable()) {
            return;
        }

        // Only warns for each unknown name. Each check is a separate reflective lookup through
        // jobExists.
        for (String jobName : jobNames) {
            if (!jobExists(jobName)) {
                PluginLogger.warn("Job '{}' referenced in config but not found in Jobs Reborn", jobName);
            }
        }
    }
}
