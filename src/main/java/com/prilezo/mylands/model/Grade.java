/*
 * Named, colored rank tied to one land owner, carrying a permission set and a priority that
 * decides which grades may manage others.
 */
package com.prilezo.mylands.model;

import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public record Grade(
        @NotNull String id,
        @NotNull UUID landOwnerId,
        @NotNull String name,
        @NotNull String color, // Color code prefixed to the name
        @NotNull String icon,
        int priority, // Higher = more authority
        @NotNull Set<LandPermission> permissions,
        boolean isDefault
) {
    public boolean hasPermission(@NotNull LandPermission permission) {
        return permissions.contains(permission);
    }

    public @NotNull String getColoredName() {
        // The color code is placed directly before the name with no separator.
        return color + name;
    }

    public boolean canManage(@NotNull Grade other) {
        // Strictly greater priority is required, so equal grades cannot manage each other;
        // priorities 10 and 10 give false.
        return this.priority > other.priority;
    }
}
