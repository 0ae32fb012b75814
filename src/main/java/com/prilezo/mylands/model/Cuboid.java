/*
 * Holds an immutable box in one world. from orders each axis so every min is at most its max.
 * contains and overlaps compare worlds by name and treat bounds as inclusive. The size methods
 * work on raw coordinate differences.
 */
package com.prilezo.mylands.model;

import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

/**
 * An axis-aligned box in one world; bounds are inclusive on every axis.
 */
public record Cuboid(
        @NotNull World world,
        double minX,
        double minY,
        double minZ,
        double maxX,
        double maxY,
        double maxZ) {

    /**
     * Builds the box spanned by two corners, in the first corner's world.
     */
    public static Cuboid from(@NotNull Location corner1, @NotNull Location corner2) {
        // Corner order does not matter: x values 10 and -5 give minX -5 and maxX 10; the world is
        // taken from corner1 only.
        return new Cuboid(
                corner1.getWorld(),
                Math.min(corner1.getX(), corner2.getX()),
                Math.min(corner1.getY(), corner2.getY()),
                Math.min(corner1.getZ(), corner2.getZ()),
                Math.max(corner1.getX(), corner2.getX()),
                Math.max(corner1.getY(), corner2.getY()),
                Math.max(corner1.getZ(), corner2.getZ()));
    }

    public boolean contains(@NotNull Location location) {
        // A point exactly on a max face, such as x equal to maxX, counts as inside.
        return sameWorld(location.getWorld())
                && location.getX() >= minX && location.getX() <= maxX
                && location.getY() >= minY && location.getY() <= maxY
                && location.getZ() >= minZ && location.getZ() <= maxZ;
    }

    public boolean overlaps(@NotNull Cuboid other) {
        // Boxes that only touch count as overlapping: maxX 10 against another box's minX 10
        // passes.
        return sameWorld(other.world)
                && minX <= other.maxX && maxX >= other.minX
                && minY <= other.maxY && maxY >= other.minY
                && minZ <= other.maxZ && maxZ >= other.minZ;
    }

    private boolean sameWorld(World other) {
        // Worlds are matched by name, not by object; a location with no world is never inside or
        // overlapping.
        return other != null && world.getName().equals(other.getName());
    }

    /**
     * A new Location each call, so callers may change it.
     */
    public @NotNull Location getCenter() {
        return new Location(world, (minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }

    public int getSizeX() {
        // Truncated difference, not an inclusive block count: minX -32 and maxX 32 give 64, and 0
        // to 63.9 gives 63.
        return (int) (maxX - minX);
    }

    public int getSizeZ() {
        return (int) (maxZ - minZ);
    }

    public double getVolume() {
        // A box with zero thickness on any axis has volume 0.
        return (maxX - minX) * (maxY - minY) * (maxZ - minZ);
    }
}
