package com.prilezo.mylands.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.prilezo.mylands.ServerHarness;

import org.junit.jupiter.api.Test;

class CreateDeleteTest extends ServerHarness {

    @Test
    void createRefusesBadNamesAndEmptyPurses() throws Exception {
        start();
        run("join Alice");
        // A name with a character such as '!' is refused.
        says("Alice /lands create Bad!Name", "Invalid land name");
        // 33 characters is refused even though every character is a letter.
        says("Alice /lands create " + "x".repeat(33), "Invalid land name");
        // Refused before any money is taken, since Alice has none.
        says("Alice /lands create Farm", "You need 10000 to create a land.");
        run("money Alice 20000");
        // Spaces are allowed and the whole rest of the line becomes the name.
        says("Alice /lands create My big farm", "Your land My big farm has been created!");
    }

    @Test
    void refusedCreateAndUpgradeGiveTheCostBack() throws Exception {
        start();
        owner("Alice");
        // Alice's first land used her 10000, so this refill is what the balance check below
        // compares against.
        run("money Alice 10000");
        says("Alice /lands create Other", "You already have a land.");
        assertEquals(10000.0, server.getEconomy().getBalance(player("Alice")));

        // (10, 65, 10) is inside Alice's land, so a land centred there would overlap it.
        run("join Bob", "money Bob 20000", "Bob tp 10 65 10");
        says("Bob /lands create Inside", "This area overlaps another land.");
        assertEquals(20000.0, server.getEconomy().getBalance(player("Bob")));
        // At x 66 a level-1 land clears Alice's, but the larger upgraded size would not.
        run("Bob tp 66 65 0");
        says("Bob /lands create Near", "Your land Near has been created!");
        says("Bob /lands upgrade", "The upgrade would overlap another land.");
        // 20000 minus the 10000 for Near leaves 10000, so the refused upgrade cost nothing.
        assertEquals(10000.0, server.getEconomy().getBalance(player("Bob")));
    }

    @Test
    void createWithoutANameTakesTheNextChatLine() throws Exception {
        start();
        run("join Alice", "money Alice 10000");
        says("Alice /lands create", "Type the name of your land in the chat.");

        String out = says("Alice chat Green Acres", "Your land Green Acres has been created!");
        // The captured name line is cancelled and never broadcast as chat.
        assertFalse(out.contains("<Alice>"), out);
        // Only the one line after the prompt is taken; later chat is broadcast as usual.
        says("Alice chat hello", "<Alice> hello");
    }

    @Test
    void deleteRemovesTheLandAndRefundsHalfItsCost() throws Exception {
        start();
        owner("Alice");
        // Half of the 10000 creation cost.
        says("Alice /lands delete", "Your land has been deleted. Refund: 5000");
        assertEquals(5000.0, server.getEconomy().getBalance(player("Alice")));
        says("Alice /lands level", "You do not have a land.");
        says("Alice /lands delete", "You do not have a land.");
    }

    @Test
    void deleteWithoutAnEconomyStillAnswers() throws Exception {
        // String.replace changes every "enabled: true" in the config, turning the economy off.
        start(config -> config.replace("enabled: true", "enabled: false"));
        run("join Alice", "Alice /lands create Farm");
        says("Alice /lands delete", "Your land has been deleted. Refund: 0");
    }
}
