/*
 * Builds and drives a chest menu that lists a fixed set of five land quests, followed by a back
 * button whose slot, material, name and lore come from GuiConfig under the quests_menu key. The
 * quest list is created once in the constructor and never changes, so createInventory and
 * handleClick read the same list and agree on which quest sits in which slot. Clicking an
 * unfinished quest prints its details to chat. Clicking the back button closes the menu and runs
 * the lands menu command as the player.
 */
package com.prilezo.mylands.gui;

import com.prilezo.mylands.model.Quest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
 * Configurable quests GUI implementation
 * Displays land quests and objectives
 */
public class ConfigurableQuestsGui implements LandGui {

    /**
     * Prefix for every GuiConfig lookup in this class: the back item resolves as quests_menu.back,
     * and the title and size as quests_menu.title and quests_menu.size.
     */
    private static final String GUI_NAME = "quests_menu";

    private final GuiConfig guiConfig;
    /**
     * A quest's index in this list equals the inventory slot of its icon, because displayQuests
     * fills slots from 0 in list order and handleClick reads quests.get(slot) back.
     */
    private final List<Quest> quests;

    public ConfigurableQuestsGui(@NotNull GuiConfig guiConfig) {
        this.guiConfig = guiConfig;
        this.quests = generateSampleQuests();
    }

    /**
     * Generate a fixed list of sample quests
     */
    private List<Quest> generateSampleQuests() {
        // The completed flags and progress text are fixed strings, not computed from any land, so
        // every instance of this menu shows the same state.
        List<Quest> sampleQuests = new ArrayList<>();
        
        sampleQuests.add(new Quest(
            "first_land",
            "§a§lFirst Steps",
            "§7Create your first land",
            Material.GRASS_BLOCK,
            Arrays.asList(
                "§7Create a land",
                "§7Reward: §6500 coins"
            ),
            500,
            true  // Completed
        ));
        
        sampleQuests.add(new Quest(
            "upgrade_level_5",
            "§e§lGrowing Up",
            "§7Reach level 5",
            Material.EXPERIENCE_BOTTLE,
            Arrays.asList(
                "§7Upgrade to level §e5",
                "§7Progress: §e3§7/§e5",
                "§7Reward: §61000 coins"
            ),
            1000,
            false  // Not completed
        ));
        
        sampleQuests.add(new Quest(
            "invite_members",
            "§b§lTeam Builder",
            "§7Invite 3 co-owners",
            Material.PLAYER_HEAD,
            Arrays.asList(
                "§7Invite §b3 §7members",
                "§7Progress: §b1§7/§b3",
                "§7Reward: §6750 coins"
            ),
            750,
            false
        ));
        
        sampleQuests.add(new Quest(
            "set_home",
            "§d§lHome Sweet Home",
            "§7Set a home point",
            Material.RED_BED,
            Arrays.asList(
                "§7Set your home location",
                "§7Reward: §6250 coins"
            ),
            250,
            false
        ));
        
        sampleQuests.add(new Quest(
            "open_visits",
            "§6§lWelcoming Host",
            "§7Open your land to visits",
            Material.OAK_DOOR,
            Arrays.asList(
                "§7Enable public visits",
                "§7Reward: §6300 coins"
            ),
            300,
            false
        ));
        
        return sampleQuests;
    }

    @Override
    @NotNull
    public Inventory createInventory() {
        // Quests are placed before the back button, so if the configured back slot falls inside
        // the quest range the back item replaces that quest's icon. A click on that slot is still
        // handled as a quest click, because handleClick checks the quest range first.
        Inventory inv = Bukkit.createInventory(null, getSize(), getTitle());

        // Fill with quests
        displayQuests(inv);

        // Back button
        createItem(inv, "back");

        return inv;
    }

    /**
     * Display quests in GUI
     */
    private void displayQuests(@NotNull Inventory inv) {
        // slot advances in step with i, so quest i always lands in slot i. The cap of 26 keeps
        // icons inside slots 0–25, short of the last slot of the default 27-slot menu.
        int slot = 0;
        for (int i = 0; i < Math.min(quests.size(), 26); i++) {
            Quest quest = quests.get(i);
            ItemStack item = new ItemStack(quest.material());
            ItemMeta meta = item.getItemMeta();
            
            // getItemMeta can return null (for example for air). In that case the icon is placed
            // bare, without name or lore.
            if (meta != null) {
                meta.setDisplayName(quest.name());
                
                // Lore layout: struck-through rule, description, blank line, objective lines,
                // rule, blank line, then a footer chosen by quest.completed().
                List<String> lore = new ArrayList<>();
                lore.add("§8§m━━━━━━━━━━━━━━━━━━━━");
                lore.add(quest.description());
                lore.add("");
                lore.addAll(quest.objectives());
                lore.add("§8§m━━━━━━━━━━━━━━━━━━━━");
                
                if (quest.completed()) {
                    lore.add("");
                    lore.add("§a§l✔ COMPLETED");
                } else {
                    lore.add("");
                    lore.add("§e▶ Click to track");
                }
                
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            
            inv.setItem(slot++, item);
        }
    }

    /**
     * Create item from GUI configuration
     */
    private void createItem(@NotNull Inventory inv, @NotNull String itemName) {
        // Returns without placing anything when quests_menu has no back entry in its items
        // section. getItemNameBySlot then also returns null, so no slot acts as back.
        GuiConfig.GuiItemConfig itemConfig = guiConfig.getItem(GUI_NAME, itemName);
        if (itemConfig == null) return;

        ItemStack item = new ItemStack(itemConfig.getMaterial());
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName(itemConfig.getName());
            // The empty placeholder map means lore lines only get & turned into the § color
            // prefix; {key} tokens are left as written.
            meta.setLore(itemConfig.getLore(new HashMap<>()));
            item.setItemMeta(meta);
        }

        inv.setItem(itemConfig.getSlot(), item);
    }

    @Override
    public void handleClick(@NotNull Player player, int slot, @NotNull ItemStack item, @NotNull ClickType clickType) {
        // Click on quest
        if (slot >= 0 && slot < Math.min(quests.size(), 26)) {
            // Same bound as displayQuests, so slot is always a valid list index. Negative slots
            // and slots from 26 upward fall through to the back-button check.
            Quest quest = quests.get(slot);
            
            // Completed quests only get a one-line notice. Open quests print their name,
            // description and objectives between two rules; nothing is stored.
            if (!quest.completed()) {
                player.sendMessage("§e§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
                player.sendMessage(quest.name());
                player.sendMessage(quest.description());
                player.sendMessage("");
                quest.objectives().forEach(player::sendMessage);
                player.sendMessage("§e§l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
            } else {
                player.sendMessage("§a✔ This quest is already completed!");
            }
            // Returning here keeps a quest click from also being matched against the back-button
            // slot.
            return;
        }

        // Back button
        String itemName = getItemNameBySlot(slot);
        if (itemName != null && itemName.equals("back")) {
            handleBack(player);
        }
    }

    private String getItemNameBySlot(int slot) {
        // Only the back item is recognised; every other slot returns null and its click is
        // ignored.
        GuiConfig.GuiItemConfig config = guiConfig.getItem(GUI_NAME, "back");
        if (config != null && config.getSlot() == slot) return "back";
        return null;
    }

    private void handleBack(Player player) {
        // Closes first, then runs lands menu as if the player had typed it, under the player's own
        // permissions.
        player.closeInventory();
        player.performCommand("lands menu");
    }

    @Override
    @NotNull
    public String getTitle() {
        // Config titles use & for color codes, and every & is turned into §, e.g. &6Quests becomes
        // §6Quests. A missing title defaults to &6GUI.
        return guiConfig.getTitle(GUI_NAME).replace("&", "§");
    }

    @Override
    public int getSize() {
        // Falls back to 27 when quests_menu.size is absent.
        return guiConfig.getSize(GUI_NAME);
    }
}
