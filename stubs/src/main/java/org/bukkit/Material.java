// Stand-in for the Paper 1.21 API: only the members that MyLands, bStats and the stand-in server call.
package org.bukkit;

public enum Material {
    AIR, STONE, GRASS_BLOCK, RED_WOOL, OAK_DOOR, CHEST, TNT, REDSTONE,
    COMPARATOR, WHEAT, WHEAT_SEEDS, PLAYER_HEAD, SKELETON_SKULL, BARRIER, NAME_TAG, ENDER_PEARL, RED_BED,
    EXPERIENCE_BOTTLE, DIAMOND_SWORD, NETHER_STAR, COMMAND_BLOCK, EMERALD, ARROW, PAPER, COMPASS, BOOK,
    WRITABLE_BOOK, GOLD_INGOT, LIME_DYE, GRAY_DYE, MAP, SPYGLASS;

    public boolean isAir() {
        return this == AIR;
    }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
