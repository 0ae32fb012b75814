/*
 * Records, per player, the last menu opened through it together with the exact inventory it
 * showed. A click is handled only when the top inventory of the view is that same instance. It is
 * then cancelled and, if it lands on a filled menu slot, passed to the menu. A close event forgets
 * the record only when the inventory being closed is the recorded one.
 */
package com.prilezo.mylands.gui;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Opens the menus and routes the clicks made in them. Items can't be taken out of a menu.
 */
public class GuiManager implements Listener {

    /**
     * Pairs a menu with the inventory instance it produced, so events can be matched by identity
     * rather than by title.
     */
    private record OpenGui(LandGui gui, Inventory inventory) {
    }

    /**
     * One entry per player UUID; opening another menu overwrites the previous entry.
     */
    private final Map<UUID, OpenGui> openGuis = new ConcurrentHashMap<>();

    public void openGui(@NotNull Player player, @NotNull LandGui gui) {
        Inventory inventory = gui.createInventory();
        // Remembered before opening: the close event of the menu it replaces must not forget it.
        openGuis.put(player.getUniqueId(), new OpenGui(gui, inventory));
        player.openInventory(inventory);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        OpenGui open = openGuis.get(event.getWhoClicked().getUniqueId());
        // Identity comparison: another inventory with the same title or size is not treated as a
        // menu.
        if (open == null || event.getView().getTopInventory() != open.inventory()) {
            return;
        }
        // Cancelling comes before the slot checks, so clicks in the player's own inventory below
        // the menu are blocked too.
        event.setCancelled(true);
        int slot = event.getRawSlot();
        ItemStack item = event.getCurrentItem();
        // Raw slots 0 to size minus 1 are the menu; for 27 slots, 27 and up belong to the player's
        // inventory and negative values mean clicks outside the window.
        if (slot < 0 || slot >= open.inventory().getSize() || item == null || item.getType() == Material.AIR) {
            return;
        }
        if (event.getWhoClicked() instanceof Player player) {
            open.gui().handleClick(player, slot, item, event.getClick());
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        OpenGui open = openGuis.get(playerId);
        // Matching the instance keeps an older menu's close event from removing a newer menu's
        // record.
        if (open != null && open.inventory() == event.getInventory()) {
            openGuis.remove(playerId);
        }
    }
}
