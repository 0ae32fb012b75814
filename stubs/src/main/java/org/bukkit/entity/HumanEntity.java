// Stand-in for the Paper 1.21 API: only the members that MyLands, bStats and the stand-in server call.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** The real type sits below Entity and LivingEntity; their called members are declared here. */
public interface HumanEntity {
    String getName();

    UUID getUniqueId();

    Location getLocation();

    boolean teleport(Location location);

    InventoryView openInventory(Inventory inventory);

    InventoryView getOpenInventory();

    void closeInventory();
}
