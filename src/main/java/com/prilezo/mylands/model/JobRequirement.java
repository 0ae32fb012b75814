/*
 * Job name paired with a minimum level, checked when the record is built.
 */
package com.prilezo.mylands.model;

import org.jetbrains.annotations.NotNull;

public record JobRequirement(
    @NotNull String jobName,
    int requiredLevel
) {
    /**
     * Rejects null or blank names and negative levels, so zero is the lowest level allowed.
     */
    public JobRequirement {
        if (jobName == null || jobName.isBlank()) {
            throw new IllegalArgumentException("Job name cannot be null or blank");
        }
        if (requiredLevel < 0) {
            throw new IllegalArgumentException("Required level cannot be negative");
        }
    }

    @Override
    public String toString() {
        // For example, a job named Miner at level 5 renders as "Miner (Level 5)".
        return jobName + " (Level " + requiredLevel + ")";
    }
}
