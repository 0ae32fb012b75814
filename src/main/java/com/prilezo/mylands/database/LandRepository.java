/*
 * Stores and loads Land records in a "lands" table, finding rows by the owner's UUID string. Each
 * public method hands a lambda to DatabaseManager.executeAsync, which gets a Connection and turns
 * the lambda's return value into the CompletableFuture's result. saveLand writes the full row with
 * a MySQL/MariaDB or SQLite upsert, while the update methods change one column group plus
 * updated_at. parseLand and the co-owner helpers convert between rows and Land, resolving worlds
 * by name through Bukkit at load time.
 */
package com.prilezo.mylands.database;

import com.prilezo.mylands.model.Cuboid;
import com.prilezo.mylands.model.Land;
import com.prilezo.mylands.util.PluginLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository for Land persistence using SQL.
 * All database operations are asynchronous.
 */
public class LandRepository {
    
    /**
     * Provides the async execution, the connections and the database type string that picks the
     * SQL dialect.
     */
    private final DatabaseManager databaseManager;
    
    public LandRepository(@NotNull DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }
    
    /**
     * Saves or updates a farm in the database.
     */
    public CompletableFuture<Void> saveLand(@NotNull Land land) {
        // The SQL is chosen inside the lambda, so the database type is read when the task runs.
        return databaseManager.executeAsync(conn -> {
            String sql;
            
            // Only the exact lowercase "mysql" or "mariadb" picks this branch; any other type
            // string gets the SQLite syntax.
            if (databaseManager.getDatabaseType().equals("mysql") || 
                databaseManager.getDatabaseType().equals("mariadb")) {
                // MySQL: ON DUPLICATE KEY UPDATE
                sql = """
                    INSERT INTO lands (
                        owner_uuid, land_name, world_name,
                        min_x, min_y, min_z, max_x, max_y, max_z,
                        level, co_owners, home_x, home_y, home_z, home_world, visits_open
                    ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                    ON DUPLICATE KEY UPDATE
                        land_name = VALUES(land_name),
                        world_name = VALUES(world_name),
                        min_x = VALUES(min_x),
                        min_y = VALUES(min_y),
                        min_z = VALUES(min_z),
                        max_x = VALUES(max_x),
                        max_y = VALUES(max_y),
                        max_z = VALUES(max_z),
                        level = VALUES(level),
                        co_owners = VALUES(co_owners),
                        home_x = VALUES(home_x),
                        home_y = VALUES(home_y),
                        home_z = VALUES(home_z),
                        home_world = VALUES(home_world),
                        visits_open = VALUES(visits_open),
                        updated_at = CURRENT_TIMESTAMP
                    """;
            } else {
                // SQLite: INSERT OR REPLACE
                sql = """
                    INSERT OR REPLACE INTO lands (
                        owner_uuid, land_name, world_name,
                        min_x, min_y, min_z, max_x, max_y, max_z,
                        level, co_owners, home_x, home_y, home_z, home_world, visits_open
                    ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                    """;
            }
            
            // The 16 placeholders must stay in the same order as the column list. In SQLite,
            // INSERT OR REPLACE deletes the conflicting row and inserts a new one, so unlisted
            // columns such as updated_at go back to their defaults rather than being updated.
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                Cuboid cuboid = land.cuboid();
                
                stmt.setString(1, land.ownerId().toString());
                stmt.setString(2, land.name());
                // The world is stored by name, and parseLand looks it up again by that name.
                stmt.setString(3, cuboid.world().getName());
                
                stmt.setDouble(4, cuboid.minX());
                stmt.setDouble(5, cuboid.minY());
                stmt.setDouble(6, cuboid.minZ());
                stmt.setDouble(7, cuboid.maxX());
                stmt.setDouble(8, cuboid.maxY());
                stmt.setDouble(9, cuboid.maxZ());
                
                stmt.setInt(10, land.level());
                // Stored as one comma-joined string; an empty set becomes "".
                stmt.setString(11, serializeCoOwners(land.coOwners()));
                
                // Home location (nullable)
                if (land.home() != null) {
                    // The home keeps its own world name, separate from the cuboid's world.
                    stmt.setDouble(12, land.home().getX());
                    stmt.setDouble(13, land.home().getY());
                    stmt.setDouble(14, land.home().getZ());
                    stmt.setString(15, land.home().getWorld().getName());
                } else {
                    // SQL NULLs are written so that parseLand's wasNull check reads "no home".
                    stmt.setNull(12, Types.DOUBLE);
                    stmt.setNull(13, Types.DOUBLE);
                    stmt.setNull(14, Types.DOUBLE);
                    stmt.setNull(15, Types.VARCHAR);
                }
                
                stmt.setBoolean(16, land.visitsOpen());
                
                stmt.executeUpdate();
                PluginLogger.debug("Saved land for owner {}", land.ownerId());
                // Needed because the lambda must return a value even for a Void future.
                return null;
            }
        });
    }
    
    /**
     * Loads a farm from the database.
     */
    public CompletableFuture<Optional<Land>> loadLand(@NotNull UUID ownerId) {
        return databaseManager.executeAsync(conn -> {
            // parseLand reads columns by name, so SELECT * works whatever the column order.
            String sql = "SELECT * FROM lands WHERE owner_uuid = ?";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, ownerId.toString());
                
                try (ResultSet rs = stmt.executeQuery()) {
                    // Only the first matching row is used if several share the owner UUID.
                    if (rs.next()) {
                        // An exception from parseLand, such as an unloaded world, is not caught
                        // here and leaves the lambda.
                        return Optional.of(parseLand(rs));
                    }
                    return Optional.empty();
                }
            }
        });
    }
    
    /**
     * Loads all lands from the database.
     */
    public CompletableFuture<List<Land>> loadAllLands() {
        return databaseManager.executeAsync(conn -> {
            List<Land> lands = new ArrayList<>();
            String sql = "SELECT * FROM lands";
            
            // A plain Statement is enough here because the query has no parameters.
            try (Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery(sql)) {
                
                while (rs.next()) {
                    // The per-row catch logs a bad row, such as a missing world or malformed UUID,
                    // and skips it, so one row does not abort the whole load.
                    try {
                        lands.add(parseLand(rs));
                    } catch (Exception e) {
                        PluginLogger.error("Failed to parse land from database", e);
                    }
                }
            }
            
            PluginLogger.info("Loaded {} lands from database", lands.size());
            return lands;
        });
    }
    
    /**
     * Deletes a farm from the database.
     */
    public CompletableFuture<Boolean> deleteLand(@NotNull UUID ownerId) {
        return databaseManager.executeAsync(conn -> {
            String sql = "DELETE FROM lands WHERE owner_uuid = ?";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, ownerId.toString());
                int affected = stmt.executeUpdate();
                
                PluginLogger.debug("Deleted land for owner {}, rows affected: {}", ownerId, affected);
                // False when the owner had no row, so callers can tell "nothing deleted" from
                // success.
                return affected > 0;
            }
        });
    }
    
    /**
     * Updates land level.
     */
    public CompletableFuture<Void> updateLevel(@NotNull UUID ownerId, int newLevel) {
        return databaseManager.executeAsync(conn -> {
            // Touches only level and updated_at. An owner with no row updates nothing, and the
            // affected count is not checked.
            String sql = "UPDATE lands SET level = ?, updated_at = CURRENT_TIMESTAMP WHERE owner_uuid = ?";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setInt(1, newLevel);
                stmt.setString(2, ownerId.toString());
                stmt.executeUpdate();
                return null;
            }
        });
    }
    
    /**
     * Updates co-owners list.
     */
    public CompletableFuture<Void> updateCoOwners(@NotNull UUID ownerId, @NotNull Set<UUID> coOwners) {
        return databaseManager.executeAsync(conn -> {
            // The whole stored string is replaced, so the set passed in must be the complete new
            // co-owner list.
            String sql = "UPDATE lands SET co_owners = ?, updated_at = CURRENT_TIMESTAMP WHERE owner_uuid = ?";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, serializeCoOwners(coOwners));
                stmt.setString(2, ownerId.toString());
                stmt.executeUpdate();
                return null;
            }
        });
    }
    
    /**
     * Updates home location.
     */
    public CompletableFuture<Void> updateHome(@NotNull UUID ownerId, @Nullable Location home) {
        return databaseManager.executeAsync(conn -> {
            String sql = "UPDATE lands SET home_x = ?, home_y = ?, home_z = ?, home_world = ?, updated_at = CURRENT_TIMESTAMP WHERE owner_uuid = ?";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                // A null home clears all four columns together, matching how saveLand writes an
                // absent home.
                if (home != null) {
                    stmt.setDouble(1, home.getX());
                    stmt.setDouble(2, home.getY());
                    stmt.setDouble(3, home.getZ());
                    stmt.setString(4, home.getWorld().getName());
                } else {
                    stmt.setNull(1, Types.DOUBLE);
                    stmt.setNull(2, Types.DOUBLE);
                    stmt.setNull(3, Types.DOUBLE);
                    stmt.setNull(4, Types.VARCHAR);
                }
                
                stmt.setString(5, ownerId.toString());
                stmt.executeUpdate();
                return null;
            }
        });
    }
    
    /**
     * Updates visits open status.
     */
    public CompletableFuture<Void> updateVisitsOpen(@NotNull UUID ownerId, boolean visitsOpen) {
        return databaseManager.executeAsync(conn -> {
            String sql = "UPDATE lands SET visits_open = ?, updated_at = CURRENT_TIMESTAMP WHERE owner_uuid = ?";
            
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setBoolean(1, visitsOpen);
                stmt.setString(2, ownerId.toString());
                stmt.executeUpdate();
                return null;
            }
        });
    }
    
    /**
     * Parses a Land from a ResultSet.
     */
    private Land parseLand(@NotNull ResultSet rs) throws SQLException {
        // UUID.fromString throws IllegalArgumentException on a malformed stored value.
        UUID ownerId = UUID.fromString(rs.getString("owner_uuid"));
        String name = rs.getString("land_name");
        
        String worldName = rs.getString("world_name");
        // Bukkit.getWorld returns null for a world that is not loaded, and the land then fails to
        // parse instead of being built without a world.
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            throw new IllegalStateException("World not found: " + worldName);
        }
        
        Cuboid cuboid = new Cuboid(
            world,
            rs.getDouble("min_x"),
            rs.getDouble("min_y"),
            rs.getDouble("min_z"),
            rs.getDouble("max_x"),
            rs.getDouble("max_y"),
            rs.getDouble("max_z")
        );
        
        int level = rs.getInt("level");
        Set<UUID> coOwners = deserializeCoOwners(rs.getString("co_owners"));
        
        // Parse home location (nullable)
        Location home = null;
        // getDouble returns 0 for SQL NULL, so wasNull is what tells "no home" apart from a home
        // at x = 0. Only home_x is checked, because both writers null all four home columns
        // together.
        double homeX = rs.getDouble("home_x");
        if (!rs.wasNull()) {
            double homeY = rs.getDouble("home_y");
            double homeZ = rs.getDouble("home_z");
            String homeWorldName = rs.getString("home_world");
            // Unlike the cuboid world, a missing home world only drops the home and keeps the
            // land.
            World homeWorld = Bukkit.getWorld(homeWorldName);
            if (homeWorld != null) {
                home = new Location(homeWorld, homeX, homeY, homeZ);
            }
        }
        
        boolean visitsOpen = rs.getBoolean("visits_open");
        
        return new Land(
            ownerId,
            name,
            cuboid,
            level,
            coOwners,
            home,
            visitsOpen
        );
    }
    
    /**
     * Serializes co-owners set to comma-separated string.
     */
    private String serializeCoOwners(@NotNull Set<UUID> coOwners) {
        // An empty set gives "", which deserializeCoOwners reads back as an empty set.
        if (coOwners.isEmpty()) {
            return "";
        }
        // Entries follow the set's iteration order, for example "uuidA,uuidB", so the order is not
        // stable between saves.
        return coOwners.stream()
            .map(UUID::toString)
            .collect(Collectors.joining(","));
    }
    
    /**
     * Deserializes co-owners from comma-separated string.
     */
    private Set<UUID> deserializeCoOwners(@Nullable String coOwnersStr) {
        // Covers both a SQL NULL column and the "" written for an empty set.
        if (coOwnersStr == null || coOwnersStr.isBlank()) {
            return new HashSet<>();
        }
        
        // Trimming and dropping empty pieces lets input like "uuidA, uuidB," parse. A malformed
        // entry throws in UUID.fromString, and the whole parseLand call then fails.
        return Arrays.stream(coOwnersStr.split(","))
            .map(String::trim)
            .filter(s -> !s.isEmpty())
            .map(UUID::fromString)
            .collect(Collectors.toSet());
    }
}
