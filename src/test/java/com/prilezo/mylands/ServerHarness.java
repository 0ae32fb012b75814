package com.prilezo.mylands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Runs MyLands in the stand-in server as a server loads it, in a fresh folder each test, with the
 * shipped config.yml (English messages) changed by the test where it needs to.
 */
public abstract class ServerHarness {

    @TempDir
    protected Path folder;
    protected StandInServer server;

    protected void start() throws Exception {
        start(UnaryOperator.identity());
    }

    protected void start(UnaryOperator<String> configEdit) throws Exception {
        File config = folder.resolve("plugins/MyLands/config.yml").toFile();
        // Written only when absent, so restart() keeps the first start's edited config.
        if (!config.exists()) {
            config.getParentFile().mkdirs();
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                // The checks expect English messages. The replace does nothing if the shipped file
                // already says en.
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("language: fr", "language: en");
                // An edit whose search text is missing leaves the config unchanged without
                // failing.
                Files.writeString(config.toPath(), configEdit.apply(text));
            }
        }
        server = new StandInServer(folder.toFile(), null);
        server.loadPlugin(getClass().getClassLoader());
        server.start();
    }

    protected void restart() throws Exception {
        server.stop();
        start();
    }

    @AfterEach
    void stopServer() {
        // Null when the test stopped the server itself.
        if (server != null) {
            server.stop();
        }
    }

    /** Runs console lines; answers what the last one printed. */
    protected String run(String... lines) {
        String out = "";
        for (String line : lines) {
            out = server.execute(line);
        }
        return out;
    }

    /** Runs the console line and checks that what it printed holds the text (waiting up to 5 s for it). */
    protected String says(String line, String expected) throws InterruptedException {
        // Only output after this mark is checked, not that of earlier lines.
        int mark = server.transcript().length();
        String out = run(line);
        // 100 × 50 ms = 5 s. Replies that come back from the database thread appear in the
        // transcript after execute returns.
        for (int wait = 0; wait < 100 && !out.contains(expected); wait++) {
            Thread.sleep(50);
            out = server.transcript().substring(mark);
        }
        assertTrue(out.contains(expected), "'" + line + "' printed:\n" + out);
        return out;
    }

    protected StandInPlayer player(String name) {
        return server.join(name);
    }

    /** A player with a land named Farm at the spawn point (0.5, 65, 0.5), level 1, 64 blocks wide. */
    protected StandInPlayer owner(String name) {
        // The balance is 0 after creation, since 10000 pays exactly for the land.
        run("join " + name, "money " + name + " 10000", name + " /lands create Farm");
        return player(name);
    }

    protected String file(String path) throws IOException {
        return Files.readString(folder.resolve(path));
    }
}
