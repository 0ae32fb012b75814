/*
 * Builds a paged chest inventory that shows a land's co-owners as player heads, 45 per page, plus
 * two buttons whose slot, material and text come from the "members_menu" config section. Clicks
 * are mapped back to a member with the same page * 45 + slot arithmetic used when drawing. Both
 * drawing and clicking rebuild the list from land.coOwners(), so each click resolves to the right
 * member only if that collection keeps its order between the two calls. Member actions and buttons
 * hand off to chat instructions or to "lands" commands run as the player.
 */
package com.prilezo.mylands.gui;

import com.prilezo.mylands.model.Grade;
import com.prilezo.mylands.model.Land;
import com.prilezo.mylands.service.GradeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

public class ConfigurableMembersGui implements LandGui {

    private static final String GUI_NAME = "members_menu";
    
    private final GuiConfig guiConfig;
    private final Land land;
    private final GradeService gradeService;
    private final int maxCoOwners;
    /**
     * Zero-based page number; each page covers 45 members.
     */
    private final int page;
    
    public ConfigurableMembersGui(@NotNull GuiConfig guiConfig, @NotNull Land land, @NotNull GradeService gradeService, int maxCoOwners) {
        this(guiConfig, land, gradeService, maxCoOwners, 0);
    }

    public ConfigurableMembersGui(@NotNull GuiConfig guiConfig, @NotNull Land land, @NotNull GradeService gradeService, int maxCoOwners, int page) {
        this.guiConfig = guiConfig;
        this.land = land;
        this.gradeService = gradeService;
        this.maxCoOwners = maxCoOwners;
        this.page = page;
    }

    @Override
    @NotNull
    public Inventory createInventory() {
        // The inventory has no holder; size and title are both read from the config.
        Inventory inv = Bukkit.createInventory(null, getSize(), getTitle());
        
        // Afficher les membres
        displayMembers(inv);
        
        // Créer les boutons
        createItem(inv, "add_member");
        // Buttons are placed after the heads, so a button configured in a slot below 45 replaces
        // the head drawn there.
        createItem(inv, "back");

        return inv;
    }

    /**
     * Affiche les membres dans l'inventaire
     */
    private void displayMembers(@NotNull Inventory inv) {
        List<UUID> members = new ArrayList<>(land.coOwners());
        // For example, page 1 with 50 co-owners gives startIndex 45 and endIndex 50, so members 45
        // to 49 fill slots 0 to 4.
        int startIndex = page * 45;
        int endIndex = Math.min(startIndex + 45, members.size());

        for (int i = startIndex; i < endIndex && i < members.size(); i++) {
            UUID memberId = members.get(i);
            OfflinePlayer member = Bukkit.getOfflinePlayer(memberId);
            // The grade is looked up by owner and member; a null grade leaves out the grade and
            // permission-count lines.
            Grade memberGrade = gradeService.getMemberGrade(land.ownerId(), memberId);

            ItemStack item = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            if (meta != null) {
                meta.setOwningPlayer(member);
                meta.setDisplayName("§b§l" + member.getName());

                List<String> lore = new ArrayList<>();
                lore.add("§8§m━━━━━━━━━━━━━━━━━━━━");
                // Only the first 8 characters of the UUID string are shown.
                lore.add("§7UUID: §e" + memberId.toString().substring(0, 8) + "...");
                lore.add("§7Status: " + (member.isOnline() ? "§aOnline" : "§7Offline"));

                if (memberGrade != null) {
                    lore.add("§7Grade: " + memberGrade.getColoredName());
                    lore.add("§7Permissions: §e" + memberGrade.permissions().size());
                }

                lore.add("§8§m━━━━━━━━━━━━━━━━━━━━");
                lore.add("");
                lore.add("§e▶ Left-click: §7Change grade");
                lore.add("§c▶ Right-click: §7Remove member");

                meta.setLore(lore);
                item.setItemMeta(meta);
            }

            // Subtracting startIndex keeps every head in slots 0 to 44, the range handleClick
            // treats as member slots.
            inv.setItem(i - startIndex, item);
        }
    }

    private void createItem(@NotNull Inventory inv, @NotNull String itemName) {
        GuiConfig.GuiItemConfig itemConfig = guiConfig.getItem(GUI_NAME, itemName);
        // A button missing from the config is not drawn.
        if (itemConfig == null) return;

        Map<String, String> placeholders = getPlaceholders();

        ItemStack item = new ItemStack(itemConfig.getMaterial());
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String name = itemConfig.getName();
            // Each {key} in the name is replaced, here {coowners} and {max_coowners}; the lore
            // gets the same map through getLore.
            for (var entry : placeholders.entrySet()) {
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
        placeholders.put("coowners", String.valueOf(land.coOwners().size()));
        // The configured cap is only displayed here; LandService enforces it.
        placeholders.put("max_coowners", String.valueOf(maxCoOwners));
        return placeholders;
    }

    @Override
    public void handleClick(@NotNull Player player, int slot, @NotNull ItemStack item, @NotNull ClickType clickType) {
        // Vérifier si c'est un clic sur un membre
        if (slot >= 0 && slot < 45) {
            List<UUID> members = new ArrayList<>(land.coOwners());
            // Same mapping as displayMembers: on page 1, slot 3 gives index 48.
            int memberIndex = page * 45 + slot;
            
            // An empty head slot falls through to the button lookup below.
            if (memberIndex < members.size()) {
                UUID memberId = members.get(memberIndex);
                OfflinePlayer member = Bukkit.getOfflinePlayer(memberId);

                // Click types that are neither left nor right do nothing but still return at the
                // end of this branch.
                if (clickType.isLeftClick()) {
                    player.closeInventory();
                    player.sendMessage("§e§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
                    player.sendMessage("§6§lChange Grade for §f" + member.getName());
                    player.sendMessage("§7Use: §e/lands grade assign " + member.getName() + " <gradeId>");
                    player.sendMessage("§7Available grades: §e/lands grade list");
                    player.sendMessage("§e§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
                } else if (clickType.isRightClick()) {
                    player.closeInventory();
                    // The command runs as the clicking player.
                    player.performCommand("lands remove " + member.getName());
                }
                return;
            }
        }

        // Vérifier les boutons de navigation
        String itemName = getItemNameBySlot(slot);
        // Slots holding neither a member nor a configured button are ignored.
        if (itemName == null) return;

        switch (itemName) {
            case "add_member" -> handleAddMember(player);
            case "back" -> handleBack(player);
        }
    }

    private String getItemNameBySlot(int slot) {
        // Only these two button names are checked, in this order, so if both share a slot
        // "add_member" wins.
        String[] items = {"add_member", "back"};
        for (String itemName : items) {
            GuiConfig.GuiItemConfig config = guiConfig.getItem(GUI_NAME, itemName);
            if (config != null && config.getSlot() == slot) {
                return itemName;
            }
        }
        return null;
    }

    private void handleAddMember(Player player) {
        // Only closes the menu and prints how to invite with the command.
        player.closeInventory();
        player.sendMessage("§e§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        player.sendMessage("§6§l👥 Invite a Member");
        player.sendMessage("§7Type the player name in chat:");
        player.sendMessage("§e/lands invite <player>");
        player.sendMessage("§7Or type §ccancel §7to cancel");
        player.sendMessage("§e§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
    }

    private void handleBack(Player player) {
        player.closeInventory();
        // Going back runs the main menu command as the player rather than opening an inventory
        // here.
        player.performCommand("lands menu");
    }

    @Override
    @NotNull
    public String getTitle() {
        // Turns '&' colour codes in the configured title into '§' codes.
        return guiConfig.getTitle(GUI_NAME).replace("&", "§");
    }

    @Override
    public int getSize() {
        // The configured size sets how many slots exist, so page and button slots must fit inside
        // it.
        return guiConfig.getSize(GUI_NAME);
    }
}
