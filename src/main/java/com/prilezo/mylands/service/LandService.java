package com.prilezo.mylands.service;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.prilezo.mylands.database.LandRepository;
import com.prilezo.mylands.model.Cuboid;
import com.prilezo.mylands.model.Land;
import com.prilezo.mylands.model.LandLevel;
import com.prilezo.mylands.util.PluginLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Service for managing land lifecycle and operations.
 */
public class LandService {

    private final Plugin plugin;
    private final LandRepository repository;
    /**
     * Lands are keyed by owner UUID, so each owner has at most one land here. Entries never expire
     * and no cap applies, so this holds every land and the location and overlap checks see them all.
     */
    private final Cache<UUID, Land> landCache;
    /**
     * Maps an owner ID to the IDs of the players invited by that owner. Nothing is stored in the
     * repository, so invitations are lost on restart. The inner sets are concurrent too, since the
     * repository callbacks change them from other threads.
     */
    private final Map<UUID, Set<UUID>> pendingInvitations; // ownerId -> Set<invitedPlayerId>

    /**
     * Horizontal side length in blocks for a level 1 land. It is also the base in
     * calculateLandSize.
     */
    private final int initialSize;
    /**
     * The Y value given to the top corner of every cuboid. It is also where calculateDefaultHome
     * starts scanning downward.
     */
    private final int heightLimit;
    /**
     * The Y value given to the bottom corner of every cuboid. It is also the lowest Y that
     * calculateDefaultHome checks.
     */
    private final int depthLimit;
    private final int maxFarmSize;
    private final int sizeIncreasePerLevel;
    private final int maxLevel;
    private final int maxCoOwners;

    public LandService(
            @NotNull Plugin plugin,
            @NotNull LandRepository repository,
            int initialSize,
            int heightLimit,
            int depthLimit,
            int maxFarmSize,
            int sizeIncreasePerLevel,
            int maxLevel,
            int maxCoOwners) {
        this.plugin = plugin;
        this.repository = repository;
        this.initialSize = initialSize;
        this.heightLimit = heightLimit;
        this.depthLimit = depthLimit;
        this.maxFarmSize = maxFarmSize;
        this.sizeIncreasePerLevel = sizeIncreasePerLevel;
        this.maxLevel = maxLevel;
        this.maxCoOwners = maxCoOwners;

        // Initialize cache without expiration: protection relies on every land staying in it
        this.landCache = Caffeine.newBuilder()
                .build();

        this.pendingInvitations = new ConcurrentHashMap<>();
    }

    /**
     * Initializes the service by loading all lands into cache.
     *
     * @return a future that completes when initialization is done
     */
    public CompletableFuture<Void> initialize() {
        // Fills the cache from storage with every land, for the overlap and location checks below.
        return repository.loadAllLands()
                .thenAccept(lands -> {
                    lands.forEach(land -> landCache.put(land.ownerId(), land));
                    PluginLogger.info("Loaded {} lands into cache", lands.size());
                });
    }

    /**
     * Creates a new land for a player.
     *
     * @param ownerId the land owner's UUID
     * @param name    the land name
     * @param location the center location
     * @return a future containing the created land
     */
    public CompletableFuture<Land> createLand(@NotNull UUID ownerId, @NotNull String name, @NotNull Location location) {
        // Runs off the calling thread because it blocks on the repository save with join().
        return CompletableFuture.supplyAsync(() -> {
            // Check if land already exists
            if (landCache.getIfPresent(ownerId) != null) {
                // Every stored land is cached, so an existing land is found here.
                throw new IllegalStateException("Player already has a land");
            }

            // Create cuboid centered at location
            Cuboid cuboid = createCuboidForFarm(location, initialSize);

            // Check for overlaps with other lands
            for (Land existingFarm : landCache.asMap().values()) {
                // Every land is cached, so all are checked. Any exception thrown here
                // completes the returned future exceptionally.
                if (cuboid.overlaps(existingFarm.cuboid())) {
                    throw new IllegalStateException("This area overlaps with another land");
                }
            }

            // Find safe default home location; the world's blocks are read on the server thread
            Location defaultHome = CompletableFuture.supplyAsync(() -> calculateDefaultHome(cuboid),
                    task -> Bukkit.getScheduler().runTask(plugin, task)).join();

            // Create land
            Land land = new Land(
                    ownerId,
                    name,
                    cuboid,
                    1, // Start at level 1
                    new HashSet<>(),
                    defaultHome,
                    true // Visits open by default
            );

            // Save to repository
            repository.saveLand(land).join();

            // Cache it
            landCache.put(ownerId, land);

            PluginLogger.info("Created land '{}' for player {}", name, ownerId);
            return land;
        });
    }

    /**
     * Deletes a player's land.
     *
     * @param ownerId the land owner's UUID
     * @return a future containing true if deleted
     */
    public CompletableFuture<Boolean> deleteLand(@NotNull UUID ownerId) {
        // The cache and the invitations are cleared only when the repository reports that a row
        // was deleted. On false, both stay as they were.
        return repository.deleteLand(ownerId)
                .thenApply(success -> {
                    if (success) {
                        landCache.invalidate(ownerId);
                        pendingInvitations.remove(ownerId);
                        PluginLogger.info("Deleted land for player {}", ownerId);
                    }
                    return success;
                });
    }

    /**
     * Gets a land by owner UUID.
     *
     * @param ownerId the land owner's UUID
     * @return a future containing the land if found
     */
    public CompletableFuture<Optional<Land>> getLand(@NotNull UUID ownerId) {
        // A cache hit returns at once without touching the repository. On a miss, the loaded land
        // is put back into the cache.
        Land cached = landCache.getIfPresent(ownerId);
        if (cached != null) {
            return CompletableFuture.completedFuture(Optional.of(cached));
        }

        return repository.loadLand(ownerId).thenApply(landOpt -> {
            // An empty result is not cached, so every call for an owner with no land goes to the
            // repository.
            landOpt.ifPresent(land -> landCache.put(ownerId, land));
            return landOpt;
        });
    }

    /**
     * Gets the land at a specific location.
     *
     * @param location the location to check
     * @return the land if found, or null
     */
    public @Nullable Land getLandAtLocation(@NotNull Location location) {
        // Scans the cached lands, which are all lands, and returns the first one that matches.
        // Create and upgrade reject overlaps, so at most one land should contain a point.
        return landCache.asMap().values().stream()
                .filter(land -> land.contains(location))
                .findFirst()
                .orElse(null);
    }

    /**
     * Checks if a player has access to a location.
     *
     * @param playerId the player's UUID
     * @param location the location to check
     * @return true if player has access
     */
    public boolean hasAccessToLocation(@NotNull UUID playerId, @NotNull Location location) {
        Land land = getLandAtLocation(location);
        // A location outside every cached land gives false, not open access.
        return land != null && land.hasAccess(playerId);
    }

    /**
     * Upgrades a land to the next level.
     *
     * @param ownerId   the land owner's UUID
     * @param nextLevel the next level configuration
     * @return a future containing the upgraded land
     */
    public CompletableFuture<Land> upgradeLand(@NotNull UUID ownerId, @NotNull LandLevel nextLevel) {
        return getLand(ownerId).thenCompose(landOpt -> {
            if (landOpt.isEmpty()) {
                throw new IllegalStateException("Land not found");
            }

            Land land = landOpt.get();

            // Level 1 is the starting level, so a land can be upgraded maxLevel - 1 times. The
            // level passed in nextLevel is not checked against land.level() + 1.
            if (land.level() >= maxLevel) {
                throw new IllegalStateException("Max level reached");
            }

            // Calculate new horizontal side length for the target level
            int newSize = calculateLandSize(nextLevel.level());

            // Create a new cuboid that is expanded from the current one
            Cuboid newCuboid = expandCuboidCentered(land.cuboid(), newSize);

            // Check for overlaps
            for (Land other : landCache.asMap().values()) {
                // The land's own cuboid is skipped, since the expanded area always covers the old
                // one.
                if (other.ownerId().equals(ownerId)) {
                    continue;
                }
                if (newCuboid.overlaps(other.cuboid())) {
                    throw new IllegalStateException("Upgrade would overlap with another land");
                }
            }

            // Update land level and expand cuboid
            Land upgradedFarm = land
                    .withLevel(nextLevel.level())
                    .withCuboid(newCuboid);

            return repository.saveLand(upgradedFarm).thenApply(v -> {
                // The cache is updated only after the save succeeds, so a failed save leaves the
                // old land visible.
                landCache.put(ownerId, upgradedFarm);
                PluginLogger.info("Upgraded land for player {} to level {} (size: {}x{})",
                        ownerId, nextLevel.level(), newSize, newSize);
                return upgradedFarm;
            });
        });
    }

    /**
     * Expands a cuboid centered on its current center.
     *
     * @param oldCuboid the old cuboid
     * @param newSize   the new size in blocks (diameter)
     * @return the new expanded cuboid
     */
    private Cuboid expandCuboidCentered(@NotNull Cuboid oldCuboid, int newSize) {
        // Re-centres on the old cuboid's centre instead of growing from one corner. The Y range is
        // reset to the full depth-to-height band. Example: newSize 50 gives corners at centre ±25
        // on X and Z.
        Location center = oldCuboid.getCenter();
        double halfSize = (double) newSize / 2;

        // Expand horizontally only
        Location corner1 = center.clone();
        corner1.add(-halfSize, 0, -halfSize);
        corner1.setY(this.depthLimit);

        Location corner2 = center.clone();
        corner2.add(halfSize, 0, halfSize);
        corner2.setY(this.heightLimit);

        return Cuboid.from(corner1, corner2);
    }

    /**
     * Sets a new home for a land.
     *
     * @param ownerId the land owner's UUID
     * @param home    the new home location
     * @return a future containing the updated land
     */
    public CompletableFuture<Land> setHome(@NotNull UUID ownerId, @NotNull Location home) {
        return getLand(ownerId).thenCompose(landOpt -> {
            if (landOpt.isEmpty()) {
                throw new IllegalStateException("Land not found");
            }

            Land land = landOpt.get();

            // Check if home is within the land
            if (!land.contains(home)) {
                throw new IllegalArgumentException("Home must be within land boundaries");
            }

            Land updatedLand = land.withHome(home);
            // Only the home column is written, not the whole land. The cache is updated after the
            // write succeeds.
            return repository.updateHome(ownerId, home).thenApply(v -> {
                landCache.put(ownerId, updatedLand);
                return updatedLand;
            });
        });
    }

    /**
     * Sets the visits open/closed state for a land.
     *
     * @param ownerId the land owner's UUID
     * @param open    true to open visits, false to close
     * @return a future containing the updated land
     */
    public CompletableFuture<Land> setVisitsOpen(@NotNull UUID ownerId, boolean open) {
        return getLand(ownerId).thenCompose(landOpt -> {
            if (landOpt.isEmpty()) {
                throw new IllegalStateException("Land not found");
            }

            Land land = landOpt.get();
            Land updatedLand = land.withVisitsOpen(open);

            // Only the visits flag is written. The cache changes after the write succeeds.
            return repository.updateVisitsOpen(ownerId, open).thenApply(v -> {
                landCache.put(ownerId, updatedLand);
                return updatedLand;
            });
        });
    }

    /**
     * Sends an invitation to a player to become a co-owner.
     *
     * @param ownerId the land owner's UUID
     * @param targetId the target player's UUID
     * @return true if invitation was sent
     */
    public boolean inviteCoOwner(@NotNull UUID ownerId, @NotNull UUID targetId) {
        // Only the cache is consulted, unlike getLand. It returns false rather than loading from
        // the repository when the land is not cached.
        Land land = landCache.getIfPresent(ownerId);
        if (land == null) {
            return false;
        }

        // Pending invitations are not counted toward the limit; accepting checks it again.
        if (land.coOwners().size() >= this.maxCoOwners) {
            throw new IllegalStateException("Maximum co-owners reached");
        }

        if (land.isCoOwner(targetId)) {
            throw new IllegalStateException("Player is already a co-owner");
        }

        // Inviting the same player again is a no-op because the set ignores duplicates.
        pendingInvitations.computeIfAbsent(ownerId, k -> ConcurrentHashMap.newKeySet()).add(targetId);
        return true;
    }

    /**
     * Accepts an invitation to become a co-owner.
     *
     * @param playerId the player's UUID
     * @return a future containing the updated land
     */
    public CompletableFuture<Land> acceptInvitation(@NotNull UUID playerId) {
        // Find the land that sent the invitation
        UUID ownerId = pendingInvitations.entrySet().stream()
                .filter(entry -> entry.getValue().contains(playerId))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No pending invitation found"));

        // When a player holds invitations from several owners, the first entry the map's iteration
        // order gives is chosen, which is not defined.
        return getLand(ownerId).thenCompose(landOpt -> {
            if (landOpt.isEmpty()) {
                throw new IllegalStateException("Land not found");
            }

            Land land = landOpt.get();
            if (land.coOwners().size() >= this.maxCoOwners) {
                throw new IllegalStateException("Maximum co-owners reached");
            }
            Set<UUID> newCoOwners = new HashSet<>(land.coOwners());
            newCoOwners.add(playerId);

            Land updatedLand = land.withCoOwners(newCoOwners);
            return repository.updateCoOwners(ownerId, newCoOwners).thenApply(v -> {
                landCache.put(ownerId, updatedLand);
                // The invitation is removed only after the co-owner list is saved. A failed save
                // leaves it pending so it can be accepted again. The owner's entry is gone if the
                // land was deleted meanwhile.
                pendingInvitations.getOrDefault(ownerId, new HashSet<>()).remove(playerId);
                PluginLogger.info("Player {} joined land owned by {}", playerId, ownerId);
                return updatedLand;
            });
        });
    }

    /**
     * Removes a co-owner from a land.
     *
     * @param ownerId   the land owner's UUID
     * @param coOwnerId the co-owner's UUID
     * @return a future containing the updated land
     */
    public CompletableFuture<Land> removeCoOwner(@NotNull UUID ownerId, @NotNull UUID coOwnerId) {
        return getLand(ownerId).thenCompose(landOpt -> {
            if (landOpt.isEmpty()) {
                throw new IllegalStateException("Land not found");
            }

            Land land = landOpt.get();

            if (!land.isCoOwner(coOwnerId)) {
                throw new IllegalArgumentException("Player is not a co-owner");
            }

            Set<UUID> newCoOwners = new HashSet<>(land.coOwners());
            newCoOwners.remove(coOwnerId);

            Land updatedLand = land.withCoOwners(newCoOwners);
            return repository.updateCoOwners(ownerId, newCoOwners).thenApply(v -> {
                landCache.put(ownerId, updatedLand);
                // getOrDefault avoids a null when this owner never sent an invitation. Removing
                // from the throwaway set has no effect.
                pendingInvitations.getOrDefault(ownerId, new HashSet<>()).remove(coOwnerId);
                return updatedLand;
            });
        });
    }

    /**
     * Makes a player quit from a land they are a co-owner of.
     *
     * @param playerId the player's UUID
     * @return a future that completes when the player has been removed
     */
    public CompletableFuture<Void> quitLand(@NotNull UUID playerId) {
        // Find the land where the player is a co-owner
        Optional<UUID> ownerId = landCache.asMap().entrySet().stream()
                .filter(entry -> entry.getValue().isCoOwner(playerId))
                .map(Map.Entry::getKey)
                .findFirst();
        if (ownerId.isEmpty()) {
            return CompletableFuture.failedFuture(new IllegalStateException("Not a co-owner of any land"));
        }

        return removeCoOwner(ownerId.get(), playerId).thenApply(v -> null);
    }

    /**
     * Gets all lands.
     *
     * @return collection of all cached lands
     */
    public Collection<Land> getAllLands() {
        // This is a read-only view over the live cache, so it changes as entries are added or
        // removed.
        return Collections.unmodifiableCollection(landCache.asMap().values());
    }

    /**
     * Calculates the square size for a given level.
     */
    public int calculateLandSize(int level) {
        // Grows linearly per level and is capped at maxFarmSize. Example: initial 30, +10 per
        // level, level 4 gives 30 + 3×10 = 60, or maxFarmSize if that is smaller.
        int sizeIncrease = (level - 1) * this.sizeIncreasePerLevel;
        return Math.min(this.initialSize + sizeIncrease, this.maxFarmSize);
    }

    /**
     * Creates a cuboid centered at a location.
     */
    private Cuboid createCuboidForFarm(@NotNull Location location, int size) {
        // An odd size gives fractional corner offsets. Example: size 25 gives ±12.5 from the
        // centre.
        double halfSize = (double) size / 2;

        Location corner1 = location.clone();
        corner1.add(-halfSize, 0, -halfSize);
        corner1.setY(this.depthLimit);

        Location corner2 = location.clone();
        corner2.add(halfSize, 0, halfSize);
        corner2.setY(this.heightLimit);

        return Cuboid.from(corner1, corner2);
    }

    /**
     * Calculates a safe default home location.
     * Scans down from the height limit at the center for the first solid block.
     */
    private Location calculateDefaultHome(@NotNull Cuboid cuboid) {
        Location center = cuboid.getCenter();
        center.setY(this.heightLimit);

        // Find first non-air block downward
        for (int y = this.heightLimit; y >= this.depthLimit; y--) {
            Location check = new Location(center.getWorld(), center.getX(), y, center.getZ());
            if (!check.getBlock().getType().isAir()) {
                // Stands one block above the first solid block found.
                return new Location(center.getWorld(), center.getX(), y + 1, center.getZ());
            }
        }

        // Fallback: return center just above minimum Y
        return new Location(center.getWorld(), center.getX(), this.depthLimit + 1, center.getZ());
    }

    /**
     * Checks if a player has pending invitations.
     *
     * @param playerId the player's UUID
     * @return true if there are pending invitations
     */
    public boolean hasPendingInvitation(@NotNull UUID playerId) {
        return pendingInvitations.values().stream()
                .anyMatch(invites -> invites.contains(playerId));
    }

    /**
     * Removes a single land from the cache.
     */
    public void invalidateCache(@NotNull UUID ownerId) {
        landCache.invalidate(ownerId);
    }

    /**
     * Clears all cached data.
     */
    public void clearCache() {
        landCache.invalidateAll();
    }
}
