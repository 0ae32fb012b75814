// Stand-in for the myCORE API: the land provider interface that MyLandProvider implements.
package fr.prilezo.mycore.api.lands;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public interface LandProvider {
    String getProviderName();

    String getProviderVersion();

    boolean isEnabled();

    boolean hasLand(Player player);

    boolean hasLand(UUID playerUuid);

    int getLandCount(UUID playerUuid);

    List<String> getPlayerLandIds(UUID playerUuid);

    boolean isInLand(Location location);

    Optional<String> getLandAt(Location location);

    Optional<UUID> getLandOwnerAt(Location location);

    boolean isOwnerAt(Player player, Location location);

    boolean isMemberAt(Player player, Location location);

    boolean canBuild(Player player, Location location);

    boolean canInteract(Player player, Location location);

    boolean canAccessContainers(Player player, Location location);

    boolean canTeleport(Player player, String landId);

    Optional<String> getLandName(String landId);

    Optional<UUID> getLandOwner(String landId);

    int getLandSize(String landId);

    int getLandLevel(String landId);

    Optional<Location> getLandSpawn(String landId);

    List<UUID> getLandMembers(String landId);

    boolean isMember(UUID playerUuid, String landId);

    String getMemberRole(UUID playerUuid, String landId);

    double getLandPrice(String landId);

    double getPricePerBlock();

    double calculatePrice(int sizeX, int sizeY, int sizeZ);

    double getLandTax(String landId);
}
