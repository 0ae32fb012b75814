/*
 * Preset roles, each bundling a display name, a description and a default permission set drawn
 * from LandPermission. OWNER holds every permission and ADMIN all of them but DELETE. MEMBER
 * covers building, interaction, animals, crops, containers and teleport, while GUEST has only
 * interact and teleport. CUSTOM starts with none.
 */
package com.prilezo.mylands.model;

import java.util.EnumSet;
import java.util.Set;

public enum MemberRole {
    /**
     * allOf includes any constant later added to LandPermission, whereas the other roles list
     * theirs explicitly.
     */
    OWNER("Owner", "Full access to everything", EnumSet.allOf(LandPermission.class)),
    ADMIN("Admin", "Manage land and members", EnumSet.of(
            LandPermission.BUILD,
            LandPermission.INTERACT,
            LandPermission.ANIMALS,
            LandPermission.CROPS,
            LandPermission.CONTAINERS,
            LandPermission.REDSTONE,
            LandPermission.INVITE,
            LandPermission.KICK,
            LandPermission.MANAGE_GRADES,
            LandPermission.TELEPORT,
            LandPermission.SET_HOME,
            LandPermission.SETTINGS,
            LandPermission.UPGRADE)),
    MEMBER("Member", "Build and interact", EnumSet.of(
            LandPermission.BUILD,
            LandPermission.INTERACT,
            LandPermission.ANIMALS,
            LandPermission.CROPS,
            LandPermission.CONTAINERS,
            LandPermission.TELEPORT)),
    GUEST("Guest", "Basic access only", EnumSet.of(
            LandPermission.INTERACT,
            LandPermission.TELEPORT)),
    CUSTOM("Custom", "Custom permissions", EnumSet.noneOf(LandPermission.class));

    private final String displayName;
    private final String description;
    private final Set<LandPermission> defaultPermissions;

    MemberRole(String displayName, String description, Set<LandPermission> defaultPermissions) {
        this.displayName = displayName;
        this.description = description;
        this.defaultPermissions = defaultPermissions;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public Set<LandPermission> getDefaultPermissions() {
        // Returns a fresh copy so callers cannot alter the role's shared defaults. copyOf accepts
        // the empty CUSTOM set because the stored value is itself an EnumSet.
        return EnumSet.copyOf(defaultPermissions);
    }

    public boolean hasPermission(LandPermission permission) {
        // Reads the stored set directly, which avoids the copy made by getDefaultPermissions.
        return defaultPermissions.contains(permission);
    }
}
