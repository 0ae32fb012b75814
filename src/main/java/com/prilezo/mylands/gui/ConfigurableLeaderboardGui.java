/*
 * Ranks every land into a top-17 leaderboard under one of five categories and shows each as its
 * owner's head in slots 9 to 25 of a chest inventory, alongside category and back buttons
 * configured in the leaderboard_menu section of GuiConfig. The category is fixed per instance.
 * Picking another builds a new instance with that type and opens it through GuiManager, which also
 * re-reads the land list. Lore under each head shows the figure for the selected category, and the
 * title gets the category's label appended.
 */
package com.prilezo.mylands.gui;

import com.prilezo.mylands.model.Land;
import com.prilezo.mylands.service.LandService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Leaderboard GUI showing top players by different categories.
 */
public class ConfigurableLeaderboardGui implements LandGui {

    private static final String GUI_NAME = "leaderboard_menu";

    private final GuiManager guiManager;
    private final GuiConfig guiConfig;
    private final LandService landService;
    /**
     * Set only by the constructor; switching category replaces the whole GUI rather than changing
     * this field.
     */
    private LeaderboardType currentType;

    public enum LeaderboardType {
        LEVEL, SIZE, MEMBERS, WEALTH, QUESTS
    }

    public ConfigurableLeaderboardGui(@NotNull GuiManager guiManager, @NotNull GuiConfig guiConfig, @NotNull LandService landService) {
        // Opens on the level ranking.
        this(guiManager, guiConfig, landService, LeaderboardType.LEVEL);
    }

    public ConfigurableLeaderboardGui(@NotNull GuiManager guiManager, @NotNull GuiConfig guiConfig, @NotNull LandService landService, @NotNull LeaderboardType type) {
        this.guiManager = guiManager;
        this.guiConfig = guiConfig;
        this.landService = landService;
        this.currentType = type;
    }

    @Override
    public @NotNull Inventory createInventory() {
        Inventory inv = Bukkit.createInventory(null, getSize(), getTitle());

        // Category buttons
        createItem(inv, "level");
        createItem(inv, "size");
        createItem(inv, "members");
        createItem(inv, "wealth");
        createItem(inv, "quests");

        // Display leaderboard
        displayLeaderboard(inv);

        // Back button
        createItem(inv, "back");

        return inv;
    }

    private void displayLeaderboard(@NotNull Inventory inv) {
        List<Land> allLands = new ArrayList<>(landService.getAllLands());
        
        // Stream sorting is stable here, so lands that tie keep the order getAllLands returned
        // them in.
        List<Land> sortedLands = switch (currentType) {
            case LEVEL -> allLands.stream()
                .sorted(Comparator.comparingInt(Land::level).reversed())
                .limit(17)
                .collect(Collectors.toList());
            // Negating the key sorts largest first, matching the reversed comparator used for
            // level. The key is the area, both extents together.
            case SIZE -> allLands.stream()
                .sorted(Comparator.comparingInt((Land l) -> -l.cuboid().getSizeX() * l.cuboid().getSizeZ()))
                .limit(17)
                .collect(Collectors.toList());
            // Ranks by co-owner count, most first.
            case MEMBERS -> allLands.stream()
                .sorted(Comparator.comparingInt((Land l) -> -l.coOwners().size()))
                .limit(17)
                .collect(Collectors.toList());
            // The value is level times 10000, so this order matches the level order; a level 3
            // land is worth 30000.
            case WEALTH -> allLands.stream()
                .sorted(Comparator.comparingInt((Land l) -> -(l.level() * 10000)))
                .limit(17)
                .collect(Collectors.toList());
            // The quests ranking sorts by level, the same key as LEVEL.
            case QUESTS -> allLands.stream()
                .sorted(Comparator.comparingInt(Land::level).reversed())
                .limit(17)
                .collect(Collectors.toList());
        };

        // Display top 17 lands (slots 9-25)
        for (int i = 0; i < Math.min(sortedLands.size(), 17); i++) {
            Land land = sortedLands.get(i);
            // getOfflinePlayer returns a player for any UUID, so every land gets a head whether or
            // not its owner is online.
            OfflinePlayer player = Bukkit.getOfflinePlayer(land.ownerId());
            
            ItemStack item = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            if (meta != null) {
                meta.setOwningPlayer(player);
                String rank = getRankColor(i + 1) + "#" + (i + 1);
                meta.setDisplayName(rank + " §f" + player.getName());
                
                List<String> lore = new ArrayList<>();
                lore.add("§8§m━━━━━━━━━━━━━━━━━━━━");
                lore.add("§7Land: §e" + land.name());
                
                switch (currentType) {
                    case LEVEL -> lore.add("§7⭐ Level: §e" + land.level());
                    case SIZE -> {
                        int size = land.cuboid().getSizeX();
                        // Both extents are shown here, as the ranking uses both.
                        lore.add("§7📏 Size: §b" + size + "x" + land.cuboid().getSizeZ());
                    }
                    case MEMBERS -> lore.add("§7👥 Members: §d" + land.coOwners().size());
                    // Same level times 10000 figure that the wealth ranking sorts by.
                    case WEALTH -> lore.add("§7💰 Value: §6" + (land.level() * 10000) + " coins");
                    case QUESTS -> lore.add("§7📜 Quests: §50");
                }
                
                lore.add("§8§m━━━━━━━━━━━━━━━━━━━━");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            
            // Rank 1 lands in slot 9 and rank 17 in slot 25. Heads are placed after the category
            // buttons and before back, so a head covers a category button configured in that
            // range, and back covers a head.
            inv.setItem(9 + i, item);
        }
    }

    /**
     * Ranks 1 to 3 get bold gold, gray and red, and every later rank plain yellow.
     */
    private String getRankColor(int rank) {
        return switch (rank) {
            case 1 -> "§6§l";
            case 2 -> "§7§l";
            case 3 -> "§c§l";
            default -> "§e";
        };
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
            // The lore is copied into a new list, so the selection marker is appended without
            // touching the list getLore returned.
            List<String> lore = new ArrayList<>(itemConfig.getLore(new HashMap<>()));
            
            // Add current selection indicator
            if (isCurrentCategory(itemName)) {
                lore.add("");
                lore.add("§a§l✔ Currently Selected");
            }
            
            meta.setLore(lore);
            item.setItemMeta(meta);
        }

        inv.setItem(itemConfig.getSlot(), item);
    }

    /**
     * Maps a button name to the category it selects; back and any unknown name are never current.
     */
    private boolean isCurrentCategory(String itemName) {
        return switch (itemName) {
            case "level" -> currentType == LeaderboardType.LEVEL;
            case "size" -> currentType == LeaderboardType.SIZE;
            case "members" -> currentType == LeaderboardType.MEMBERS;
            case "wealth" -> currentType == LeaderboardType.WEALTH;
            case "quests" -> currentType == LeaderboardType.QUESTS;
            default -> false;
        };
    }

    @Override
    public void handleClick(@NotNull Player player, int slot, @NotNull ItemStack item, @NotNull ClickType clickType) {
        // Slots 9 to 25 resolve to null unless a button is configured on them, so clicking a head
        // does nothing.
        String itemName = getItemNameBySlot(slot);
        if (itemName == null) {
            return;
        }

        switch (itemName) {
            case "level" -> switchCategory(player, LeaderboardType.LEVEL);
            case "size" -> switchCategory(player, LeaderboardType.SIZE);
            case "members" -> switchCategory(player, LeaderboardType.MEMBERS);
            case "wealth" -> switchCategory(player, LeaderboardType.WEALTH);
            case "quests" -> switchCategory(player, LeaderboardType.QUESTS);
            case "back" -> handleBack(player);
        }
    }

    private void switchCategory(Player player, LeaderboardType type) {
        // Clicking the category already shown does nothing, because the rebuilt view would be the
        // same.
        if (currentType != type) {
            guiManager.openGui(player, new ConfigurableLeaderboardGui(guiManager, guiConfig, landService, type));
        }
    }

    private String getItemNameBySlot(int slot) {
        // Names are checked in this order and the first configured slot match wins, so when two
        // buttons share a slot the earlier name takes the click.
        String[] items = {"level", "size", "members", "wealth", "quests", "back"};
        for (String itemName : items) {
            GuiConfig.GuiItemConfig config = guiConfig.getItem(GUI_NAME, itemName);
            if (config != null && config.getSlot() == slot) {
                return itemName;
            }
        }
        return null;
    }

    private void handleBack(Player player) {
        player.closeInventory();
        // Goes back by closing this view and running the lands menu command as the player.
        player.performCommand("lands menu");
    }

    @Override
    public @NotNull String getTitle() {
        String title = guiConfig.getTitle(GUI_NAME).replace("&", "§");
        String typeStr = switch (currentType) {
            case LEVEL -> "Levels";
            case SIZE -> "Sizes";
            case MEMBERS -> "Communities";
            case WEALTH -> "Wealth";
            case QUESTS -> "Questers";
        };
        // Appends the category label, so a configured title of &6Top becomes §6Top §8- §eLevels on
        // the level view.
        return title + " §8- §e" + typeStr;
    }

    @Override
    public int getSize() {
        return guiConfig.getSize(GUI_NAME);
    }
}
