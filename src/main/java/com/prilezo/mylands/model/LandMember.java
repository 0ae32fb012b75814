/*
 * Membership of one player in one owner's land, holding an optional grade ID and a join time.
 */
package com.prilezo.mylands.model;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record LandMember(
    @NotNull UUID playerId,
    @NotNull UUID landOwnerId,
    @Nullable String gradeId,
    long joinedAt
) {
    public boolean hasPermission(@NotNull LandPermission permission, @Nullable Grade grade) {
        // The grade is supplied by the caller, not looked up, and a null grade denies every
        // permission.
        if (grade == null) return false;
        return grade.hasPermission(permission);
    }
}
