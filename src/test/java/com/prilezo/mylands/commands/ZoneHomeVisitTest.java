/*
 * Exercises three land commands on a running server: zone display as particles or as temporary
 * border blocks, setting and using a land home, and visiting another owner's land. Home placement
 * is checked against the player's position, and visits against the owner's open or closed state.
 */
package com.prilezo.mylands.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilezo.mylands.ServerHarness;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class ZoneHomeVisitTest extends ServerHarness {

    @Test
    void zoneShowsParticlesOrBorderBlocksThatRestoreThemselves() throws Exception {
        // A display duration of 1 lets the 2500 ms sleep below outlast the border blocks.
        start(config -> config.replace("zone_display_duration: 5", "zone_display_duration: 1"));
        StandInPlayer alice = owner("Alice");
        run("Alice /lands zone particles");
        assertTrue(alice.getParticleCount() > 0);
        // An unknown display mode is rejected with the usage line listing the two modes.
        says("Alice /lands zone flowers", "Usage: /lands zone [particles|blocks]");

        run("Alice /lands zone blocks");
        Block corner = server.getWorld().getBlockAt(32, 319, 32);
        assertEquals(Material.RED_WOOL, corner.getType());
        run("sleep 2500");
        // The border block goes back to air by itself once the display time runs out.
        assertEquals(Material.AIR, corner.getType());
    }

    @Test
    void homeIsSetInsideTheLandOnly() throws Exception {
        start();
        StandInPlayer alice = owner("Alice");
        run("Alice tp 100 65 100");
        says("Alice /lands sethome", "You must stand inside your land.");
        run("Alice tp 5 65 5");
        says("Alice /lands sethome", "Home set.");
        run("Alice tp 200 65 200");
        says("Alice /lands home", "Teleported to your land.");
        // The home keeps the exact coordinates where sethome ran.
        assertEquals(new Location(server.getWorld(), 5, 65, 5), alice.getLocation());

        run("join Bob");
        says("Bob /lands home", "You have no land home.");
        says("Bob /lands sethome", "You do not have a land.");
    }

    @Test
    void visitsTeleportToTheHomeWhileOpen() throws Exception {
        start();
        owner("Alice");
        StandInPlayer bob = player("Bob");
        run("Bob tp 300 65 300");
        says("Bob /lands visit Alice", "Teleported to the land of Alice.");
        // A visitor arrives at the block-centred point 0.5, 65, 0.5, not at a whole-number spot.
        assertEquals(new Location(server.getWorld(), 0.5, 65, 0.5), bob.getLocation());

        says("Alice /lands visit close", "Visits are now closed.");
        says("Bob /lands visit Alice", "The land of Alice cannot be visited.");
        says("Alice /lands visit open", "Visits are now open.");
        says("Bob /lands visit Nobody", "Player not found.");
        says("Bob /lands visit", "Usage: /lands visit");
    }
}
