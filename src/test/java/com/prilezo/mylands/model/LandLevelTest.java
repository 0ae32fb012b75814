/*
 * Checks how LandLevel tests a player's jobs through a callback that gets each job name and needed
 * level, how it prints its requirements, and what JobRequirement accepts.
 */
package com.prilezo.mylands.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LandLevelTest {

    @Test
    void requirementsPassOnlyWhenEveryJobIsHighEnough() {
        LandLevel level = new LandLevel(5, 20000, 20, List.of(new JobRequirement("Farmer", 10), new JobRequirement("Miner", 5)));
        List<String> asked = new ArrayList<>();
        assertFalse(level.meetsJobRequirements((job, needed) -> {
            asked.add(job);
            return false;
        }));
        // The checker is called only for Farmer, so the first unmet requirement ends the check.
        assertEquals(List.of("Farmer"), asked, "stops at the first unmet requirement");
        assertTrue(level.meetsJobRequirements((job, needed) -> true));
        // A level with no requirements passes even when the checker refuses everything.
        assertTrue(new LandLevel(2, 5000, 5, List.of()).meetsJobRequirements((job, needed) -> false));

        assertEquals("Farmer lvl 10, Miner lvl 5", level.getRequirementsString());
        assertEquals("None", new LandLevel(2, 5000, 5, List.of()).getRequirementsString());
    }

    @Test
    void jobRequirementRejectsBlankNamesAndNegativeLevels() {
        assertThrows(IllegalArgumentException.class, () -> new JobRequirement(" ", 1));
        assertThrows(IllegalArgumentException.class, () -> new JobRequirement("Miner", -1));
        // Level 0 is allowed; only negatives are refused.
        assertEquals("Miner (Level 0)", new JobRequirement("Miner", 0).toString());
    }
}
