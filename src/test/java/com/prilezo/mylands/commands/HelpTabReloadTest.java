/*
 * Drives a running server through scripted player lines to check two things: help text and tab
 * completions hide the admin branch until the player is made an operator, and a configuration
 * reload is refused to non-operators but re-reads the file on disk for operators. Each says call
 * pairs a scripted line with text its reply must hold, and returns that reply for further checks.
 */
package com.prilezo.mylands.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.prilezo.mylands.ServerHarness;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class HelpTabReloadTest extends ServerHarness {

    @Test
    void helpAndCompletionsShowAdminPartsToOpsOnly() throws Exception {
        start();
        run("join Alice");
        String help = says("Alice /lands help", "/lands create <name> - Create your land here.");
        assertFalse(help.contains("/lands admin reload"), help);
        says("Alice /lands", "/lands grade menu - Manage land grades and permissions.");
        // The trailing newline pins the whole list, so a non-operator gets no admin entry among
        // the top-level completions.
        says("Alice tab lands ", "completions: menu, gui, grade, create, delete, level, upgrade, zone, sethome, home, visit, invite, remove, join, quit, help\n");
        says("Alice tab lands vi", "completions: visit\n");
        says("Alice tab lands zone ", "completions: particles, blocks\n");
        says("Alice tab lands invite ", "completions: Alice\n");
        says("Alice tab lands admin ", "completions: \n");

        run("op Alice");
        says("Alice /lands help", "/lands admin reload - Reload the configuration.");
        says("Alice tab lands a", "completions: admin\n");
        says("Alice tab lands admin r", "completions: reload\n");
    }

    @Test
    void reloadReadsTheConfigAgainForOpsOnly() throws Exception {
        start();
        owner("Alice");
        says("Alice /lands reload", "You do not have permission to do that.");
        says("Alice /lands admin reload", "You do not have permission to do that.");

        run("op Alice");
        says("Alice /lands admin", "Usage: /lands admin reload");
        says("Alice /lands admin restart", "Unknown admin command.");
        Path config = folder.resolve("plugins/MyLands/config.yml");
        // The language key is switched in the file itself, so the French replies that follow show
        // that reload picked up the changed file.
        Files.writeString(config, Files.readString(config).replace("language: en", "language: fr"));
        says("Alice /lands admin reload", "Configuration rechargée.");
        says("Alice /lands level", "Niveau 1");
        says("Alice /lands reload", "Configuration rechargée.");
    }
}
