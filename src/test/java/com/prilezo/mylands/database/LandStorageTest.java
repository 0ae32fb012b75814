/*
 * Stores one land with an upgrade, a home, two co-owners and closed visits, restarts the server,
 * and compares a text summary of the land from the LandProvider service before and after. The same
 * round trip runs against SQLite with the default config and against MariaDB with a rewritten
 * database section. Each time it also reads the lands table directly to check for a single row.
 */
package com.prilezo.mylands.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.prilezo.mylands.ServerHarness;

import fr.prilezo.mycore.api.lands.LandProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * A land stored, reloaded after a restart, comes back the same from SQLite and from MySQL/MariaDB.
 * The MariaDB case runs where MYLANDS_MYSQL_HOST names a server (.ci/run starts one).
 */
class LandStorageTest extends ServerHarness {

    /**
     * The volume equals 69 × 69 × 319, with 69 the side length after the level-2 upgrade;
     * visitable is false because visits are closed before the restart.
     */
    private static final String EXPECTED = "level=2 volume=1518759 home=Location{world=world,x=10.0,y=65.0,z=10.0}"
            + " members=[Alice, Bob, Carol] visitable=false";

    @Test
    void landSurvivesARestartInSqlite() throws Exception {
        assertRoundTrip(UnaryOperator.identity(),
                () -> DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("plugins/MyLands/lands.db")));
    }

    @Test
    void landSurvivesARestartInMariaDb() throws Exception {
        String host = System.getenv("MYLANDS_MYSQL_HOST");
        assumeTrue(host != null, "MYLANDS_MYSQL_HOST is not set");
        String port = System.getenv().getOrDefault("MYLANDS_MYSQL_PORT", "3306");
        String database = System.getenv().getOrDefault("MYLANDS_MYSQL_DATABASE", "mylands");
        String user = System.getenv().getOrDefault("MYLANDS_MYSQL_USER", "mylands");
        String password = System.getenv().getOrDefault("MYLANDS_MYSQL_PASSWORD", "");
        Jdbc jdbc = () -> DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, user, password);
        try (Connection conn = jdbc.open(); Statement stmt = conn.createStatement()) {
            // Dropping the table first keeps rows from earlier runs on the same database out of
            // the one-row count.
            stmt.executeUpdate("DROP TABLE IF EXISTS lands");
        }
        // The (?s) flag lets .* run across lines, so everything from the database heading to the
        // end of the file is replaced; the password is single-quoted so YAML reads it as a string.
        assertRoundTrip(config -> config.replaceAll("(?s)\ndatabase:\n.*",
                "\ndatabase:\n  type: mariadb\n  host: " + host + "\n  port: " + port + "\n  database: " + database
                        + "\n  user: " + user + "\n  password: '" + password + "'\n"), jdbc);
    }

    /**
     * Unlike a Supplier, open may throw SQLException, which DriverManager.getConnection declares.
     */
    private interface Jdbc {
        Connection open() throws SQLException;
    }

    private void assertRoundTrip(UnaryOperator<String> configEdit, Jdbc jdbc) throws Exception {
        start(configEdit);
        StandInPlayer alice = owner("Alice");
        run("money Alice 10000", "Alice /lands upgrade", "Alice tp 10 65 10", "Alice /lands sethome",
                "join Bob", "Alice /lands invite Bob", "Bob /lands join",
                "join Carol", "Alice /lands invite Carol", "Carol /lands join");
        says("Alice /lands visit close", "Visits are now closed.");
        String before = describe(alice);

        restart();
        // Rejoining the three players lets describe turn member UUIDs back into names through the
        // server.
        run("join Alice", "join Bob", "join Carol");

        assertEquals(EXPECTED, before);
        assertEquals(EXPECTED, describe(alice));
        try (Connection conn = jdbc.open(); Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM lands")) {
            // COUNT(*) always yields one row, so next() positions on it without a check.
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
    }

    private String describe(StandInPlayer owner) {
        LandProvider lands = server.getServicesManager().load(LandProvider.class);
        String id = owner.getUniqueId().toString();
        return "level=" + lands.getLandLevel(id) + " volume=" + lands.getLandSize(id)
                + " home=" + lands.getLandSpawn(id).orElse(null)
                + " members=" + lands.getLandMembers(id).stream().map(uuid -> server.getPlayer(uuid).getName()).sorted().toList()
                + " visitable=" + lands.canTeleport(player("Dave"), id);
    }
}
