/*
 * Keeps per-land grades and land memberships in memory, keyed first by the land owner's UUID;
 * grades are named permission sets with a priority and a default flag. Grades sit in a map from
 * grade id to Grade, and members in a map from player UUID to LandMember. A land normally gets its
 * grades from initializeDefaultGrades before members are added, because addMember needs a default
 * grade. Permission checks go from a player's membership record to a grade. The owner is always
 * allowed.
 */
package com.prilezo.mylands.service;

import com.prilezo.mylands.model.Grade;
import com.prilezo.mylands.model.LandMember;
import com.prilezo.mylands.model.LandPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GradeService {

    /**
     * The inner key is the grade id, which is unique only within one land.
     */
    private final Map<UUID, Map<String, Grade>> grades;
    /**
     * The inner key is the member's UUID, so one player can belong to several lands with a
     * different grade in each.
     */
    private final Map<UUID, Map<UUID, LandMember>> members;
    private final int maxGradesPerLand;

    public GradeService(int maxGradesPerLand) {
        this.grades = new ConcurrentHashMap<>();
        this.members = new ConcurrentHashMap<>();
        this.maxGradesPerLand = maxGradesPerLand;
    }

    public boolean createGrade(@NotNull Grade grade) {
        Map<String, Grade> landGrades = grades.computeIfAbsent(grade.landOwnerId(), k -> new ConcurrentHashMap<>());
        
        // The limit is checked before the duplicate-id test, and the land's inner map is created
        // even when the grade is rejected. With a limit of 3, the three grades from
        // initializeDefaultGrades fill the land, and any further createGrade returns false.
        if (landGrades.size() >= maxGradesPerLand) {
            return false;
        }

        if (landGrades.containsKey(grade.id())) {
            return false;
        }

        landGrades.put(grade.id(), grade);
        return true;
    }

    public boolean updateGrade(@NotNull Grade grade) {
        Map<String, Grade> landGrades = grades.get(grade.landOwnerId());
        // This only replaces an existing grade. An unknown land or id returns false rather than
        // creating one, so the per-land limit cannot be bypassed here.
        if (landGrades == null || !landGrades.containsKey(grade.id())) {
            return false;
        }

        landGrades.put(grade.id(), grade);
        return true;
    }

    public boolean deleteGrade(@NotNull UUID landOwnerId, @NotNull String gradeId) {
        Map<String, Grade> landGrades = grades.get(landOwnerId);
        if (landGrades == null) {
            return false;
        }

        Grade grade = landGrades.get(gradeId);
        // The default grade cannot be deleted, because addMember and members without a grade id
        // fall back to it.
        if (grade == null || grade.isDefault()) {
            return false;
        }

        // Members holding the deleted grade are moved to the land's default grade, keeping their
        // join time through assignGrade. If the land has no default grade, they keep the removed
        // id, and getMemberGrade then returns null for them.
        Map<UUID, LandMember> landMembers = members.get(landOwnerId);
        if (landMembers != null) {
            landMembers.values().stream()
                .filter(member -> gradeId.equals(member.gradeId()))
                .forEach(member -> {
                    Grade defaultGrade = getDefaultGrade(landOwnerId);
                    if (defaultGrade != null) {
                        assignGrade(landOwnerId, member.playerId(), defaultGrade.id());
                    }
                });
        }

        landGrades.remove(gradeId);
        return true;
    }

    @Nullable
    public Grade getGrade(@NotNull UUID landOwnerId, @NotNull String gradeId) {
        Map<String, Grade> landGrades = grades.get(landOwnerId);
        return landGrades != null ? landGrades.get(gradeId) : null;
    }

    @NotNull
    public List<Grade> getGrades(@NotNull UUID landOwnerId) {
        Map<String, Grade> landGrades = grades.get(landOwnerId);
        if (landGrades == null) {
            return Collections.emptyList();
        }

        List<Grade> gradeList = new ArrayList<>(landGrades.values());
        // Highest priority comes first; with the defaults this gives admin (8), moderator (5),
        // member (1). The list is a new copy, so callers can change it without touching stored
        // grades.
        gradeList.sort(Comparator.comparingInt(Grade::priority).reversed());
        return gradeList;
    }

    @Nullable
    public Grade getDefaultGrade(@NotNull UUID landOwnerId) {
        Map<String, Grade> landGrades = grades.get(landOwnerId);
        if (landGrades == null) {
            return null;
        }

        // If several grades are flagged default, the one returned depends on the map's iteration
        // order.
        return landGrades.values().stream()
                .filter(Grade::isDefault)
                .findFirst()
                .orElse(null);
    }

    public boolean assignGrade(@NotNull UUID landOwnerId, @NotNull UUID playerId, @NotNull String gradeId) {
        Grade grade = getGrade(landOwnerId, gradeId);
        if (grade == null) {
            return false;
        }

        Map<UUID, LandMember> landMembers = members.computeIfAbsent(landOwnerId, k -> new ConcurrentHashMap<>());
        LandMember existingMember = landMembers.get(playerId);
        
        // Re-assigning an existing member keeps their original joinedAt; only a first assignment
        // records the current time.
        LandMember newMember = new LandMember(
                playerId,
                landOwnerId,
                gradeId,
                existingMember != null ? existingMember.joinedAt() : System.currentTimeMillis()
        );

        landMembers.put(playerId, newMember);
        return true;
    }

    @Nullable
    public Grade getMemberGrade(@NotNull UUID landOwnerId, @NotNull UUID playerId) {
        Map<UUID, LandMember> landMembers = members.get(landOwnerId);
        if (landMembers == null) {
            return null;
        }

        LandMember member = landMembers.get(playerId);
        // A member with no grade id, or a player with no record on a land that has members, gets
        // the default grade. A land with no member map returns null instead.
        if (member == null || member.gradeId() == null) {
            return getDefaultGrade(landOwnerId);
        }

        return getGrade(landOwnerId, member.gradeId());
    }

    public boolean hasPermission(@NotNull UUID landOwnerId, @NotNull UUID playerId, @NotNull LandPermission permission) {
        // The land owner passes every permission check without a membership record or grade.
        if (landOwnerId.equals(playerId)) {
            return true;
        }

        // A player with no membership record holds no grade here, not the default one.
        Map<UUID, LandMember> landMembers = members.get(landOwnerId);
        if (landMembers == null || !landMembers.containsKey(playerId)) {
            return false;
        }

        // A member whose grade id no longer exists gets null here and so holds no permissions.
        Grade grade = getMemberGrade(landOwnerId, playerId);
        return grade != null && grade.hasPermission(permission);
    }

    @NotNull
    public List<LandMember> getMembers(@NotNull UUID landOwnerId) {
        Map<UUID, LandMember> landMembers = members.get(landOwnerId);
        return landMembers != null ? new ArrayList<>(landMembers.values()) : Collections.emptyList();
    }

    public boolean removeMember(@NotNull UUID landOwnerId, @NotNull UUID playerId) {
        Map<UUID, LandMember> landMembers = members.get(landOwnerId);
        if (landMembers == null) {
            return false;
        }

        return landMembers.remove(playerId) != null;
    }

    public boolean addMember(@NotNull UUID landOwnerId, @NotNull UUID playerId) {
        // Adding an existing member resets them to the default grade while keeping their join
        // time.
        Grade defaultGrade = getDefaultGrade(landOwnerId);
        if (defaultGrade == null) {
            return false;
        }

        return assignGrade(landOwnerId, playerId, defaultGrade.id());
    }

    /**
     * Only the member grade is flagged default. The createGrade results are ignored, so grades
     * whose ids already exist stay unchanged. With a limit of 2, only member and moderator are
     * added.
     */
    public void initializeDefaultGrades(@NotNull UUID landOwnerId) {
        Grade memberGrade = new Grade(
                "member",
                landOwnerId,
                "Member",
                "§7",
                "PLAYER_HEAD",
                1,
                Set.of(
                        LandPermission.BUILD,
                        LandPermission.INTERACT,
                        LandPermission.ANIMALS,
                        LandPermission.CROPS,
                        LandPermission.TELEPORT
                ),
                true
        );

        Grade modGrade = new Grade(
                "moderator",
                landOwnerId,
                "Moderator",
                "§b",
                "DIAMOND_SWORD",
                5,
                Set.of(
                        LandPermission.BUILD,
                        LandPermission.INTERACT,
                        LandPermission.ANIMALS,
                        LandPermission.CROPS,
                        LandPermission.CONTAINERS,
                        LandPermission.REDSTONE,
                        LandPermission.INVITE,
                        LandPermission.KICK,
                        LandPermission.TELEPORT
                ),
                false
        );

        // Set.of(LandPermission.values()) gives admin every permission constant the enum has when
        // this runs.
        Grade adminGrade = new Grade(
                "admin",
                landOwnerId,
                "Admin",
                "§c",
                "NETHER_STAR",
                8,
                Set.of(LandPermission.values()),
                false
        );

        createGrade(memberGrade);
        createGrade(modGrade);
        createGrade(adminGrade);
    }
}
