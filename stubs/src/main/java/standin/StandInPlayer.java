// Stand-in server part: a small in-memory Paper server that runs MyLands without Minecraft.
package standin;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A player whose messages go to the server's transcript; it counts the particles it was shown. */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final AtomicInteger particles = new AtomicInteger();
    private volatile Location location;
    private volatile InventoryView openView;
    private volatile boolean op;

    public StandInPlayer(StandInServer server, String name, UUID uniqueId, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
        this.location = location;
    }

    public int getParticleCount() {
        return particles.get();
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + StandInServer.strip(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return switch (server.getPermissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public boolean teleport(Location target) {
        // Always true with no PlayerTeleportEvent, whereas in Paper a cancelled teleport event
        // makes this return false.
        this.location = target.clone();
        return true;
    }

    @Override
    public void spawnParticle(Particle particle, double x, double y, double z, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        particles.addAndGet(count);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        // Paper also fires an InventoryOpenEvent, whose cancelling keeps the window shut; none is
        // fired here.
        openView = new StandInInventory.View((StandInInventory) inventory, this);
        return openView;
    }

    @Override
    public InventoryView getOpenInventory() {
        // Null when nothing is open, where Paper returns the player's own inventory view.
        return openView;
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view != null) {
            openView = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        }
    }
}
