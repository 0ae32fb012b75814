package com.prilezo.mylands.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * A chest menu opened through the GuiManager, which hands it the clicks made in it.
 */
public interface LandGui {

    /**
     * Called once per openGui. The returned instance is what GuiManager matches clicks against.
     */
    @NotNull
    Inventory createInventory();

    /**
     * Called for a click on a filled slot of this menu; slot is the raw slot.
     */
    void handleClick(@NotNull Player player, int slot, @NotNull ItemStack item, @NotNull ClickType clickType);

    @NotNull
    String getTitle();

    /**
     * Must be a multiple of 9, at most 54, for a chest inventory.
     */
    int getSize();
}
