/*
 * Checks the activity log two ways: as the logs screen after a scripted run of land events, and
 * directly on ActivityLogService for its cap and zero-based pages.
 */
package com.prilezo.mylands.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilezo.mylands.ServerHarness;

import java.util.List;

import org.junit.jupiter.api.Test;

class ActivityLogTest extends ServerHarness {

    @Test
    void logsScreenShowsWhatHappenedOnTheLand() throws Exception {
        start();
        owner("Alice");
        // The run yields five entries in order: creation, upgrade, member added, visit, and the
        // removal when the co-owner quits.
        run("money Alice 10000", "Alice /lands upgrade", "join Bob", "Alice /lands invite Bob", "Bob /lands join",
                "join Carol", "Carol /lands visit Alice", "Bob /lands quit", "Alice /lands remove Bob");
        run("Alice /lands menu", "Alice click 14");
        String screen = run("Alice screen");

        // Only single-digit slots are matched, which is enough for five entries.
        List<String> entries = screen.lines().filter(l -> l.matches("slot [0-9]: .*")).toList();
        assertEquals(5, entries.size(), screen);
        assertTrue(entries.get(0).contains("LAND CREATED") && entries.get(0).contains("Created land: Farm"));
        assertTrue(entries.get(1).contains("LAND UPGRADED") && entries.get(1).contains("from level 1 to 2"));
        assertTrue(entries.get(2).contains("MEMBER ADDED") && entries.get(2).contains("Added co-owner: Bob"));
        assertTrue(entries.get(3).contains("VISIT"));
        assertTrue(entries.get(4).contains("MEMBER REMOVED") && entries.get(4).contains("Removed co-owner: Bob"));
        // Entries carry a two-digit day and month, a four-digit year and a time.
        assertTrue(entries.get(4).matches(".*\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d.*"), entries.get(4));
        // The failed removal after Bob quit is not logged, and no made-up entry is shown.
        assertFalse(screen.contains("HOME SET"));
    }

    @Test
    void pagesAreZeroBasedAndEndAtTheLastLog() {
        ActivityLogService service = new ActivityLogService();
        java.util.UUID land = java.util.UUID.randomUUID();
        for (int i = 0; i < 1005; i++) {
            service.logVisit(land, land, "Visitor");
        }
        // 1005 logs are added, but only 1000 are kept.
        assertEquals(1000, service.getLogCount(land));
        assertEquals(45, service.getLogs(land, 0, 45).size());
        // Page 22 at 45 per page starts at entry 990, leaving 1000 − 990 = 10; page 23 would start
        // at 1035, past the end.
        assertEquals(1000 - 22 * 45, service.getLogs(land, 22, 45).size());
        assertTrue(service.getLogs(land, 23, 45).isEmpty());
    }
}
