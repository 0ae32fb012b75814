package com.prilezo.mylands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class LandsPluginTest extends ServerHarness {

    @Test
    void enablesAndCreatesALandFromTheCommand() throws Exception {
        start();
        StandInPlayer alice = player("Alice");
        run("money Alice 20000");

        assertTrue(run("Alice /lands create Farm").contains("Your land Farm has been created!"));
        assertEquals(10000.0, server.getEconomy().getBalance(alice));
    }
}
