/*
 * Builds the two services directly, without a started server, and checks their fallback answers
 * and how JobsService chooses a provider from a preference string. Asynchronous answers come back
 * as futures, which are joined.
 */
package com.prilezo.mylands.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Optional;

import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** What EconomyService and JobsService answer with no economy or jobs plug-in to ask. */
class FallbackServicesTest {

    @TempDir
    Path folder;

    @Test
    void economyWithoutAProviderLetsEverythingThroughForFree() throws Exception {
        // A server that never started has no economy registered.
        StandInServer server = new StandInServer(folder.toFile(), null);
        Plugin plugin = server.loadPlugin(getClass().getClassLoader());
        StandInPlayer alice = new StandInPlayer(server, "Alice", java.util.UUID.randomUUID(), null);

        // Both values of the constructor flag give the same fallback behaviour.
        for (EconomyService economy : new EconomyService[] {new EconomyService(plugin, true), new EconomyService(plugin, false)}) {
            assertFalse(economy.isEnabled());
            // Checks and payments succeed for any amount, here 1e9, and the balance stays 0.
            assertTrue(economy.has(alice, 1e9).join());
            assertTrue(economy.withdraw(alice, 1e9).join());
            assertTrue(economy.deposit(alice, 5).join());
            assertEquals(0.0, economy.getBalance(alice).join());
            // The expected text uses String.format with the same default locale, so the decimal
            // separator matches on any machine.
            assertEquals(String.format("%.2f", 1234.5), economy.format(1234.5));
            assertEquals("coins", economy.getCurrencyName());
        }
    }

    @Test
    void jobsWithoutAProviderPassEveryRequirement() {
        // A null player is accepted where the calls below take one.
        JobsService jobs = new JobsService(false);
        assertFalse(jobs.isEnabled());
        assertEquals("None", jobs.getProviderName());
        assertEquals(0, jobs.getJobLevel(null, "Miner").join());
        // With jobs off, a requirement of level 50 passes even though the level reads 0.
        assertTrue(jobs.meetsJobRequirement(null, "Miner", 50).join());
        assertEquals(Optional.empty(), jobs.getPlayerJobsString(null).join());
        assertFalse(jobs.jobExists("Miner"));
    }

    @Test
    void jobsProviderFollowsThePreferenceAndFallsBackToTheFirstFound() {
        assertEquals("JobsReborn", new JobsService(true, "auto").getProviderName());
        assertEquals("ExcellentJobs", new JobsService(true, "excellentjobs").getProviderName());
        // The preference is matched without regard to case, and an unknown one ends on the same
        // provider as auto.
        assertEquals("JobsReborn", new JobsService(true, "SomethingElse").getProviderName());
    }
}
