package com.prilezo.mylands.model;

import java.util.List;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Settings for one land level: cost, size increase and the jobs that must be met to reach it.
 */
public record LandLevel(
    int level,
    int upgradeCost,
    int sizeIncrease,
    @NotNull List<JobRequirement> jobRequirements
) {
    /**
     * Checks if a player meets all job requirements for this level.
     * @param jobChecker Function that tells whether the player has at least the given level in the given job
     * @return true if all requirements are met
     */
    public boolean meetsJobRequirements(@NotNull BiFunction<String, Integer, Boolean> jobChecker) {
        // Stops at the first failed requirement; an empty list always passes.
        for (JobRequirement req : jobRequirements) {
            if (!jobChecker.apply(req.jobName(), req.requiredLevel())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets a formatted string of job requirements for display.
     */
    public String getRequirementsString() {
        if (jobRequirements.isEmpty()) {
            return "None";
        }
        // Joins as "Miner lvl 5, Farmer lvl 3"; orElse is unreachable after the empty check.
        return jobRequirements.stream()
            .map(req -> req.jobName() + " lvl " + req.requiredLevel())
            .reduce((a, b) -> a + ", " + b)
            .orElse("None");
    }
}
