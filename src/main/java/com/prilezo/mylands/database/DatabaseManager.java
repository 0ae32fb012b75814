/*
 * Picks the database kind from database.type, both when constructed and again in initialize.
 * initialize opens either a MySQL/MariaDB or a file-based SQLite connection and makes sure the
 * lands table exists. That work and every later query run as tasks on one daemon thread and share
 * the single connection field. Tasks run in the order they are submitted, so a query submitted
 * after initialize runs after the connection is opened. shutdown stops new tasks, waits for queued
 * ones and then closes the connection.
 */
package com.prilezo.mylands.database;

import com.prilezo.mylands.util.PluginLogger;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Owns the one database connection. Every query runs on a single database thread, so callers never
 * block the server thread and queries never overlap.
 */
public class DatabaseManager {

    /**
     * A query step that may throw SQLException.
     */
    @FunctionalInterface
    public interface SqlFunction<T> {
        /**
         * Receives the shared connection; closing it here would leave every later task with a
         * closed connection.
         */
        T apply(@NotNull Connection connection) throws SQLException;
    }

    private final Plugin plugin;
    /**
     * One worker thread means tasks run one at a time in submission order, so the connection is
     * never used by two queries at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "MyLands-Database");
        // A daemon thread does not keep the JVM alive if shutdown is never called.
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Not final because initialize reads it again from the configuration it is given.
     */
    private String databaseType;
    /**
     * Null until the initialize task has run; it is assigned only on the database thread.
     */
    private Connection connection;

    public DatabaseManager(@NotNull Plugin plugin, @NotNull FileConfiguration config) {
        this.plugin = plugin;
        // Lower-casing lets "MySQL" or "MARIADB" match the checks in initialize.
        this.databaseType = config.getString("database.type", "sqlite").toLowerCase();
    }

    /**
     * Opens the database named by database.type (sqlite unless mysql or mariadb) and creates the
     * lands table when it is missing.
     */
    @NotNull
    public CompletableFuture<Void> initialize(@NotNull FileConfiguration config) {
        // The configuration passed here wins over the constructor's, so getDatabaseType reports
        // the kind initialize actually used.
        this.databaseType = config.getString("database.type", "sqlite").toLowerCase();
        return executeAsync(unused -> {
            // Any other value, including an unknown one, falls through to SQLite.
            if (databaseType.equals("mysql") || databaseType.equals("mariadb")) {
                String url = "jdbc:mysql://" + config.getString("database.host", "localhost") + ":"
                        + config.getInt("database.port", 3306) + "/" + config.getString("database.database", "mylands");
                connection = DriverManager.getConnection(url, config.getString("database.user", "root"),
                        config.getString("database.password", ""));
            } else {
                // The data folder must exist before SQLite can create lands.db inside it.
                plugin.getDataFolder().mkdirs();
                File file = new File(plugin.getDataFolder(), "lands.db");
                connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            }
            // try-with-resources closes only the statement; the connection stays open for later
            // tasks.
            try (Statement stmt = connection.createStatement()) {
                // owner_uuid as primary key allows one row, and so one land, per owner; IF NOT
                // EXISTS leaves an existing table untouched even if its columns differ.
                stmt.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS lands (
                        owner_uuid VARCHAR(36) NOT NULL PRIMARY KEY,
                        land_name VARCHAR(64) NOT NULL,
                        world_name VARCHAR(64) NOT NULL,
                        min_x DOUBLE NOT NULL, min_y DOUBLE NOT NULL, min_z DOUBLE NOT NULL,
                        max_x DOUBLE NOT NULL, max_y DOUBLE NOT NULL, max_z DOUBLE NOT NULL,
                        level INT NOT NULL DEFAULT 1,
                        co_owners TEXT,
                        home_x DOUBLE, home_y DOUBLE, home_z DOUBLE, home_world VARCHAR(64),
                        visits_open BOOLEAN NOT NULL DEFAULT TRUE,
                        updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
                    )
                    """);
            }
            PluginLogger.info("Database connected ({})", databaseType);
            return null;
        });
    }

    /**
     * Runs the function on the database thread; an exception completes the future exceptionally.
     */
    @NotNull
    public <T> CompletableFuture<T> executeAsync(@NotNull SqlFunction<T> function) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The connection field is read when the task runs, on the database thread, not
                // when it is submitted.
                return function.apply(connection);
            } catch (SQLException e) {
                // Wrapping keeps the SQLException as the cause of the exceptional completion;
                // unchecked exceptions from the function complete the future exceptionally as they
                // are.
                throw new CompletionException(e);
            }
        }, executor);
    }

    @NotNull
    public String getDatabaseType() {
        return databaseType;
    }

    /**
     * Lets queued queries finish, then closes the connection.
     */
    public void shutdown() {
        // New tasks are refused from here on; tasks already queued still run.
        executor.shutdown();
        try {
            // Waits at most 10 seconds for queued tasks before moving on to close the connection.
            executor.awaitTermination(10, TimeUnit.SECONDS);
            if (connection != null) {
                connection.close();
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and on this path the connection is not closed.
            Thread.currentThread().interrupt();
        } catch (SQLException e) {
            PluginLogger.error("Failed to close the database", e);
        }
        PluginLogger.info("Database closed");
    }
}
