/*
 * Checks the level command's report and the upgrade command against money and, when enabled, job
 * levels, with the level cap lowered so a few upgrades reach it. The job case runs once per
 * provider name, each time with a player named after that provider.
 */
package com.prilezo.mylands.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prilezo.mylands.ServerHarness;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class LevelUpgradeTest extends ServerHarness {

    @Test
    void levelShowsTheNextCostAndUpgradeGrowsTheLand() throws Exception {
        start(config -> config.replace("max_level: 10", "max_level: 3"));
        owner("Alice");
        says("Alice /lands level", "Level 1 (size +0) | Next level: 5000 | Jobs: None");
        says("Alice /lands upgrade", "You do not have enough money for this upgrade.");

        run("money Alice 100000");
        says("Alice /lands upgrade", "Land upgraded to level 2! Size 64 → 69 (+5)");
        // 95000 is the 100000 granted minus the 5000 level-2 cost shown at level 1.
        assertEquals(95000.0, server.getEconomy().getBalance(player("Alice")));
        says("Alice /lands level", "Level 2 (size +5) | Next level: 10000");
        says("Alice /lands upgrade", "Land upgraded to level 3!");
        says("Alice /lands upgrade", "Your land is already at the maximum level.");
    }

    @ParameterizedTest
    @ValueSource(strings = {"JobsReborn", "ExcellentJobs"})
    void upgradeNeedsTheConfiguredJobLevels(String provider) throws Exception {
        start(config -> config.replace("enabled: false\n  # auto", "enabled: true\n  # auto")
                .replace("provider: auto", "provider: " + provider));
        String name = provider;
        run("join " + name, "money " + name + " 100000", name + " /lands create Farm");
        says(name + " /lands upgrade", "Land upgraded to level 2!");
        // At level 2 the report lists what the next level needs, a Farmer level of 5, which this
        // player does not yet have.
        says(name + " /lands level", "Jobs: Farmer lvl 5");

        says(name + " /lands upgrade", "Your Farmer level (0) is too low for land level 3.");
        run("job " + name + " Farmer 5");
        says(name + " /lands upgrade", "Land upgraded to level 3!");
    }
}
