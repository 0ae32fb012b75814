/*
 * Checks block protection inside a land: outsiders are cancelled on break, place and use, while
 * the owner and co-owners go through. It also checks that each of 1200 lands written straight into
 * the SQLite file is still protected after a start. The block type in brackets shows what the
 * block is after the event.
 */
package com.prilezo.mylands.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prilezo.mylands.ServerHarness;

import fr.prilezo.mycore.api.lands.LandProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.UUID;
import java.util.stream.IntStream;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

class ProtectionTest extends ServerHarness {

    @Test
    void onlyOwnerAndCoOwnersChangeBlocksInALand() throws Exception {
        start();
        owner("Alice");
        run("join Bob", "join Carol", "Alice /lands invite Carol", "Carol /lands join");

        says("Bob break 3 64 3", "This land is protected.");
        says("Bob break 3 64 3", "cancelled (GRASS_BLOCK)");
        says("Bob place 3 65 3 STONE", "cancelled (AIR)");
        says("Bob use 3 64 3", "cancelled");
        says("Alice break 3 64 3", "allowed (AIR)");
        says("Carol place 3 65 3 STONE", "allowed (STONE)");
        says("Carol use 3 65 3", "allowed");
        says("Bob break 100 64 100", "allowed (AIR)");
    }

    @Test
    void everyStoredLandStaysProtected() throws Exception {
        start();
        // The server is stopped so the rows are written while the plugin is not using the database
        // file.
        server.stop();
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("plugins/MyLands/lands.db"));
             PreparedStatement insert = conn.prepareStatement("INSERT INTO lands (owner_uuid, land_name, world_name,"
                     + " min_x, min_y, min_z, max_x, max_y, max_z) VALUES (?, ?, 'world', ?, -64, 0, ?, 320, 50)")) {
            for (int i = 0; i < 1200; i++) {
                insert.setString(1, UUID.randomUUID().toString());
                insert.setString(2, "Land" + i);
                insert.setInt(3, i * 100);
                insert.setInt(4, i * 100 + 50);
                insert.addBatch();
            }
            insert.executeBatch();
        }
        start();
        run("sleep 500");

        LandProvider lands = server.getServicesManager().load(LandProvider.class);
        // Each land is probed at its middle, x = i*100+25 and z = 25.
        assertEquals(1200, IntStream.range(0, 1200)
                .filter(i -> lands.isInLand(new Location(server.getWorld("world"), i * 100 + 25, 64, 25))).count());
    }
}
