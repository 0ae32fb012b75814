/*
 * Builds and drives the land settings menu, whose four items (visits, zone_display, delete, back)
 * are all positioned and styled from GuiConfig under settings_menu. The land and the refund amount
 * are fixed when the menu is constructed. Each render fills {status} and {refund} placeholders
 * from them, and the visits item also swaps material and name depending on whether visits are
 * open. Clicks are mapped back to an item name by comparing the slot with each item's configured
 * slot. Each action then closes the menu and runs a lands subcommand as the player, except an
 * unconfirmed delete.
 */
package com.prilezo.mylands.gui;

import com.prilezo.mylands.model.Land;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Configurable settings GUI implementation
 * Uses GuiConfig to load item properties from configuration
 */
public class ConfigurableSettingsGui implements LandGui {

    private static final String GUI_NAME = "settings_menu";

    private final GuiConfig guiConfig;
    /**
     * visitsOpen() is read both when drawing the visits item and when choosing the open or close
     * command, so the label and the action follow the same value.
     */
    private final Land land;
    /**
     * Only shown through the {refund} placeholder; this class never recomputes it.
     */
    private final int refund;

    public ConfigurableSettingsGui(@NotNull GuiConfig guiConfig, @NotNull Land land, int refund) {
        this.guiConfig = guiConfig;
        this.land = land;
        this.refund = refund;
    }

    @Override
    @NotNull
    public Inventory createInventory() {
        // Items missing from the config are skipped, which leaves their slots empty. If two items
        // share a slot, the one placed later in this sequence is the one shown.
        Inventory inv = Bukkit.createInventory(null, getSize(), getTitle());

        // Create items from config
        createVisitsItem(inv);
        createItem(inv, "zone_display");
        createItem(inv, "delete");
        createItem(inv, "back");

        return inv;
    }

    /**
     * Create visits item with dynamic material/name based on state
     */
    private void createVisitsItem(@NotNull Inventory inv) {
        // Returns without placing the item when settings_menu has no visits entry.
        GuiConfig.GuiItemConfig itemConfig = guiConfig.getItem(GUI_NAME, "visits");
        if (itemConfig == null) return;

        Map<String, String> placeholders = getPlaceholders();
        boolean visitsOpen = land.visitsOpen();

        // Uses material_open or material_closed when that value is set and names a valid material,
        // otherwise the base material.
        ItemStack item = new ItemStack(itemConfig.getMaterial(visitsOpen));
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            String name = itemConfig.getName(visitsOpen);
            // Placeholders are substituted after getName has colorized, so an & in the config name
            // becomes § while values are inserted as-is. For example, the name '&7Visits:
            // {status}' with visits open gives '§7Visits: §aOpen'.
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                name = name.replace("{" + entry.getKey() + "}", entry.getValue());
            }
            
            meta.setDisplayName(name);
            meta.setLore(itemConfig.getLore(placeholders));
            item.setItemMeta(meta);
        }

        inv.setItem(itemConfig.getSlot(), item);
    }

    /**
     * Create item from GUI configuration
     */
    private void createItem(@NotNull Inventory inv, @NotNull String itemName) {
        GuiConfig.GuiItemConfig itemConfig = guiConfig.getItem(GUI_NAME, itemName);
        if (itemConfig == null) return;

        // Same placeholder handling as the visits item, but with the state-independent material
        // and name.
        Map<String, String> placeholders = getPlaceholders();
        ItemStack item = new ItemStack(itemConfig.getMaterial());
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            String name = itemConfig.getName();
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                name = name.replace("{" + entry.getKey() + "}", entry.getValue());
            }
            
            meta.setDisplayName(name);
            meta.setLore(itemConfig.getLore(placeholders));
            item.setItemMeta(meta);
        }

        inv.setItem(itemConfig.getSlot(), item);
    }

    private Map<String, String> getPlaceholders() {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("status", land.visitsOpen() ? "§aOpen" : "§cClosed");
        // The refund that deleting the land at its current level pays.
        placeholders.put("refund", String.valueOf(refund));
        return placeholders;
    }

    @Override
    public void handleClick(@NotNull Player player, int slot, @NotNull ItemStack item, @NotNull ClickType clickType) {
        // Slots that match no configured item return null, so those clicks are ignored.
        String itemName = getItemNameBySlot(slot);
        if (itemName == null) return;

        switch (itemName) {
            case "visits" -> handleVisits(player);
            case "zone_display" -> handleZoneDisplay(player, clickType);
            case "delete" -> handleDelete(player, clickType);
            case "back" -> handleBack(player);
        }
    }

    private String getItemNameBySlot(int slot) {
        // Checked in this order, so if two configured items share a slot, the earlier name in this
        // list handles the click.
        String[] items = {"visits", "zone_display", "delete", "back"};
        for (String itemName : items) {
            GuiConfig.GuiItemConfig config = guiConfig.getItem(GUI_NAME, itemName);
            if (config != null && config.getSlot() == slot) {
                return itemName;
            }
        }
        return null;
    }

    // Action handlers

    private void handleVisits(Player player) {
        player.closeInventory();
        // Sends the opposite of the current state: an open land runs 'lands visit close', a closed
        // one runs 'lands visit open'.
        player.performCommand("lands visit " + (land.visitsOpen() ? "close" : "open"));
    }

    private void handleZoneDisplay(Player player, ClickType clickType) {
        player.closeInventory();
        
        // Left click selects particles, right click selects blocks. Other click types, such as a
        // middle click, only close the menu.
        if (clickType.isLeftClick()) {
            player.performCommand("lands zone particles");
        } else if (clickType.isRightClick()) {
            player.performCommand("lands zone blocks");
        }
    }

    private void handleDelete(Player player, ClickType clickType) {
        // The shift-click is the confirmation, and isShiftClick is true for both shift-left and
        // shift-right. A plain click keeps the menu open and only warns.
        if (clickType.isShiftClick()) {
            player.closeInventory();
            player.performCommand("lands delete");
        } else {
            player.sendMessage("§c§lWARNING: §7Shift-click to confirm deletion!");
        }
    }

    private void handleBack(Player player) {
        player.closeInventory();
        player.performCommand("lands menu");
    }

    @Override
    @NotNull
    public String getTitle() {
        // Every & in the configured title becomes §; a missing title defaults to &6GUI.
        return guiConfig.getTitle(GUI_NAME).replace("&", "§");
    }

    @Override
    public int getSize() {
        return guiConfig.getSize(GUI_NAME);
    }
}
