/*
 * Checks Cuboid's geometry on a fixed box built from two corners given in reverse order: sorting,
 * inclusive containment, sizes, overlap, and a center that callers cannot change.
 */
package com.prilezo.mylands.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import standin.StandInWorld;

class CuboidTest {

    private final StandInWorld world = new StandInWorld("world");
    private final Cuboid box = Cuboid.from(new Location(world, 10, 70, -5), new Location(world, -10, 0, 5));

    @Test
    void fromSortsCornersAndContainsIsInclusive() {
        // from puts the smaller coordinate of each axis first, whichever corner holds it.
        assertEquals(new Cuboid(world, -10, 0, -5, 10, 70, 5), box);
        assertTrue(box.contains(new Location(world, 10, 70, 5)));
        assertTrue(box.contains(new Location(world, -10, 0, -5)));
        assertFalse(box.contains(new Location(world, 10.01, 10, 0)));
        assertFalse(box.contains(new Location(new StandInWorld("nether"), 0, 10, 0)));
        assertEquals(20, box.getSizeX());
        assertEquals(10, box.getSizeZ());
        // Sizes are max minus min, with no +1 for the end blocks: 20, 10, and a volume of 20 × 70
        // × 10 = 14000.
        assertEquals(20 * 70 * 10, box.getVolume());
    }

    @Test
    void overlapsCountsTouchingEdgesInTheSameWorldOnly() {
        // Sharing only the corner line at x = 10, z = 5 still counts as overlapping.
        assertTrue(box.overlaps(new Cuboid(world, 10, 0, 5, 20, 10, 15)));
        assertFalse(box.overlaps(new Cuboid(world, 10.5, 0, 0, 20, 10, 2)));
        assertFalse(box.overlaps(new Cuboid(world, 0, 71, 0, 1, 80, 1)));
        assertFalse(box.overlaps(new Cuboid(new StandInWorld("nether"), -10, 0, -5, 10, 70, 5)));
    }

    @Test
    void centerIsANewLocationEachCall() {
        Location center = box.getCenter();
        assertEquals(new Location(world, 0, 35, 0), center);
        // Moving the returned center leaves the box's next center unchanged.
        center.add(5, 5, 5);
        assertNotSame(center, box.getCenter());
        assertEquals(new Location(world, 0, 35, 0), box.getCenter());
    }
}
