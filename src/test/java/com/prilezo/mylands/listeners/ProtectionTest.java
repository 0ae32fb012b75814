package com.prilezo.mylands.listeners;

import com.prilezo.mylands.ServerHarness;

import org.junit.jupiter.api.Test;

class ProtectionTest extends ServerHarness {

    @Test
    void onlyOwnerAndCoOwnersChangeBlocksInALand() throws Exception {
        start();
        owner("Alice");
        run("join Bob", "join Carol", "Alice /lands invite Carol", "Carol /lands join");

        says("Bob break 3 64 3", "This land is protected.");
        says("Bob break 3 64 3", "cancelled (GRASS_BLOCK)");
        says("Bob place 3 65 3 STONE", "cancelled (AIR)");
        says("Bob use 3 64 3", "cancelled");
        says("Alice break 3 64 3", "allowed (AIR)");
        says("Carol place 3 65 3 STONE", "allowed (STONE)");
        says("Carol use 3 65 3", "allowed");
        says("Bob break 100 64 100", "allowed (AIR)");
    }
}
