/*
 * Builds a 27-slot menu each time it is opened, from the grade list that GradeService returns for
 * the land's owner. Grade number i goes into slot i, and an arrow goes into slot 22. handleClick
 * asks for the list again and treats the clicked slot as an index into it. A click therefore
 * selects the grade shown there only while both lists keep the same order. The arrow closes the
 * menu and runs the land menu command as the player.
 */
package com.prilezo.mylands.gui;

import com.prilezo.mylands.model.Grade;
import com.prilezo.mylands.model.Land;
import com.prilezo.mylands.service.GradeService;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Lists a land's grades, highest priority first, from slot 0; clicking one opens its permissions.
 */
public class GradesMenuGui implements LandGui {

    /**
     * Slot 22 is the middle of the bottom row of a 27-slot menu, and it also caps how many grades
     * can be shown at 22.
     */
    private static final int BACK_SLOT = 22;

    private final GuiManager guiManager;
    private final Land land;
    private final GradeService gradeService;

    public GradesMenuGui(@NotNull GuiManager guiManager, @NotNull Land land, @NotNull GradeService gradeService) {
        this.guiManager = guiManager;
        this.land = land;
        this.gradeService = gradeService;
    }

    @Override
    public @NotNull Inventory createInventory() {
        // No holder is set; GuiManager recognises this menu by the identity of the returned
        // inventory.
        Inventory inv = Bukkit.createInventory(null, getSize(), getTitle());

        List<Grade> grades = gradeService.getGrades(land.ownerId());
        // The cap stops grades from overwriting the back arrow; with 30 grades only the first 22
        // fill slots 0 to 21.
        for (int i = 0; i < Math.min(grades.size(), BACK_SLOT); i++) {
            inv.setItem(i, createGradeItem(grades.get(i)));
        }

        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta meta = back.getItemMeta();
        // Bukkit may return null meta, in which case the item is placed without a name or lore.
        if (meta != null) {
            meta.setDisplayName("§e§l← Back");
            meta.setLore(List.of("§7Return to the land menu"));
            back.setItemMeta(meta);
        }
        inv.setItem(BACK_SLOT, back);

        return inv;
    }

    private ItemStack createGradeItem(@NotNull Grade grade) {
        // An icon name that matches no Material falls back to NAME_TAG.
        Material material = Material.getMaterial(grade.icon());
        ItemStack item = new ItemStack(material != null ? material : Material.NAME_TAG);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(grade.getColoredName());

            List<String> lore = new ArrayList<>();
            lore.add("§7ID: §e" + grade.id());
            lore.add("§7Priority: §e" + grade.priority());
            // Only the number of permissions is shown, not which ones.
            lore.add("§7Permissions: §e" + grade.permissions().size());
            if (grade.isDefault()) {
                lore.add("§aDefault grade");
            }
            // An empty lore line separates the details from the click hint.
            lore.add("");
            lore.add("§e▶ Click to edit permissions");

            meta.setLore(lore);
            item.setItemMeta(meta);
        }

        return item;
    }

    @Override
    public void handleClick(@NotNull Player player, int slot, @NotNull ItemStack item, @NotNull ClickType clickType) {
        if (slot == BACK_SLOT) {
            player.closeInventory();
            // performCommand runs the command as the player, so that command's own permission
            // checks apply.
            player.performCommand("lands menu");
            return;
        }

        // The grades are fetched again at click time, not kept from createInventory.
        List<Grade> grades = gradeService.getGrades(land.ownerId());
        // Slots past the end of the list hold no grade and are ignored.
        if (slot < grades.size()) {
            // Opening through the manager replaces this menu as the player's recorded one.
            guiManager.openGui(player, new GradePermissionsGui(guiManager, land, grades.get(slot), gradeService));
        }
    }

    @Override
    public @NotNull String getTitle() {
        return "§5§lGrades §8- §f" + land.name();
    }

    @Override
    public int getSize() {
        return 27;
    }
}
