package com.prilezo.mylands.model;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Tracks a player's progress toward a specific quest.
 */
public record QuestProgress(
    @NotNull UUID playerId,
    @NotNull String questId,
    int currentAmount,
    boolean completed,
    @NotNull Instant startedAt,
    Instant completedAt
) {
    /**
     * Creates a new QuestProgress when a player first starts a quest
     */
    public static QuestProgress start(@NotNull UUID playerId, @NotNull String questId) {
        // Starts at zero, not completed, with a null completedAt.
        return new QuestProgress(
            playerId,
            questId,
            0,
            false,
            Instant.now(),
            null
        );
    }
    
    /**
     * Increments the progress by the given amount
     */
    public QuestProgress increment(int amount) {
        // No check on sign or completion, so a negative amount lowers progress and progress still
        // grows after completion.
        return new QuestProgress(
            playerId,
            questId,
            currentAmount + amount,
            completed,
            startedAt,
            completedAt
        );
    }
    
    /**
     * Marks the quest as complete
     */
    public QuestProgress complete() {
        return new QuestProgress(
            playerId,
            questId,
            currentAmount,
            true,
            startedAt,
            Instant.now()
        );
    }
    
    /**
     * Gets the progress percentage (0-100)
     */
    public int getProgressPercentage(int targetAmount) {
        // A zero target counts as done.
        if (targetAmount == 0) return 100;
        // Capped at 100 but not floored, so negative progress yields a negative percentage;
        // currentAmount * 100 overflows int above about 21 million.
        return Math.min(100, (currentAmount * 100) / targetAmount);
    }
    
    /**
     * Checks if the quest progress was started today (for daily quests)
     */
    public boolean isStartedToday() {
        // Uses the server's default zone, so the day boundary moves with that setting.
        LocalDate today = LocalDate.now();
        LocalDate startDate = startedAt.atZone(ZoneId.systemDefault()).toLocalDate();
        return today.equals(startDate);
    }
    
    /**
     * Checks if the quest was completed today (for daily quests)
     */
    public boolean isCompletedToday() {
        if (completedAt == null) return false;
        LocalDate today = LocalDate.now();
        LocalDate completeDate = completedAt.atZone(ZoneId.systemDefault()).toLocalDate();
        return today.equals(completeDate);
    }
    
    /**
     * Checks if the quest is expired based on quest type
     */
    public boolean isExpired(boolean isDaily, boolean isWeekly) {
        // When both flags are set, daily rules win.
        if (!isDaily && !isWeekly) return false; // One-time quests never expire
        
        LocalDate today = LocalDate.now();
        LocalDate startDate = startedAt.atZone(ZoneId.systemDefault()).toLocalDate();
        
        if (isDaily) {
            return !today.equals(startDate);
        } else if (isWeekly) {
            // Expires from the eighth day on, e.g. started on the 1st, still valid on the 8th and
            // expired on the 9th.
            return today.minusDays(7).isAfter(startDate);
        }
        
        return false;
    }
}
