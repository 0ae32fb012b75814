/*
 * Keeps an in-memory activity history per land, keyed by land UUID, that is lost on restart. The
 * logX helpers build a timestamped ActivityLog with a fixed type code and pass it to addLog, which
 * appends and trims; readers page or count through getLogs.
 */
package com.prilezo.mylands.service;

import com.prilezo.mylands.model.ActivityLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class ActivityLogService {
    /**
     * Each list holds entries in insertion order, oldest first.
     */
    private final Map<UUID, List<ActivityLog>> landLogs = new ConcurrentHashMap<>();

    @NotNull
    public List<ActivityLog> getLogs(@NotNull UUID landId) {
        // Returns the stored list itself when present; an unknown land gets a fresh empty list
        // that is not stored.
        return landLogs.getOrDefault(landId, new ArrayList<>());
    }

    @NotNull
    public List<ActivityLog> getLogs(@NotNull UUID landId, int page, int pageSize) {
        List<ActivityLog> allLogs = getLogs(landId);
        // Pages are zero-based: with 25 logs, page 2 and size 10 give start 20 and end min(30, 25)
        // = 25, so five entries.
        int startIndex = page * pageSize;
        int endIndex = Math.min(startIndex + pageSize, allLogs.size());

        if (startIndex >= allLogs.size()) {
            return new ArrayList<>();
        }

        // Copies the slice so callers don't hold a view into the stored list.
        return new ArrayList<>(allLogs.subList(startIndex, endIndex));
    }

    public void addLog(@NotNull UUID landId, @NotNull ActivityLog log) {
        landLogs.computeIfAbsent(landId, k -> new ArrayList<>()).add(log);

        // Keep only last 1000 logs per land
        List<ActivityLog> logs = landLogs.get(landId);
        // At 1001 entries the copy keeps indices 1 to 1000, dropping the oldest one.
        if (logs.size() > 1000) {
            landLogs.put(landId, new ArrayList<>(logs.subList(logs.size() - 1000, logs.size())));
        }
    }

    public void logLandCreation(@NotNull UUID landId, @NotNull UUID playerId, @NotNull String playerName, @NotNull String landName) {
        ActivityLog log = new ActivityLog(playerId, "LAND_CREATED", "Created land: " + landName, System.currentTimeMillis());
        addLog(landId, log);
    }

    public void logLandUpgrade(@NotNull UUID landId, @NotNull UUID playerId, @NotNull String playerName, int oldLevel, int newLevel) {
        ActivityLog log = new ActivityLog(playerId, "LAND_UPGRADED", "Upgraded land from level " + oldLevel + " to " + newLevel, System.currentTimeMillis());
        addLog(landId, log);
    }

    public void logCoOwnerAdded(@NotNull UUID landId, @NotNull UUID playerId, @NotNull String ownerName, @NotNull String coOwnerName) {
        ActivityLog log = new ActivityLog(playerId, "MEMBER_ADDED", "Added co-owner: " + coOwnerName, System.currentTimeMillis());
        addLog(landId, log);
    }

    public void logCoOwnerRemoved(@NotNull UUID landId, @NotNull UUID playerId, @NotNull String ownerName, @NotNull String coOwnerName) {
        ActivityLog log = new ActivityLog(playerId, "MEMBER_REMOVED", "Removed co-owner: " + coOwnerName, System.currentTimeMillis());
        addLog(landId, log);
    }

    public void logVisit(@NotNull UUID landId, @NotNull UUID playerId, @NotNull String visitorName) {
        ActivityLog log = new ActivityLog(playerId, "VISIT", "Visited the land", System.currentTimeMillis());
        addLog(landId, log);
    }

    /**
     * Unknown lands count as 0.
     */
    public int getLogCount(@NotNull UUID landId) {
        return getLogs(landId).size();
    }

    /**
     * Afterwards getLogs returns an empty list until a new log is added.
     */
    public void clearLogs(@NotNull UUID landId) {
        landLogs.remove(landId);
    }
}
