/*
 * Immutable land record that replaces Land's co-owner set with a map from player ID to LandMember,
 * so each member carries a grade ID and a join time. fromLegacy and toLegacy convert between the
 * two shapes. Membership survives the round trip, but grades and join times are dropped on the way
 * back and reset on the way forward. Ownership is always checked against ownerId, not the members
 * map. Each member mutator copies the map before changing it and returns a new LandV2.
 */
package com.prilezo.mylands.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record LandV2(
        @NotNull UUID ownerId,
        @NotNull String name,
        @NotNull Cuboid cuboid,
        int level,
        @NotNull Map<UUID, LandMember> members,
        @Nullable Location home,
        boolean visitsOpen) {
    /**
     * Convert from old Land record to LandV2
     */
    public static LandV2 fromLegacy(@NotNull Land oldLand) {
        // Every legacy co-owner becomes a member with grade ID "member" and the current time as
        // join time, since Land keeps neither. The source is a set, so toMap never meets a
        // duplicate key.
        Map<UUID, LandMember> members = oldLand.coOwners()
                .stream()
                .collect(Collectors.toMap(
                        uuid -> uuid,
                        uuid -> new LandMember(uuid, oldLand.ownerId(), "member", System.currentTimeMillis())));

        return new LandV2(
                oldLand.ownerId(),
                oldLand.name(),
                oldLand.cuboid(),
                oldLand.level(),
                members,
                oldLand.home(),
                oldLand.visitsOpen());
    }

    /**
     * Convert to old Land record
     */
    public Land toLegacy() {
        // Only the keys survive, so grade IDs and join times are lost. The keys are copied so the
        // returned Land does not share this map's key view.
        Set<UUID> coOwners = new HashSet<>(members.keySet());
        return new Land(ownerId, name, cuboid, level, coOwners, home, visitsOpen);
    }

    public boolean isOwner(@NotNull UUID playerId) {
        return ownerId.equals(playerId);
    }

    public boolean isMember(@NotNull UUID playerId) {
        return members.containsKey(playerId);
    }

    public boolean hasAccess(@NotNull UUID playerId) {
        return isOwner(playerId) || isMember(playerId);
    }

    @Deprecated
    public boolean hasPermission(@NotNull UUID playerId, @NotNull LandPermission permission) {
        // Only the owner check remains here; members always get false
        if (isOwner(playerId))
            return true;
        return false;
    }

    public Optional<LandMember> getMember(@NotNull UUID playerId) {
        return Optional.ofNullable(members.get(playerId));
    }

    public @Nullable String getGradeId(@NotNull UUID playerId) {
        // The owner gets the fixed ID "owner". A member gets their stored grade ID, which may
        // itself be null. Anyone else gets null.
        if (isOwner(playerId))
            return "owner";
        LandMember member = members.get(playerId);
        return member != null ? member.gradeId() : null;
    }

    public boolean contains(@NotNull Location location) {
        return cuboid.contains(location);
    }

    // Immutable modifiers
    public LandV2 withLevel(int newLevel) {
        // The members map is passed through without copying, so the old and new lands share it.
        return new LandV2(ownerId, name, cuboid, newLevel, members, home, visitsOpen);
    }

    public LandV2 withMembers(@NotNull Map<UUID, LandMember> newMembers) {
        // Unlike the other with methods, this copies the given map, so later changes by the caller
        // do not reach the land.
        return new LandV2(ownerId, name, cuboid, level, new HashMap<>(newMembers), home, visitsOpen);
    }

    public LandV2 addMember(@NotNull UUID playerId, @NotNull String gradeId) {
        Map<UUID, LandMember> newMembers = new HashMap<>(members);
        // Adding a player who is already a member replaces their entry and resets their join time
        // to now.
        newMembers.put(playerId, new LandMember(playerId, ownerId, gradeId, System.currentTimeMillis()));
        return new LandV2(ownerId, name, cuboid, level, newMembers, home, visitsOpen);
    }

    public LandV2 removeMember(@NotNull UUID playerId) {
        Map<UUID, LandMember> newMembers = new HashMap<>(members);
        newMembers.remove(playerId);
        return new LandV2(ownerId, name, cuboid, level, newMembers, home, visitsOpen);
    }

    public LandV2 updateMemberGrade(@NotNull UUID playerId, @NotNull String newGradeId) {
        Map<UUID, LandMember> newMembers = new HashMap<>(members);
        LandMember currentMember = newMembers.get(playerId);
        // The original join time is kept. For a non-member the map is left unchanged, yet a new
        // LandV2 is still returned.
        if (currentMember != null) {
            newMembers.put(playerId,
                    new LandMember(playerId, ownerId, newGradeId, currentMember.joinedAt()));
        }
        return new LandV2(ownerId, name, cuboid, level, newMembers, home, visitsOpen);
    }

    // Deprecated: has no effect and returns this land unchanged
    @Deprecated
    public LandV2 updateMemberPermissions(@NotNull UUID playerId, @NotNull Set<LandPermission> permissions) {
        return this;
    }

    public LandV2 withHome(@Nullable Location newHome) {
        return new LandV2(ownerId, name, cuboid, level, members, newHome, visitsOpen);
    }

    public LandV2 withCuboid(@NotNull Cuboid newCuboid) {
        return new LandV2(ownerId, name, newCuboid, level, members, home, visitsOpen);
    }

    public LandV2 withVisitsOpen(boolean newVisitsOpen) {
        return new LandV2(ownerId, name, cuboid, level, members, home, newVisitsOpen);
    }

    public Set<UUID> getMemberIds() {
        // Returns a copy, so callers may modify it without affecting the land.
        return new HashSet<>(members.keySet());
    }

    public int getMemberCount() {
        return members.size();
    }
}
