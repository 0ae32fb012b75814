/*
 * Checks that Messages fills every {placeholder} it has a value for, turns & colour codes into §
 * codes, and answers an unknown key with the key itself.
 */
package com.prilezo.mylands.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class MessagesTest {

    @Test
    void fillsPlaceholdersAndColoursAndNamesMissingKeys() {
        Messages messages = new Messages();
        messages.setMessage("farm_created", "&aLand {name} &7by {name}");
        messages.setMessage("jobs_level_too_low", "{job}: {current}/{level}");
        messages.setMessage("no_farm", "&cNo land");
        messages.setMessage("k", "{left} {right}");

        assertEquals("§aLand Farm §7by Farm", messages.farmCreated("Farm"));
        assertEquals("Miner: 2/5", messages.jobsLevelTooLow(2, "Miner", 5));
        assertEquals("§cNo land", messages.noFarm());
        // A placeholder with no value is left as written.
        assertEquals("{left} x", messages.get("k", Map.of("right", "x")));
        assertEquals("unknown_key", messages.get("unknown_key"));
        // Only the four keys set above are counted.
        assertEquals(4, messages.size());
    }
}
