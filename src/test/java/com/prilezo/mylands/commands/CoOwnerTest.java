package com.prilezo.mylands.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilezo.mylands.ServerHarness;

import org.junit.jupiter.api.Test;

class CoOwnerTest extends ServerHarness {

    @Test
    void inviteJoinRemoveAndQuitWithinTheCoOwnerLimit() throws Exception {
        // A limit of 1 means a single co-owner fills the land.
        start(config -> config.replace("max_co_owners: 5", "max_co_owners: 1"));
        owner("Alice");
        run("join Bob", "join Carol");
        says("Bob /lands join", "You have no pending invitation.");
        says("Alice /lands invite Nobody", "Player not found.");
        says("Alice /lands invite", "Usage: /lands invite <player>");

        // says returns everything printed since the command, so Bob's invitation line can be
        // checked in out afterwards.
        String out = says("Alice /lands invite Bob", "[Alice] Invitation sent to Bob.");
        says("Bob /lands join", "You joined Alice's land as a co-owner.");
        says("Alice /lands invite Bob", "Maximum co-owners reached");
        assertTrue(out.contains("[Bob] Alice invites you to their land."), out);

        out = says("Alice /lands remove Bob", "[Alice] Bob is no longer a co-owner.");
        assertTrue(out.contains("[Bob] Alice removed you from their land."), out);
        // Carol has not joined any land yet, so she has nothing to quit.
        says("Carol /lands quit", "You are not a co-owner of a land");

        run("Alice /lands invite Carol", "Carol /lands join");
        // With Carol as the one co-owner, the limit refuses Bob again.
        says("Alice /lands invite Bob", "Maximum co-owners reached");
        says("Carol /lands quit", "You left Alice's land.");
        // Quitting frees the slot, so the invitation goes through.
        says("Alice /lands invite Bob", "Invitation sent to Bob.");
    }
}
