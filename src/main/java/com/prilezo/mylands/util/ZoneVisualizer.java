package com.prilezo.mylands.util;

import com.prilezo.mylands.model.Cuboid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Places and restores temporary border blocks and draws particle outlines; every temporary block
 * is tracked in temporaryBlocks keyed by location until restored.
 */
public class ZoneVisualizer {

    private final Plugin plugin;
    /**
     * Concurrent map so entries can be removed while the periodic cleanup iterates entrySet
     * without a ConcurrentModificationException.
     */
    private final Map<Location, BlockData> temporaryBlocks = new ConcurrentHashMap<>();
    private BukkitTask cleanupTask;

    public ZoneVisualizer(@NotNull Plugin plugin) {
        this.plugin = plugin;
        startCleanupTask();
    }

    /**
     * Stores block data with expiration time.
     */
    private static class BlockData {
        final Material originalMaterial;
        final long expirationTime;

        BlockData(Material originalMaterial, long expirationTime) {
            this.originalMaterial = originalMaterial;
            this.expirationTime = expirationTime;
        }
    }

    /**
     * Starts a periodic task to clean up expired temporary blocks.
     */
    private void startCleanupTask() {
        cleanupTask = new BukkitRunnable() {
            @Override
            public void run() {
                cleanupExpiredBlocks();
            }
        }.runTaskTimer(plugin, 20L, 20L); // Check every second
    }

    /**
     * Removes expired temporary blocks and restores their original state.
     */
    private void cleanupExpiredBlocks() {
        long currentTime = System.currentTimeMillis();
        List<Location> toRemove = new ArrayList<>();

        for (Map.Entry<Location, BlockData> entry : temporaryBlocks.entrySet()) {
            Location loc = entry.getKey();
            BlockData data = entry.getValue();

            // Expiration is wall-clock milliseconds, so a lagging server still restores on time,
            // checked at most once per second.
            if (currentTime >= data.expirationTime) {
                // Blocks in unloaded chunks keep their entry and are restored once the chunk is
                // loaded again.
                if (loc.getWorld() != null && loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                    loc.getBlock().setType(data.originalMaterial);
                    toRemove.add(loc);
                }
            }
        }

        // Removal happens after the loop so the iteration sees a stable view of the map.
        toRemove.forEach(temporaryBlocks::remove);

        if (!toRemove.isEmpty()) {
            PluginLogger.debug("Cleaned up {} expired temporary blocks", toRemove.size());
        }
    }

    /**
     * Shutdown method to restore all temporary blocks.
     * Should be called when plugin is disabled.
     */
    public void shutdown() {
        // Null only if construction failed before the task was scheduled.
        if (cleanupTask != null) {
            cleanupTask.cancel();
        }

        // Immediately restore all remaining blocks
        for (Map.Entry<Location, BlockData> entry : temporaryBlocks.entrySet()) {
            Location loc = entry.getKey();
            BlockData data = entry.getValue();

            // Blocks in unloaded chunks are restored too; reaching the block loads its chunk.
            if (loc.getWorld() != null) {
                loc.getBlock().setType(data.originalMaterial);
            }
        }
        // Cleared after restoring so no stale entries survive if the visualizer is reused.
        temporaryBlocks.clear();

        PluginLogger.info("ZoneVisualizer shutdown - all temporary blocks restored");
    }

    /**
     * Displays zone boundaries using particle effects for a specified duration.
     * This method leaves no permanent traces.
     *
     * @param player The player to show particles to
     * @param cuboid The zone to visualize
     * @param particle The particle type to use
     * @param durationSeconds Duration in seconds
     */
    public void displayWithParticles(@NotNull Player player, @NotNull Cuboid cuboid,
                                     @NotNull Particle particle, int durationSeconds) {
        // Runs every tick starting immediately; the task cancels itself, so the caller needs no
        // handle.
        new BukkitRunnable() {
            int ticks = 0;
            // Example: 5 seconds gives 100 ticks, so particles are spawned on ticks 0, 5, ..., 95,
            // twenty times.
            final int duration = durationSeconds * 20;

            @Override
            public void run() {
                // A duration of zero or less cancels on the first run and shows nothing.
                if (ticks >= duration) {
                    this.cancel();
                    return;
                }

                // Spawn particles every 5 ticks (4 times per second)
                if (ticks % 5 == 0) {
                    spawnParticles(player, cuboid, particle);
                }

                ticks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Displays zone boundaries using temporary blocks that automatically restore.
     *
     * @param player The player
     * @param cuboid The zone to visualize
     * @param material The material to use for borders
     * @param durationSeconds Duration in seconds
     */
    public void displayWithBlocks(@NotNull Player player, @NotNull Cuboid cuboid,
                                  @NotNull Material material, int durationSeconds) {
        List<Location> borderLocations = getBorderLocations(cuboid);
        // Example: 10 seconds gives an expiry 10000 ms from now, fixed before the main-thread task
        // runs.
        long expirationTime = System.currentTimeMillis() + (durationSeconds * 1000L);

        // Place blocks on main thread
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (Location loc : borderLocations) {
                // Skipping unloaded chunks avoids loading them; those border positions are simply
                // not shown.
                if (!loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                    continue;
                }

                // Store original material before changing
                if (!temporaryBlocks.containsKey(loc)) {
                    Material originalMaterial = loc.getBlock().getType();
                    loc.getBlock().setType(material);
                    // The key is cloned so later changes to the caller's Location cannot move the
                    // map entry.
                    temporaryBlocks.put(loc.clone(), new BlockData(originalMaterial, expirationTime));
                } else {
                    // Restore the tracked original first, then re-place with a new expiration time
                    BlockData oldData = temporaryBlocks.get(loc);
                    loc.getBlock().setType(oldData.originalMaterial);
                    // Reads the type back after restoring instead of reusing oldData, so the new
                    // entry records whatever the block actually holds now.
                    Material originalMaterial = loc.getBlock().getType();
                    loc.getBlock().setType(material);
                    temporaryBlocks.put(loc.clone(), new BlockData(originalMaterial, expirationTime));
                }
            }

            PluginLogger.debug("Placed {} temporary blocks (expires in {}s)", borderLocations.size(), durationSeconds);

            // Schedule a backup cleanup after the duration has passed
            new BukkitRunnable() {
                @Override
                public void run() {
                    int restored = 0;
                    for (Location loc : borderLocations) {
                        // Lookups work with the original Location because map keys compare by
                        // world and coordinates.
                        // Blocks re-placed by a later display carry its later expiry and are left to
                        // it; blocks in unloaded chunks are left to the periodic cleanup.
                        BlockData data = temporaryBlocks.get(loc);
                        if (data != null && System.currentTimeMillis() >= data.expirationTime
                                && loc.getWorld() != null && loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                            temporaryBlocks.remove(loc);
                            loc.getBlock().setType(data.originalMaterial);
                            restored++;
                        }
                    }
                    if (restored > 0) {
                        PluginLogger.debug("Manual cleanup restored {} blocks", restored);
                    }
                }
            }.runTaskLater(plugin, (durationSeconds + 1) * 20L);
        });
    }

    /**
     * Spawns particles in a pattern to show cuboid edges.
     */
    private void spawnParticles(@NotNull Player player, @NotNull Cuboid cuboid, @NotNull Particle particle) {
        double minX = cuboid.minX();
        double maxX = cuboid.maxX();
        double minY = cuboid.minY();
        double maxY = cuboid.maxY();
        double minZ = cuboid.minZ();
        double maxZ = cuboid.maxZ();

        double spacing = 0.5; // Particle spacing

        // Draw edges of the cuboid
        // Bottom face edges
        drawLine(player, particle, minX, minY, minZ, maxX, minY, minZ, spacing);
        drawLine(player, particle, minX, minY, maxZ, maxX, minY, maxZ, spacing);
        drawLine(player, particle, minX, minY, minZ, minX, minY, maxZ, spacing);
        drawLine(player, particle, maxX, minY, minZ, maxX, minY, maxZ, spacing);

        // Top face edges
        drawLine(player, particle, minX, maxY, minZ, maxX, maxY, minZ, spacing);
        drawLine(player, particle, minX, maxY, maxZ, maxX, maxY, maxZ, spacing);
        drawLine(player, particle, minX, maxY, minZ, minX, maxY, maxZ, spacing);
        drawLine(player, particle, maxX, maxY, minZ, maxX, maxY, maxZ, spacing);

        // Vertical edges
        drawLine(player, particle, minX, minY, minZ, minX, maxY, minZ, spacing);
        drawLine(player, particle, maxX, minY, minZ, maxX, maxY, minZ, spacing);
        drawLine(player, particle, minX, minY, maxZ, minX, maxY, maxZ, spacing);
        drawLine(player, particle, maxX, minY, maxZ, maxX, maxY, maxZ, spacing);
    }

    /**
     * Draws a line of particles between two points.
     */
    private void drawLine(@NotNull Player player, @NotNull Particle particle,
                          double x1, double y1, double z1, double x2, double y2, double z2, double spacing) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double dz = z2 - z1;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Example: an edge 10 blocks long with spacing 0.5 gives 20 segments and 21 particles,
        // including both endpoints.
        int points = (int) Math.ceil(distance / spacing);

        for (int i = 0; i <= points; i++) {
            // A zero-length edge has no segments; t stays 0 so one particle is drawn instead of
            // dividing by zero.
            double t = points == 0 ? 0.0 : (double) i / points;
            double x = x1 + dx * t;
            double y = y1 + dy * t;
            double z = z1 + dz * t;

            // Sent only to this player, with zero offset and speed so each particle sits exactly
            // on the edge.
            player.spawnParticle(particle, x, y, z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Gets all border block locations for a cuboid.
     */
    private List<Location> getBorderLocations(@NotNull Cuboid cuboid) {
        // Corners appear in several loops, so the list holds duplicate locations; placement
        // handles repeats by re-placing with the new expiry.
        List<Location> locations = new ArrayList<>();

        double minX = cuboid.minX();
        double maxX = cuboid.maxX();
        double minY = cuboid.minY();
        double maxY = cuboid.maxY();
        double minZ = cuboid.minZ();
        double maxZ = cuboid.maxZ();

        // Bottom face perimeter
        for (double x = minX; x <= maxX; x += 1) {
            locations.add(new Location(cuboid.world(), x, minY, minZ));
            locations.add(new Location(cuboid.world(), x, minY, maxZ));
        }
        for (double z = minZ; z <= maxZ; z += 1) {
            locations.add(new Location(cuboid.world(), minX, minY, z));
            locations.add(new Location(cuboid.world(), maxX, minY, z));
        }

        // Top face perimeter
        for (double x = minX; x <= maxX; x += 1) {
            locations.add(new Location(cuboid.world(), x, maxY, minZ));
            locations.add(new Location(cuboid.world(), x, maxY, maxZ));
        }
        for (double z = minZ; z <= maxZ; z += 1) {
            locations.add(new Location(cuboid.world(), minX, maxY, z));
            locations.add(new Location(cuboid.world(), maxX, maxY, z));
        }

        // Vertical corners
        for (double y = minY; y <= maxY; y += 5) { // Sample every 5 blocks
            locations.add(new Location(cuboid.world(), minX, y, minZ));
            locations.add(new Location(cuboid.world(), maxX, y, minZ));
            locations.add(new Location(cuboid.world(), minX, y, maxZ));
            locations.add(new Location(cuboid.world(), maxX, y, maxZ));
        }

        return locations;
    }
}
