/*
 * Immutable land claim made of an owner, a name, a cuboid region, a level, a set of co-owner IDs,
 * an optional home and a visits flag. The access checks combine the owner and co-owner tests. Each
 * with method builds a new Land with one field replaced and leaves the original unchanged.
 */
package com.prilezo.mylands.model;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record Land(
        @NotNull UUID ownerId,
        @NotNull String name,
        @NotNull Cuboid cuboid,
        int level,
        @NotNull Set<UUID> coOwners,
        @Nullable Location home,
        boolean visitsOpen) {
    public boolean isOwner(@NotNull UUID playerId) {
        return ownerId.equals(playerId);
    }

    public boolean isCoOwner(@NotNull UUID playerId) {
        return coOwners.contains(playerId);
    }

    /**
     * Owner and co-owners are treated alike here, and every other player is refused.
     */
    public boolean hasAccess(@NotNull UUID playerId) {
        return isOwner(playerId) || isCoOwner(playerId);
    }

    public boolean contains(@NotNull Location location) {
        // Delegates entirely to the cuboid's own containment test.
        return cuboid.contains(location);
    }

    // Immutable modifiers
    public Land withLevel(int newLevel) {
        return new Land(ownerId, name, cuboid, newLevel, coOwners, home, visitsOpen);
    }

    public Land withCoOwners(@NotNull Set<UUID> newCoOwners) {
        // The given set is stored as passed, not copied, so later changes to it show through in
        // the new Land.
        return new Land(ownerId, name, cuboid, level, newCoOwners, home, visitsOpen);
    }

    public Land withHome(@Nullable Location newHome) {
        return new Land(ownerId, name, cuboid, level, coOwners, newHome, visitsOpen);
    }

    public Land withCuboid(@NotNull Cuboid newCuboid) {
        return new Land(ownerId, name, newCuboid, level, coOwners, home, visitsOpen);
    }

    public Land withVisitsOpen(boolean newVisitsOpen) {
        return new Land(ownerId, name, cuboid, level, coOwners, home, newVisitsOpen);
    }
}
