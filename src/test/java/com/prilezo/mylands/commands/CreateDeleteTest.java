package com.prilezo.mylands.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.prilezo.mylands.ServerHarness;

import org.junit.jupiter.api.Test;

class CreateDeleteTest extends ServerHarness {

    @Test
    void createRefusesBadNamesEmptyPursesASecondLandAndOverlaps() throws Exception {
        start();
        run("join Alice");
        says("Alice /lands create Bad!Name", "Invalid land name");
        says("Alice /lands create " + "x".repeat(33), "Invalid land name");
        says("Alice /lands create Farm", "You need 10000 to create a land.");
        run("money Alice 20000");
        says("Alice /lands create My big farm", "Your land My big farm has been created!");
        says("Alice /lands create Other", "You already have a land.");

        run("join Bob", "money Bob 10000", "Bob tp 60 65 0");
        says("Bob /lands create Next", "This area overlaps another land.");
    }

    @Test
    void createWithoutANameTakesTheNextChatLine() throws Exception {
        start();
        run("join Alice", "money Alice 10000");
        says("Alice /lands create", "Type the name of your land in the chat.");

        String out = says("Alice chat Green Acres", "Your land Green Acres has been created!");
        assertFalse(out.contains("<Alice>"), out);
        says("Alice chat hello", "<Alice> hello");
    }

    @Test
    void deleteRemovesTheLandAndRefundsHalfItsCost() throws Exception {
        start();
        owner("Alice");
        says("Alice /lands delete", "Your land has been deleted. Refund: 5000");
        assertEquals(5000.0, server.getEconomy().getBalance(player("Alice")));
        says("Alice /lands level", "You do not have a land.");
        says("Alice /lands delete", "You do not have a land.");
    }
}
