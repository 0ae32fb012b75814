/*
 * Adapts the MyLands land service to the myCORE LandProvider interface. It treats each player as
 * having at most one land and uses the owner's UUID, as a string, as that land's id. Lookups by
 * player or id call getLand and join its future, so the caller waits until the lookup finishes.
 * Lookups by location call getLandAtLocation, which signals "no land here" with null. Methods
 * taking a String id parse it back into a UUID and turn any exception, including a malformed id,
 * into an empty, zero, false or null result. Pricing answers are zero, except calculatePrice,
 * which reads the creation cost from config.
 */
package com.prilezo.mylands.integration;

import com.prilezo.mylands.manager.LandManager;
import com.prilezo.mylands.model.Land;

import fr.prilezo.mycore.api.lands.LandProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Implementation of {@link LandProvider} for the MyLands plugin.
 * Bridges the MyLands API with the myCORE Lands interface system.
 */
public class MyLandProvider implements LandProvider {

    /**
     * Used only to report the provider's version and whether it is enabled.
     */
    private final JavaPlugin plugin;
    private final LandManager landManager;

    public MyLandProvider(JavaPlugin plugin, LandManager landManager) {
        this.plugin = plugin;
        this.landManager = landManager;
    }

    @Override
    public String getProviderName() {
        return "MyLands";
    }

    @Override
    public String getProviderVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean isEnabled() {
        return plugin.isEnabled();
    }

    @Override
    public boolean hasLand(Player player) {
        return hasLand(player.getUniqueId());
    }

    @Override
    public boolean hasLand(UUID playerUuid) {
        // join blocks the calling thread until the lookup completes. Unlike the String-id methods,
        // there is no catch here, so a failed lookup reaches the caller as a CompletionException.
        return landManager.getLandService().getLand(playerUuid).join().isPresent();
    }

    @Override
    public int getLandCount(UUID playerUuid) {
        // The count comes from hasLand, so it can only be 0 or 1. For example, an owner with a
        // land gets 1.
        return hasLand(playerUuid) ? 1 : 0;
    }

    @Override
    public List<String> getPlayerLandIds(UUID playerUuid) {
        if (hasLand(playerUuid)) {
            // The id handed out is the owner's UUID string, the same form that canTeleport,
            // getLandName and the other String-id methods parse back with UUID.fromString.
            return List.of(playerUuid.toString());
        }
        return Collections.emptyList();
    }

    @Override
    public boolean isInLand(Location location) {
        return landManager.getLandService().getLandAtLocation(location) != null;
    }

    @Override
    public Optional<String> getLandAt(Location location) {
        Land land = landManager.getLandService().getLandAtLocation(location);
        // Reports the same owner-UUID id that getPlayerLandIds returns, so a location result can
        // be passed straight to the String-id methods.
        return land != null ? Optional.of(land.ownerId().toString()) : Optional.empty();
    }

    @Override
    public Optional<UUID> getLandOwnerAt(Location location) {
        Land land = landManager.getLandService().getLandAtLocation(location);
        return land != null ? Optional.of(land.ownerId()) : Optional.empty();
    }

    @Override
    public boolean isOwnerAt(Player player, Location location) {
        Land land = landManager.getLandService().getLandAtLocation(location);
        return land != null && land.ownerId().equals(player.getUniqueId());
    }

    @Override
    public boolean isMemberAt(Player player, Location location) {
        Land land = landManager.getLandService().getLandAtLocation(location);
        // Membership at a location means whatever hasAccess allows. With no land at the spot, the
        // answer is false.
        return land != null && land.hasAccess(player.getUniqueId());
    }

    @Override
    public boolean canBuild(Player player, Location location) {
        // canBuild, canInteract and canAccessContainers all delegate to this single check, so they
        // always give the same answer for a player and location.
        return landManager.getLandService().hasAccessToLocation(player.getUniqueId(), location);
    }

    @Override
    public boolean canInteract(Player player, Location location) {
        return landManager.getLandService().hasAccessToLocation(player.getUniqueId(), location);
    }

    @Override
    public boolean canAccessContainers(Player player, Location location) {
        return landManager.getLandService().hasAccessToLocation(player.getUniqueId(), location);
    }

    @Override
    public boolean canTeleport(Player player, String landId) {
        try {
            // UUID.fromString throws IllegalArgumentException for a malformed id, and the catch
            // below turns that into a refusal.
            UUID ownerId = UUID.fromString(landId);
            Optional<Land> landOpt = landManager.getLandService().getLand(ownerId).join();
            if (landOpt.isEmpty()) return false;
            Land land = landOpt.get();
            // Teleporting is allowed for anyone with access, or for everyone when visits are open.
            return land.hasAccess(player.getUniqueId()) || land.visitsOpen();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Optional<String> getLandName(String landId) {
        try {
            UUID ownerId = UUID.fromString(landId);
            return landManager.getLandService().getLand(ownerId).join().map(Land::name);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<UUID> getLandOwner(String landId) {
        try {
            UUID ownerId = UUID.fromString(landId);
            return landManager.getLandService().getLand(ownerId).join().map(Land::ownerId);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    @Override
    public int getLandSize(String landId) {
        try {
            UUID ownerId = UUID.fromString(landId);
            // The volume is narrowed to int. An unknown land gives 0, and so does an id that does
            // not parse.
            return landManager.getLandService().getLand(ownerId).join()
                    .map(land -> (int) land.cuboid().getVolume())
                    .orElse(0);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getLandLevel(String landId) {
        try {
            UUID ownerId = UUID.fromString(landId);
            return landManager.getLandService().getLand(ownerId).join()
                    .map(Land::level)
                    .orElse(0);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Optional<Location> getLandSpawn(String landId) {
        try {
            UUID ownerId = UUID.fromString(landId);
            return landManager.getLandService().getLand(ownerId).join()
                    .map(Land::home);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    @Override
    public List<UUID> getLandMembers(String landId) {
        try {
            UUID ownerId = UUID.fromString(landId);
            return landManager.getLandService().getLand(ownerId).join()
                    .map(land -> {
                        // Copying coOwners into a new list lets the owner be inserted without
                        // touching the land's own list. For example, co-owners [A, B] become
                        // [owner, A, B].
                        List<UUID> members = new ArrayList<>(land.coOwners());
                        members.add(0, land.ownerId());
                        return members;
                    })
                    .orElse(Collections.emptyList());
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    @Override
    public boolean isMember(UUID playerUuid, String landId) {
        try {
            UUID ownerId = UUID.fromString(landId);
            return landManager.getLandService().getLand(ownerId).join()
                    .map(land -> land.hasAccess(playerUuid))
                    .orElse(false);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String getMemberRole(UUID playerUuid, String landId) {
        // An unknown land or an unparsable id yields null rather than "VISITOR".
        try {
            UUID ownerId = UUID.fromString(landId);
            Optional<Land> landOpt = landManager.getLandService().getLand(ownerId).join();
            if (landOpt.isEmpty()) return null;
            Land land = landOpt.get();
            
            // Check if player is owner
            if (land.ownerId().equals(playerUuid)) {
                return "OWNER";
            }
            
            // Check if player is coowner
            if (land.isCoOwner(playerUuid)) {
                // The role comes from ownership checks only, not from hasAccess. Any player who is
                // neither owner nor co-owner falls through to VISITOR.
                return "MEMBER";
            }
            
            // Anyone else is a visitor
            return "VISITOR";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns 0.0 for any id, including one that names no land.
     */
    @Override
    public double getLandPrice(String landId) {
        // Land pricing is not supported
        return 0.0;
    }

    @Override
    public double getPricePerBlock() {
        // Per-block pricing is not supported
        return 0.0;
    }

    /**
     * sizeX, sizeY and sizeZ are not used, so every size returns the same configured creation
     * cost.
     */
    @Override
    public double calculatePrice(int sizeX, int sizeY, int sizeZ) {
        // Return fixed creation cost from config
        return landManager.getConfigManager().getCreationCost();
    }

    @Override
    public double getLandTax(String landId) {
        // Land tax is not supported
        return 0.0;
    }
}
