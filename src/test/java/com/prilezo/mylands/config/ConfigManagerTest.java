/*
 * Loads a ConfigManager from a running plugin whose config was edited to hold bad names and
 * malformed entries. It checks the sizes, refunds, levels and job requirements the manager
 * derives, including the fallbacks. Editing the live plugin config in memory and calling
 * loadConfigs shows that the job requirements follow the jobs switch.
 */
package com.prilezo.mylands.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilezo.mylands.ServerHarness;
import com.prilezo.mylands.model.JobRequirement;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

class ConfigManagerTest extends ServerHarness {

    @Test
    void readsSizesRefundsLevelsAndFallsBackOnBadNames() throws Exception {
        // SPARKLES and NOT_A_BLOCK are names the checks below expect to be replaced by ENCHANT and
        // RED_WOOL; lvlx has no level number, and the added lvl6 requirement has a non-numeric
        // level.
        start(config -> config.replace("zone_display_particle: ENCHANT", "zone_display_particle: SPARKLES")
                .replace("zone_display_block: RED_WOOL", "zone_display_block: NOT_A_BLOCK")
                .replace("enabled: false\n  # auto", "enabled: true\n  # auto")
                .replace("  lvl10: 100000", "  lvl10: 100000\n  lvlx: 5")
                .replace("  level_requirements:\n", "  level_requirements:\n    lvl6:\n      - job: Miner\n        level: high\n"));
        Plugin plugin = server.getPluginManager().getPlugin("MyLands");
        ConfigManager config = new ConfigManager(plugin);

        assertEquals(64, config.calculateLandSize(1));
        assertEquals(79, config.calculateLandSize(4));
        assertEquals(110, config.calculateLandSize(20), "capped at land.max_size");
        assertEquals(5000, config.calculateDeletionRefund(1));
        assertEquals(12500, config.calculateDeletionRefund(3));

        assertEquals(Particle.ENCHANT, config.getZoneDisplayParticle());
        assertEquals(Material.RED_WOOL, config.getZoneDisplayBlock());
        assertEquals(Optional.empty(), config.getLandLevel(11));
        assertEquals(10, config.getLandLevel(3).orElseThrow().sizeIncrease());
        assertEquals(List.of(new JobRequirement("Farmer", 10), new JobRequirement("Miner", 5)),
                config.getLandLevel(5).orElseThrow().jobRequirements());
        // The job names are returned as a set, so they carry no order and no duplicates.
        assertEquals(Set.of("Farmer", "Miner"), config.getAllConfiguredJobNames());
        assertTrue(config.getLandLevel(6).orElseThrow().jobRequirements().isEmpty(), "a requirement without a level number is skipped");

        plugin.getConfig().set("jobs.enabled", false);
        // loadConfigs re-reads the plugin's in-memory config, so the switch set just above takes
        // effect without touching the file.
        config.loadConfigs();
        assertTrue(config.getLandLevel(5).orElseThrow().jobRequirements().isEmpty(), "no requirements with jobs off");
    }
}
