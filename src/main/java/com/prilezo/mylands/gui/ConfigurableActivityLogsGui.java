/*
 * Shows the activity log entries fetched for a land's owner as a paged chest inventory, with
 * previous, current, next and back buttons whose material, name, lore and slot come from the
 * activity_logs_menu section of GuiConfig. Each instance is bound to one zero-based page.
 * createInventory lays out that page's entries and buttons, and handleClick maps a clicked slot
 * back to a button name through the same config. Turning a page builds a new instance for the
 * neighbouring page and hands it to GuiManager, so an instance never changes its page.
 */
package com.prilezo.mylands.gui;

import com.prilezo.mylands.model.ActivityLog;
import com.prilezo.mylands.model.Land;
import com.prilezo.mylands.service.ActivityLogService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Land activity logs GUI with pagination support.
 */
public class ConfigurableActivityLogsGui implements LandGui {

    private static final String GUI_NAME = "activity_logs_menu";
    /**
     * Entries fill slots 0 to 44, and page N covers list indexes N*45 up to N*45+44.
     */
    private static final int LOGS_PER_PAGE = 45; // 9x5 grid
    /**
     * Formats timestamps as day/month/year and 24-hour time in the JVM's default time zone, with
     * one formatter shared by every instance.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    private final GuiManager guiManager;
    private final GuiConfig guiConfig;
    private final Land land;
    private final ActivityLogService activityLogService;
    private final int page;
    private final List<ActivityLog> logs;

    public ConfigurableActivityLogsGui(@NotNull GuiManager guiManager, @NotNull GuiConfig guiConfig, @NotNull Land land,
                                       @NotNull ActivityLogService activityLogService) {
        this(guiManager, guiConfig, land, activityLogService, 0);
    }

    public ConfigurableActivityLogsGui(@NotNull GuiManager guiManager, @NotNull GuiConfig guiConfig, @NotNull Land land,
                                       @NotNull ActivityLogService activityLogService, int page) {
        this.guiManager = guiManager;
        this.guiConfig = guiConfig;
        this.land = land;
        this.activityLogService = activityLogService;
        this.page = page;
        // The log list is read once per instance, so every page opened shows the land's logs as
        // they were when that page was built.
        this.logs = activityLogService.getLogs(land.ownerId());
    }

    @Override
    public @NotNull Inventory createInventory() {
        Inventory inv = Bukkit.createInventory(null, getSize(), getTitle());

        // Fill logs
        displayLogs(inv);

        // Navigation buttons
        if (page > 0) {
            // Buttons are placed after the entries, so a button configured on a slot from 0 to 44
            // replaces the entry drawn there.
            createNavigationItem(inv, "previous_page");
        }
        createNavigationItem(inv, "current_page");
        // With 100 logs, page 0 gives 45 < 100 and page 1 gives 90 < 100, but page 2 gives 135, so
        // page index 2 (shown as 3) has no next button.
        if ((page + 1) * LOGS_PER_PAGE < logs.size()) {
            createNavigationItem(inv, "next_page");
        }
        createItem(inv, "back");

        return inv;
    }

    private void displayLogs(@NotNull Inventory inv) {
        int startIndex = page * LOGS_PER_PAGE;
        // Clamping to the list size lets a short last page stop early, and a page past the end
        // gives start >= end and draws nothing.
        int endIndex = Math.min(startIndex + LOGS_PER_PAGE, logs.size());

        for (int i = startIndex; i < endIndex; i++) {
            ActivityLog log = logs.get(i);
            
            Material material = getLogMaterial(log.action());
            ItemStack item = new ItemStack(material);
            ItemMeta meta = item.getItemMeta();
            
            if (meta != null) {
                // Underscores become spaces in the title, so MEMBER_ADDED shows as bold green
                // MEMBER ADDED.
                meta.setDisplayName(getLogColor(log.action()) + log.action().replace("_", " "));
                
                List<String> lore = new ArrayList<>();
                lore.add("§8§m━━━━━━━━━━━━━━━━━━━━");
                lore.add("§7" + log.description());
                lore.add("");
                lore.add("§7📅 " + DATE_FORMAT.format(new Date(log.timestamp())));
                lore.add("§8§m━━━━━━━━━━━━━━━━━━━━");
                
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            
            // Subtracting startIndex puts each page's first entry in slot 0.
            inv.setItem(i - startIndex, item);
        }
    }

    private Material getLogMaterial(String action) {
        return switch (action) {
            case "LAND_CREATED" -> Material.GRASS_BLOCK;
            case "LAND_UPGRADED" -> Material.EXPERIENCE_BOTTLE;
            case "LAND_DELETED" -> Material.BARRIER;
            case "MEMBER_ADDED" -> Material.PLAYER_HEAD;
            case "MEMBER_REMOVED" -> Material.SKELETON_SKULL;
            case "HOME_SET" -> Material.RED_BED;
            case "VISITS_TOGGLED" -> Material.OAK_DOOR;
            case "ZONE_DISPLAYED" -> Material.COMPASS;
            default -> Material.PAPER;
        };
    }

    private String getLogColor(String action) {
        return switch (action) {
            case "LAND_CREATED", "LAND_UPGRADED", "MEMBER_ADDED", "HOME_SET" -> "§a§l";
            case "LAND_DELETED", "MEMBER_REMOVED" -> "§c§l";
            case "VISITS_TOGGLED", "ZONE_DISPLAYED" -> "§e§l";
            default -> "§7§l";
        };
    }

    private void createNavigationItem(@NotNull Inventory inv, @NotNull String itemName) {
        GuiConfig.GuiItemConfig itemConfig = guiConfig.getItem(GUI_NAME, itemName);
        if (itemConfig == null) {
            return;
        }

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("page", String.valueOf(page + 1));
        // Page count rounded up: 100 logs give (100 + 44) / 45 = 3, and with no logs it evaluates
        // to 0.
        placeholders.put("max_page", String.valueOf((logs.size() + LOGS_PER_PAGE - 1) / LOGS_PER_PAGE));
        // prev_page and next_page are one-based like page, so on page index 1 they read 1 and 3.
        placeholders.put("prev_page", String.valueOf(page));
        placeholders.put("next_page", String.valueOf(page + 2));

        ItemStack item = new ItemStack(itemConfig.getMaterial());
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            String name = itemConfig.getName();
            // Tokens in the name are written as {key}, and the lore receives the same map through
            // getLore.
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                name = name.replace("{" + entry.getKey() + "}", entry.getValue());
            }
            meta.setDisplayName(name);
            meta.setLore(itemConfig.getLore(placeholders));
            item.setItemMeta(meta);
        }

        inv.setItem(itemConfig.getSlot(), item);
    }

    private void createItem(@NotNull Inventory inv, @NotNull String itemName) {
        GuiConfig.GuiItemConfig itemConfig = guiConfig.getItem(GUI_NAME, itemName);
        if (itemConfig == null) {
            return;
        }

        ItemStack item = new ItemStack(itemConfig.getMaterial());
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName(itemConfig.getName());
            meta.setLore(itemConfig.getLore(new HashMap<>()));
            item.setItemMeta(meta);
        }

        inv.setItem(itemConfig.getSlot(), item);
    }

    @Override
    public void handleClick(@NotNull Player player, int slot, @NotNull ItemStack item, @NotNull ClickType clickType) {
        // Resolution goes through configured button slots, not through what the inventory holds,
        // so a click on an entry slot that no button is configured on is ignored.
        String itemName = getItemNameBySlot(slot);
        if (itemName == null) {
            return;
        }

        // current_page resolves to a name but has no case here, so clicking it does nothing.
        switch (itemName) {
            case "previous_page" -> handlePreviousPage(player);
            case "next_page" -> handleNextPage(player);
            case "back" -> handleBack(player);
        }
    }

    /**
     * Checks the names in this fixed order and returns the first whose configured slot matches, or
     * null when none does; names without config are skipped.
     */
    private String getItemNameBySlot(int slot) {
        String[] items = {"previous_page", "current_page", "next_page", "back"};
        for (String itemName : items) {
            GuiConfig.GuiItemConfig config = guiConfig.getItem(GUI_NAME, itemName);
            if (config != null && config.getSlot() == slot) {
                return itemName;
            }
        }
        return null;
    }

    private void handlePreviousPage(Player player) {
        // The check is repeated because the previous button's slot still resolves on page 0, even
        // though that button was not drawn there.
        if (page > 0) {
            guiManager.openGui(player, new ConfigurableActivityLogsGui(guiManager, guiConfig, land, activityLogService, page - 1));
        }
    }

    private void handleNextPage(Player player) {
        // Same guard as createInventory, needed because the next button's slot still resolves on
        // the last page.
        if ((page + 1) * LOGS_PER_PAGE < logs.size()) {
            // The new instance fetches the logs again, so the next page reflects entries added
            // since this one opened.
            guiManager.openGui(player, new ConfigurableActivityLogsGui(guiManager, guiConfig, land, activityLogService, page + 1));
        }
    }

    private void handleBack(Player player) {
        // Goes back by closing this view and running the lands menu command as the player.
        player.closeInventory();
        player.performCommand("lands menu");
    }

    @Override
    public @NotNull String getTitle() {
        // Every & in the configured title becomes §, the colour-code prefix.
        return guiConfig.getTitle(GUI_NAME).replace("&", "§");
    }

    @Override
    public int getSize() {
        return guiConfig.getSize(GUI_NAME);
    }
}
