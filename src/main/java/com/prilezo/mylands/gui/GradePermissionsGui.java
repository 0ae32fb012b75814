/*
 * Shows every land permission as a toggle for one grade and writes each change through
 * GradeService at once. The slot layout is fixed at 54 slots: permission icons fill slots 0–44 in
 * LandPermission.values() order, and the bottom row holds back at 45, toggle-all at 49 and save at
 * 53. Grade values are never edited in place. Each change builds a new Grade with the altered
 * permission set, saves it, then replaces the grade field, so the redraw opened through GuiManager
 * shows the new state. Save only closes the menu and reports, since the changes are already
 * stored.
 */
package com.prilezo.mylands.gui;

import com.prilezo.mylands.model.Grade;
import com.prilezo.mylands.model.Land;
import com.prilezo.mylands.model.LandPermission;
import com.prilezo.mylands.service.GradeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * GUI for managing permissions of a specific grade
 * Shows all permissions and allows toggling them on/off
 */
public class GradePermissionsGui implements LandGui {

    private final GuiManager guiManager;
    private final Land land;
    /**
     * Not final: it is replaced after every update, so later renders, the title and the save
     * message all use the latest grade.
     */
    private Grade grade;
    private final GradeService gradeService;

    public GradePermissionsGui(
            @NotNull GuiManager guiManager,
            @NotNull Land land,
            @NotNull Grade grade,
            @NotNull GradeService gradeService) {
        this.guiManager = guiManager;
        this.land = land;
        this.grade = grade;
        this.gradeService = gradeService;
    }

    @Override
    @NotNull
    public Inventory createInventory() {
        // The size is hardcoded to 54 here and in getSize; the slot numbers below and in
        // handleClick assume six rows.
        Inventory inv = Bukkit.createInventory(null, 54, getTitle());

        // Permission items
        LandPermission[] permissions = LandPermission.values();
        // Slot i shows permissions[i]. Any permissions past the 45th get no slot and cannot be
        // toggled from this menu.
        for (int i = 0; i < Math.min(permissions.length, 45); i++) {
            inv.setItem(i, createPermissionItem(permissions[i]));
        }

        // Bottom row: actions
        inv.setItem(49, createToggleAllButton());
        inv.setItem(53, createSaveButton());
        inv.setItem(45, createBackButton());

        return inv;
    }

    /**
     * Create permission toggle item
     */
    private ItemStack createPermissionItem(@NotNull LandPermission permission) {
        boolean hasPermission = grade.hasPermission(permission);
        // The icon is looked up by material name. An unrecognized name makes getMaterial return
        // null, and the icon falls back to paper.
        Material material = Material.getMaterial(permission.getIconMaterial());
        if (material == null) material = Material.PAPER;

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            // The green check or red cross prefix mirrors hasPermission, as does the Status line
            // below.
            String status = hasPermission ? "§a✔ " : "§c✖ ";
            meta.setDisplayName(status + permission.getColoredName());
            
            List<String> lore = new ArrayList<>();
            lore.add("§8§m━━━━━━━━━━━━━━━━━━━━");
            lore.add(permission.getDescription());
            lore.add("§8§m━━━━━━━━━━━━━━━━━━━━");
            lore.add("");
            lore.add("§7Status: " + (hasPermission ? "§aEnabled" : "§cDisabled"));
            lore.add("");
            lore.add("§e▶ Click to toggle");
            
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        
        return item;
    }

    /**
     * Create "Toggle All" button
     */
    private ItemStack createToggleAllButton() {
        ItemStack item = new ItemStack(Material.COMMAND_BLOCK);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName("§6§lToggle All");
            
            List<String> lore = new ArrayList<>();
            lore.add("§8§m━━━━━━━━━━━━━━━━━━━━");
            lore.add("§7Enable or disable all permissions");
            lore.add("§8§m━━━━━━━━━━━━━━━━━━━━");
            lore.add("");
            lore.add("§e▶ Left-click: §aEnable all");
            lore.add("§e▶ Right-click: §cDisable all");
            
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        
        return item;
    }

    /**
     * Create save button
     */
    private ItemStack createSaveButton() {
        ItemStack item = new ItemStack(Material.EMERALD);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName("§a§l✔ Save Changes");
            
            List<String> lore = new ArrayList<>();
            lore.add("§8§m━━━━━━━━━━━━━━━━━━━━");
            lore.add("§7Save permission changes");
            lore.add("§8§m━━━━━━━━━━━━━━━━━━━━");
            lore.add("");
            lore.add("§e▶ Click to save!");
            
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        
        return item;
    }

    /**
     * Create back button
     */
    private ItemStack createBackButton() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName("§e§l← Back");
            
            List<String> lore = new ArrayList<>();
            lore.add("§7Return to grades menu");
            
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        
        return item;
    }

    @Override
    public void handleClick(@NotNull Player player, int slot, @NotNull ItemStack item, 
                           @NotNull ClickType clickType) {
        // values() returns the same order that createInventory used, so the slot indexes the
        // permission drawn there.
        LandPermission[] permissions = LandPermission.values();
        
        // Click on permission item
        if (slot >= 0 && slot < Math.min(permissions.length, 45)) {
            LandPermission permission = permissions[slot];
            // The toggle is saved at once, and reopening this same instance redraws the menu from
            // the updated grade.
            togglePermission(permission);
            guiManager.openGui(player, this);  // Refresh GUI
            return;
        }

        // Click Toggle All button
        if (slot == 49) {
            // Left click enables all and right click disables all. Other click types change
            // nothing but still trigger the redraw.
            if (clickType.isLeftClick()) {
                enableAllPermissions();
            } else if (clickType.isRightClick()) {
                disableAllPermissions();
            }
            guiManager.openGui(player, this);  // Refresh GUI
            return;
        }

        // Click Save button
        if (slot == 53) {
            handleSave(player);
            return;
        }

        // Click Back button
        if (slot == 45) {
            player.closeInventory();
            // Opens a fresh grades menu for the same land and service; this permissions menu is
            // not reused.
            guiManager.openGui(player, new GradesMenuGui(guiManager, land, gradeService));
            return;
        }
    }

    /**
     * Toggle a single permission
     */
    private void togglePermission(@NotNull LandPermission permission) {
        // Copied into a HashSet because the current set may be the unmodifiable Set.of or
        // Collections.emptySet from the bulk actions, and those reject add and remove.
        Set<LandPermission> newPermissions = new HashSet<>(grade.permissions());
        
        if (newPermissions.contains(permission)) {
            newPermissions.remove(permission);
        } else {
            newPermissions.add(permission);
        }
        
        // Every other field is carried over unchanged; only the permission set differs.
        Grade updatedGrade = new Grade(
            grade.id(),
            grade.landOwnerId(),
            grade.name(),
            grade.color(),
            grade.icon(),
            grade.priority(),
            newPermissions,
            grade.isDefault()
        );
        
        // The update is stored before the field is swapped, so if updateGrade throws, the field
        // still holds the old grade.
        gradeService.updateGrade(updatedGrade);
        grade = updatedGrade;
    }

    /**
     * Enable all permissions
     */
    private void enableAllPermissions() {
        // Set.of over the enum constants gives an immutable set of every permission. values()
        // holds no duplicates, which Set.of would reject.
        Grade updatedGrade = new Grade(
            grade.id(),
            grade.landOwnerId(),
            grade.name(),
            grade.color(),
            grade.icon(),
            grade.priority(),
            Set.of(LandPermission.values()),  // All permissions
            grade.isDefault()
        );
        
        gradeService.updateGrade(updatedGrade);
        grade = updatedGrade;
    }

    /**
     * Disable all permissions
     */
    private void disableAllPermissions() {
        // Collections.emptySet is immutable as well; the copy in togglePermission keeps later
        // single toggles working.
        Grade updatedGrade = new Grade(
            grade.id(),
            grade.landOwnerId(),
            grade.name(),
            grade.color(),
            grade.icon(),
            grade.priority(),
            Collections.emptySet(),  // No permissions
            grade.isDefault()
        );
        
        gradeService.updateGrade(updatedGrade);
        grade = updatedGrade;
    }

    /**
     * Handle save and close
     */
    private void handleSave(Player player) {
        // Nothing is written here, because each toggle was already passed to updateGrade. The
        // count is the size of the current grade's set, e.g. 3 after enabling three permissions
        // one by one.
        player.closeInventory();
        player.sendMessage("§a§l✔ Permissions saved for grade " + grade.getColoredName());
        player.sendMessage("§7Total permissions: §e" + grade.permissions().size());
    }

    @Override
    @NotNull
    public String getTitle() {
        // Uses the plain grade name rather than getColoredName, and reads the current grade field
        // each time the inventory is built.
        return "§5§l⚙ " + grade.name() + " Permissions";
    }

    @Override
    public int getSize() {
        return 54;  // 6 rows (5 for permissions, 1 for actions)
    }
}
