/*
 * Fixed set of permissions a land can grant, grouped into building, member management and land
 * management. Each constant carries a display name, a description that opens with a section-sign
 * color code, and the name of a material used as its icon. getColoredName reuses the start of the
 * description to color the display name.
 */
package com.prilezo.mylands.model;

import org.jetbrains.annotations.NotNull;

public enum LandPermission {
    // Building & Interaction
    BUILD("Build", "§aPlace and break blocks", "GRASS_BLOCK"),
    INTERACT("Interact", "§bUse doors, buttons, levers", "OAK_DOOR"),
    ANIMALS("Animals", "§eKill and breed animals", "WHEAT"),
    CROPS("Crops", "§2Harvest and plant crops", "WHEAT_SEEDS"),
    CONTAINERS("Containers", "§6Access chests and storage", "CHEST"),
    REDSTONE("Redstone", "§cUse redstone mechanisms", "REDSTONE"),

    // Management
    INVITE("Invite", "§dInvite players to the land", "PLAYER_HEAD"),
    KICK("Kick", "§cKick members from the land", "BARRIER"),
    MANAGE_GRADES("Manage Grades", "§5Create and edit grades", "NAME_TAG"),

    // Land Management
    TELEPORT("Teleport", "§bTeleport to the land", "ENDER_PEARL"),
    SET_HOME("Set Home", "§aSet the land home point", "RED_BED"),
    SETTINGS("Settings", "§6Modify land settings", "COMPARATOR"),
    UPGRADE("Upgrade", "§eUpgrade the land level", "EXPERIENCE_BOTTLE"),
    DELETE("Delete", "§4Delete the land", "TNT");

    private final String displayName;
    private final String description;
    /**
     * Held as a material name string, not as a Material value.
     */
    private final String iconMaterial;

    LandPermission(@NotNull String displayName, @NotNull String description, @NotNull String iconMaterial) {
        this.displayName = displayName;
        this.description = description;
        this.iconMaterial = iconMaterial;
    }

    public @NotNull String getDisplayName() {
        return displayName;
    }

    public @NotNull String getDescription() {
        return description;
    }

    public @NotNull String getIconMaterial() {
        return iconMaterial;
    }

    public @NotNull String getColoredName() {
        // Takes the first space-separated word of the description, color code included, then
        // switches to white before the display name. BUILD gives "§aPlace §fBuild", so the first
        // word of the description is shown as well as the color.
        return description.split(" ")[0] + " §f" + displayName;
    }
}
