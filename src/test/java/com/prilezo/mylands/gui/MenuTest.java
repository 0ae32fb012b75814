/*
 * Drives the land menus by clicking inventory slots as the owner and reading the rendered screen
 * back as text. Several clicks close the inventory or switch screens, so the menu helper reopens
 * the main menu before each click sequence. Plain, right and shift clicks are told apart, and the
 * assertions pin each button to a fixed slot.
 */
package com.prilezo.mylands.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilezo.mylands.ServerHarness;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class MenuTest extends ServerHarness {

    /**
     * Opens the main menu fresh and clicks the given slots in order, each click acting on whatever
     * screen the previous one left open.
     */
    private void menu(String... clicks) {
        run("Alice /lands menu");
        for (String click : clicks) {
            run("Alice click " + click);
        }
    }

    @Test
    void landMenuAndSettings() throws Exception {
        // A cap of 3 co-owners shows up as 0/3 on the info and members buttons.
        start(config -> config.replace("max_co_owners: 5", "max_co_owners: 3"));
        StandInPlayer alice = owner("Alice");
        run("Alice /lands gui");
        says("Alice screen", "slot 4: BOOK \"Farm\" | Owner: Alice | Level: 1 | Size: 64x64 | Co-owners: 0/3 | Visits: Open");
        says("Alice screen", "Level 1 → 2 | Cost: 5000");
        says("Alice screen", "slot 11: PLAYER_HEAD \"Members\" | Co-owners: 0/3");
        run("Alice click 4");
        assertTrue(run("Alice screen").contains("== MyLands (27 slots) =="), "info does nothing");

        run("Alice click 12");
        says("Alice screen", "slot 11: LIME_DYE \"Visits: open\" | Status: Open");
        says("Alice click 11", "Visits are now closed.");
        // Toggling visits closes the inventory, so the settings screen has to be reopened through
        // menu to see the new state.
        assertNull(alice.getOpenInventory());
        menu("12");
        says("Alice screen", "slot 11: GRAY_DYE \"Visits: closed\"");
        run("Alice click 13");
        assertTrue(alice.getParticleCount() > 0);

        run("money Alice 5000");
        says("Alice /lands upgrade", "Land upgraded to level 2!");
        menu();
        says("Alice screen", "Level 2 → 3 | Cost: 10000");
        run("Alice click 12");
        says("Alice screen", "slot 15: TNT \"Delete land\" | Refund: 7500");
        says("Alice click 15", "Shift-click to confirm deletion!");
        // A plain click only asks for confirmation; the shift click deletes.
        says("Alice click 15 shift", "Your land has been deleted.");
    }

    @Test
    void homeButtonSetsOrTeleports() throws Exception {
        start();
        StandInPlayer alice = owner("Alice");
        run("Alice tp 7 65 7");
        menu();
        // A right click on the home button sets the home at the player's position, while a plain
        // click teleports there.
        says("Alice click 13 right", "Home set.");
        run("Alice tp 200 65 200");
        menu();
        says("Alice click 13", "Teleported to your land.");
        assertEquals(new Location(server.getWorld(), 7, 65, 7), alice.getLocation());
    }

    @Test
    void membersScreenGivesHintsAndRemoves() throws Exception {
        start();
        owner("Alice");
        run("join Bob", "Alice /lands invite Bob", "Bob /lands join");
        menu("11");
        String screen = run("Alice screen");
        assertTrue(screen.contains("slot 0: PLAYER_HEAD \"Bob\""), screen);
        assertTrue(screen.contains("slot 49: EMERALD \"Invite a member\" | Co-owners: 1/5"), screen);
        says("Alice click 0", "Use: /lands grade assign Bob <gradeId>");
        menu("11");
        says("Alice click 49", "/lands invite <player>");
        menu("11");
        // A right click on a member head removes that co-owner, where a plain click only prints
        // the grade hint.
        says("Alice click 0 right", "Bob is no longer a co-owner.");
        menu("11", "45");
        says("Alice screen", "== MyLands");
    }

    @Test
    void logsScreenTurnsPages() throws Exception {
        start();
        owner("Alice");
        StandInPlayer carol = player("Carol");
        // 46 visits plus the creation entry make 47 logs: 45 fill slots 0 to 44 of page 1, and the
        // last 2 fill slots 0 and 1 of page 2.
        for (int i = 0; i < 46; i++) {
            carol.performCommand("lands visit Alice");
        }
        server.settle();
        menu("14");
        String page1 = run("Alice screen");
        assertTrue(page1.contains("slot 44: PAPER \"VISIT\""), page1);
        assertTrue(page1.contains("slot 49: PAPER \"Page 1/2\""), page1);
        // Page 1 has no previous-page arrow at slot 48, and page 2 below has no next-page arrow at
        // slot 50.
        assertFalse(page1.contains("slot 48:"), page1);
        run("Alice click 50");
        String page2 = run("Alice screen");
        assertTrue(page2.contains("slot 1: PAPER \"VISIT\"") && !page2.contains("slot 2:"), page2);
        assertTrue(page2.contains("slot 48: ARROW \"← Page 1\""), page2);
        assertFalse(page2.contains("slot 50:"), page2);
        run("Alice click 48");
        says("Alice screen", "slot 0: GRASS_BLOCK \"LAND CREATED\"");
        run("Alice click 45");
        says("Alice screen", "== MyLands");
    }

    @Test
    void questsLeaderboardAndClose() throws Exception {
        start();
        StandInPlayer alice = owner("Alice");
        menu("15");
        says("Alice screen", "slot 1: EXPERIENCE_BOTTLE \"Growing Up\"");
        says("Alice click 1", "Upgrade to level 5");
        says("Alice click 0", "This quest is already completed!");
        run("Alice click 31");
        menu("16");
        says("Alice screen", "== Top - Levels (36 slots) ==\nslot 2: EXPERIENCE_BOTTLE \"Levels\"");
        says("Alice screen", "slot 9: PLAYER_HEAD \"#1 Alice\" | ━━━━━━━━━━━━━━━━━━━━ | Land: Farm | ⭐ Level: 1");
        String[] titles = {"Levels", "Sizes", "Communities", "Wealth", "Questers"};
        // Slot 2 is Levels and slot 6 is Questers, so going downward makes each click switch away
        // from the category showing.
        for (int slot = 6; slot >= 2; slot--) {
            run("Alice click " + slot);
            says("Alice screen", "== Top - " + titles[slot - 2]);
        }
        run("Alice click 31");
        run("Alice click 22");
        // After slot 31, a click on slot 22 leaves no inventory open.
        assertNull(alice.getOpenInventory());
    }

    @Test
    void gradesAndTheirPermissions() throws Exception {
        start();
        owner("Alice");
        menu("20");
        String grades = run("Alice screen");
        assertTrue(grades.contains("slot 0: NETHER_STAR \"Admin\" | ID: admin | Priority: 8 | Permissions: 14"), grades);
        assertTrue(grades.contains("slot 2: PLAYER_HEAD \"Member\" | ID: member | Priority: 1 | Permissions: 5 | Default grade"), grades);

        run("Alice click 2");
        says("Alice screen", "== ⚙ Member Permissions (54 slots) ==\nslot 0: GRASS_BLOCK \"✔ Place Build\"");
        run("Alice click 0");
        says("Alice screen", "slot 0: GRASS_BLOCK \"✖ Place Build\"");
        // A left click on slot 49 turns permissions on, Delete among them, and a right click turns
        // them all off, so saving at slot 53 stores zero.
        run("Alice click 49");
        says("Alice screen", "slot 13: TNT \"✔ Delete Delete\"");
        run("Alice click 49 right");
        says("Alice click 53", "Permissions saved for grade Member\n[Alice] Total permissions: 0");

        // Reopening the grade list through the permissions screen's back button at slot 45 shows
        // the saved count of 0.
        menu("20", "2", "45");
        says("Alice screen", "slot 2: PLAYER_HEAD \"Member\" | ID: member | Priority: 1 | Permissions: 0");
        run("Alice click 22");
        says("Alice screen", "== MyLands");
    }
}
