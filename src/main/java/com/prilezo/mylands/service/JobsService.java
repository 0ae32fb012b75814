package com.prilezo.mylands.service;

import com.prilezo.mylands.service.jobs.ExcellentJobsProvider;
import com.prilezo.mylands.service.jobs.JobsProvider;
import com.prilezo.mylands.service.jobs.JobsRebornProvider;
import com.prilezo.mylands.util.PluginLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chooses one jobs plugin at construction. When disabled, level and requirement queries return
 * permissive defaults.
 */
public class JobsService {

    private final JobsProvider provider;
    private final boolean enabled;

    public JobsService(boolean enabled) {
        this(enabled, "auto");
    }

    public JobsService(boolean enabled, @NotNull String preferredProvider) {
        if (!enabled) {
            this.provider = null;
            this.enabled = false;
            PluginLogger.info("Jobs integration disabled in configuration");
            return;
        }

        JobsProvider detectedProvider = detectProvider(preferredProvider);

        // The availability check repeats detectProvider's own test. An unavailable provider is
        // treated the same as none found.
        if (detectedProvider == null || !detectedProvider.isAvailable()) {
            this.provider = null;
            this.enabled = false;
            PluginLogger.warn("Jobs integration requested but no compatible plugin found");
        } else {
            this.provider = detectedProvider;
            this.enabled = true;
            PluginLogger.info("Jobs integration enabled with provider: {}", provider.getName());
        }
    }

    /**
     * Detects and initializes the jobs provider based on preference
     */
    @Nullable
    private JobsProvider detectProvider(@NotNull String preferredProvider) {
        List<JobsProvider> availableProviders = new ArrayList<>();

        // Check JobsReborn
        JobsProvider jobsReborn = new JobsRebornProvider();
        // Check order matters: JobsReborn is added first, so it wins both auto-selection and the
        // fallback.
        if (jobsReborn.isAvailable()) {
            availableProviders.add(jobsReborn);
        }

        // Check ExcellentJobs
        JobsProvider excellentJobs = new ExcellentJobsProvider();
        if (excellentJobs.isAvailable()) {
            availableProviders.add(excellentJobs);
        }

        if (availableProviders.isEmpty()) {
            return null;
        }

        // If auto-detect, prefer JobsReborn
        if (preferredProvider.equalsIgnoreCase("auto")) {
            JobsProvider selected = availableProviders.get(0); // First one (JobsReborn if available)
            if (availableProviders.size() > 1) {
                PluginLogger.info("Multiple jobs plugins detected, using: {}", selected.getName());
            }
            return selected;
        }

        // Try to find preferred provider
        for (JobsProvider provider : availableProviders) {
            // The name match ignores case and compares against each provider's getName(), not the
            // class name.
            if (provider.getName().equalsIgnoreCase(preferredProvider)) {
                PluginLogger.info("Using preferred jobs provider: {}", provider.getName());
                return provider;
            }
        }

        // Preferred not found, use first available
        PluginLogger.warn("Preferred provider '{}' not found, using: {}", preferredProvider,
                availableProviders.get(0).getName());
        // An unknown preference still enables jobs with the first available provider instead of
        // disabling them.
        return availableProviders.get(0);
    }

    public boolean isEnabled() {
        return enabled && provider != null;
    }

    @NotNull
    public String getProviderName() {
        return provider != null ? provider.getName() : "None";
    }

    /**
     * Get a player's level in a specific job
     *
     * @param player    The player
     * @param jobName   The job name
     * @return A CompletableFuture with the job level, or 0 if jobs integration is disabled
     */
    public CompletableFuture<Integer> getJobLevel(@NotNull Player player, @NotNull String jobName) {
        if (!isEnabled()) {
            // Level 0 when disabled, yet meetsJobRequirement reports true, so callers should not
            // derive requirement checks from this level.
            return CompletableFuture.completedFuture(0);
        }
        return provider.getJobLevel(player, jobName);
    }

    /**
     * Check if a player meets the job level requirement
     *
     * @param player        The player
     * @param jobName       The job name
     * @param requiredLevel The required level
     * @return A CompletableFuture with true if requirement is met
     */
    public CompletableFuture<Boolean> meetsJobRequirement(@NotNull Player player, @NotNull String jobName, int requiredLevel) {
        if (!isEnabled()) {
            // Without a jobs plugin, every job requirement passes.
            return CompletableFuture.completedFuture(true);
        }
        return provider.meetsJobRequirement(player, jobName, requiredLevel);
    }

    /**
     * Get all jobs that a player is in
     *
     * @param player The player
     * @return A CompletableFuture with an Optional containing the player's jobs as a string
     */
    public CompletableFuture<Optional<String>> getPlayerJobsString(@NotNull Player player) {
        if (!isEnabled()) {
            return CompletableFuture.completedFuture(Optional.empty());
        }
        return provider.getPlayerJobsString(player);
    }

    /**
     * Check if a job name is valid
     *
     * @param jobName The job name to check
     * @return true if the job exists in the provider
     */
    public boolean jobExists(@NotNull String jobName) {
        if (!isEnabled()) {
            // Reports false when disabled, unlike the requirement check, so configured job names
            // read as nonexistent.
            return false;
        }
        return provider.jobExists(jobName);
    }

    /**
     * Validate a list of job names
     *
     * @param jobNames The job names to validate
     */
    public void validateJobNames(@NotNull Iterable<String> jobNames) {
        if (!isEnabled()) {
            // Nothing is validated without a provider, so configured names are accepted unchecked.
            return;
        }
        provider.validateJobNames(jobNames);
    }
}
