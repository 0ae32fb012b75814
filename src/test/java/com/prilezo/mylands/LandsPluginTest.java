/*
 * Starts the plugin in the test harness and drives it through console lines. One test checks that
 * creating a land charges its cost. The other checks the files written on startup, then places
 * zone marker blocks and confirms that stopping the server puts the ground back.
 */
package com.prilezo.mylands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class LandsPluginTest extends ServerHarness {

    @Test
    void enablesAndCreatesALandFromTheCommand() throws Exception {
        start();
        StandInPlayer alice = player("Alice");
        // Gives Alice 20000 so that, after a 10000 charge, the balance check below can tell a
        // charge from no charge.
        run("money Alice 20000");

        says("Alice /lands create Farm", "Your land Farm has been created!");
        assertEquals(10000.0, server.getEconomy().getBalance(alice));
    }

    @Test
    void writesItsFilesAnswersBothNamesAndRestoresZoneBlocksOnStop() throws Exception {
        start();
        owner("Alice");
        // lands.db exists only once the SQLite connection has been opened.
        for (String file : List.of("config.yml", "guis.yml", "languages/messages_en.yml", "languages/messages_fr.yml", "lands.db")) {
            assertTrue(Files.exists(folder.resolve("plugins/MyLands/" + file)), file);
        }
        assertTrue(file("plugins/bStats/config.yml").contains("serverUuid"), "bStats read and completed its settings");
        says("Alice /mylands level", "Level 1");

        run("Alice /lands zone blocks");
        // A corner block of the zone around Alice's land at spawn, which the zone command turns
        // into red wool.
        Block corner = server.getWorld().getBlockAt(-32, 0, -32);
        assertEquals(Material.RED_WOOL, corner.getType());
        server.stop();
        // Cleared so the @AfterEach hook does not stop the server a second time.
        server = null;
        // Checked after stop, so the marker blocks must be restored during plugin shutdown.
        assertEquals(Material.GRASS_BLOCK, corner.getType());
    }
}
