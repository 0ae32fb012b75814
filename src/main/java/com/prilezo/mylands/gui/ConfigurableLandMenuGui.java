/*
 * Builds the main land menu as a chest inventory whose ten buttons each take material, name, lore
 * and slot from the land_menu section of GuiConfig, with {key} tokens filled from the land's
 * current state. handleClick maps a clicked slot back to a button name through the same config.
 * Depending on the button, it runs a lands subcommand as the player, closes the inventory, or
 * closes it and opens another GUI through GuiManager. The services and ConfigManager are held only
 * to build those sub-GUIs and the placeholder values.
 */
package com.prilezo.mylands.gui;

import com.prilezo.mylands.config.ConfigManager;
import com.prilezo.mylands.model.Land;
import com.prilezo.mylands.service.ActivityLogService;
import com.prilezo.mylands.service.GradeService;
import com.prilezo.mylands.service.LandService;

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
 * Main land menu GUI.
 */
public class ConfigurableLandMenuGui implements LandGui {

    private static final String GUI_NAME = "land_menu";

    private final GuiManager guiManager;
    private final GuiConfig guiConfig;
    private final Land land;
    private final LandService landService;
    private final GradeService gradeService;
    private final ActivityLogService activityLogService;
    private final ConfigManager configManager;

    public ConfigurableLandMenuGui(@NotNull GuiManager guiManager, @NotNull GuiConfig guiConfig, @NotNull Land land,
                                   @NotNull LandService landService, @NotNull GradeService gradeService,
                                   @NotNull ActivityLogService activityLogService, @NotNull ConfigManager configManager) {
        this.guiManager = guiManager;
        this.guiConfig = guiConfig;
        this.land = land;
        this.landService = landService;
        this.gradeService = gradeService;
        this.activityLogService = activityLogService;
        this.configManager = configManager;
    }

    @Override
    public @NotNull Inventory createInventory() {
        Inventory inv = Bukkit.createInventory(null, getSize(), getTitle());

        // Items with no config are skipped, and if two share a slot, the one created later in this
        // sequence is the one shown.
        createItem(inv, "info");
        createItem(inv, "upgrade");
        createItem(inv, "members");
        createItem(inv, "settings");
        createItem(inv, "home");
        createItem(inv, "logs");
        createItem(inv, "quests");
        createItem(inv, "leaderboard");
        createItem(inv, "grades");
        createItem(inv, "close");

        return inv;
    }

    private void createItem(@NotNull Inventory inv, @NotNull String itemName) {
        GuiConfig.GuiItemConfig itemConfig = guiConfig.getItem(GUI_NAME, itemName);
        if (itemConfig == null) {
            return;
        }

        // The placeholder map is rebuilt for every item, so each button reads the land and the
        // owner's online state at the moment it is built.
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
        // getPlayer finds only online players, so an offline owner shows as Unknown.
        Player owner = Bukkit.getPlayer(land.ownerId());
        placeholders.put("owner", owner != null ? owner.getName() : "Unknown");
        placeholders.put("name", land.name());
        placeholders.put("level", String.valueOf(land.level()));
        placeholders.put("next_level", String.valueOf(land.level() + 1));
        // size reports only the X extent of the land's cuboid.
        int size = land.cuboid().getSizeX();
        placeholders.put("size", String.valueOf(size));
        placeholders.put("coowners", String.valueOf(land.coOwners().size()));
        placeholders.put("max_coowners", String.valueOf(configManager.getMaxCoOwners()));
        placeholders.put("visits_status", land.visitsOpen() ? "§aOpen" : "§cClosed");
        // The cost is the upgrade price of the level after the current one, so level 3 looks up
        // level 4; when the config defines no such level, it reads Max Level.
        placeholders.put("cost", configManager.getLandLevel(land.level() + 1)
                .map(next -> String.valueOf(next.upgradeCost())).orElse("Max Level"));
        return placeholders;
    }

    @Override
    public void handleClick(@NotNull Player player, int slot, @NotNull ItemStack item, @NotNull ClickType clickType) {
        // If two buttons share a slot, the click goes to the one earlier in getItemNameBySlot's
        // list, which can differ from the item drawn there by createInventory.
        String itemName = getItemNameBySlot(slot);
        if (itemName == null) {
            return;
        }

        // info resolves to a name but has no case here, so clicking it does nothing.
        switch (itemName) {
            case "upgrade" -> handleUpgrade(player);
            case "members" -> handleMembers(player);
            case "settings" -> handleSettings(player);
            case "home" -> handleHome(player, clickType);
            case "logs" -> handleLogs(player);
            case "quests" -> handleQuests(player);
            case "leaderboard" -> handleLeaderboard(player);
            case "grades" -> handleGrades(player);
            case "close" -> player.closeInventory();
        }
    }

    private String getItemNameBySlot(int slot) {
        // Names are checked in this order and the first configured slot match wins; names without
        // config are skipped.
        String[] items = {"info", "upgrade", "members", "settings", "home", "logs", "quests", "leaderboard", "grades", "close"};
        for (String itemName : items) {
            GuiConfig.GuiItemConfig config = guiConfig.getItem(GUI_NAME, itemName);
            if (config != null && config.getSlot() == slot) {
                return itemName;
            }
        }
        return null;
    }

    private void handleUpgrade(Player player) {
        player.closeInventory();
        player.performCommand("lands upgrade");
    }

    private void handleMembers(Player player) {
        player.closeInventory();
        // The members view gets the co-owner cap read from config at the moment it is opened.
        guiManager.openGui(player, new ConfigurableMembersGui(guiConfig, land, gradeService, configManager.getMaxCoOwners()));
    }

    private void handleSettings(Player player) {
        player.closeInventory();
        // The refund passed to settings is computed from the land's current level.
        guiManager.openGui(player, new ConfigurableSettingsGui(guiConfig, land, configManager.calculateDeletionRefund(land.level())));
    }

    private void handleHome(Player player, ClickType clickType) {
        player.closeInventory();
        // The inventory is closed before the click type is checked, so a click that is neither
        // left nor right, such as a middle click, only closes the menu.
        if (clickType.isLeftClick()) {
            player.performCommand("lands home");
        } else if (clickType.isRightClick()) {
            player.performCommand("lands sethome");
        }
    }

    private void handleLogs(Player player) {
        player.closeInventory();
        // The logs view opens on its first page.
        guiManager.openGui(player, new ConfigurableActivityLogsGui(guiManager, guiConfig, land, activityLogService));
    }

    private void handleQuests(Player player) {
        player.closeInventory();
        guiManager.openGui(player, new ConfigurableQuestsGui(guiConfig));
    }

    private void handleLeaderboard(Player player) {
        player.closeInventory();
        guiManager.openGui(player, new ConfigurableLeaderboardGui(guiManager, guiConfig, landService));
    }

    private void handleGrades(Player player) {
        player.closeInventory();
        guiManager.openGui(player, new GradesMenuGui(guiManager, land, gradeService));
    }

    @Override
    public @NotNull String getTitle() {
        String title = guiConfig.getTitle(GUI_NAME);
        // Every & in the configured title becomes §, the colour-code prefix.
        return title.replace("&", "§");
    }

    @Override
    public int getSize() {
        return guiConfig.getSize(GUI_NAME);
    }
}
