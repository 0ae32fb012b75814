/*
 * Reads GUI layouts from a FileConfiguration whose top-level keys are GUI names, each of which may
 * hold an items section plus title and size values. Item entries are parsed once in the
 * constructor into GuiItemConfig objects kept in a flat map keyed guiName.itemName. Titles and
 * sizes are read from the configuration on every call. GuiItemConfig turns & into the § color
 * prefix when names and lore are read. It can also pick an alternate material and name for an open
 * or closed state, and fill {key} placeholders in lore.
 */
package com.prilezo.mylands.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration manager for GUI items
 * Loads item properties from the given configuration
 */
public class GuiConfig {

    private final FileConfiguration config;
    /**
     * Keys take the form guiKey + '.' + itemKey, e.g. settings_menu.visits. getItem builds the
     * same form, so both sides must join with a single dot.
     */
    private final Map<String, GuiItemConfig> itemConfigs;

    public GuiConfig(@NotNull FileConfiguration config) {
        this.config = config;
        this.itemConfigs = new HashMap<>();
        loadConfigs();
    }

    /**
     * Load all GUI configurations
     */
    private void loadConfigs() {
        // Only direct children of the root count as GUI names. Non-section values and GUIs without
        // an items section are skipped.
        for (String guiKey : config.getKeys(false)) {
            ConfigurationSection guiSection = config.getConfigurationSection(guiKey);
            if (guiSection == null) continue;

            ConfigurationSection itemsSection = guiSection.getConfigurationSection("items");
            if (itemsSection == null) continue;

            for (String itemKey : itemsSection.getKeys(false)) {
                ConfigurationSection itemSection = itemsSection.getConfigurationSection(itemKey);
                if (itemSection == null) continue;

                String fullKey = guiKey + "." + itemKey;
                // Missing values default to slot 0, material STONE, an empty name and, through
                // getStringList, an empty lore list. An unrecognized material name gives null,
                // which the GuiItemConfig constructor turns into STONE. The four state-specific
                // fields stay null when absent.
                GuiItemConfig itemConfig = new GuiItemConfig(
                    itemSection.getInt("slot", 0),
                    Material.getMaterial(itemSection.getString("material", "STONE")),
                    itemSection.getString("name", ""),
                    itemSection.getStringList("lore"),
                    itemSection.getString("material_open"),
                    itemSection.getString("material_closed"),
                    itemSection.getString("name_open"),
                    itemSection.getString("name_closed")
                );
                itemConfigs.put(fullKey, itemConfig);
            }
        }
    }

    /**
     * Get item configuration by GUI name and item key
     */
    @Nullable
    public GuiItemConfig getItem(@NotNull String guiName, @NotNull String itemName) {
        // Returns null when the GUI or the item is not configured. The GUIs in this package then
        // skip drawing that item and ignore clicks on it.
        return itemConfigs.get(guiName + "." + itemName);
    }

    /**
     * Get GUI title
     */
    @NotNull
    public String getTitle(@NotNull String guiName) {
        // Returned raw with & codes; the calling GUIs convert them to §.
        return config.getString(guiName + ".title", "&6GUI");
    }

    /**
     * Get GUI size
     */
    public int getSize(@NotNull String guiName) {
        // Falls back to 27 slots, i.e. three chest rows.
        return config.getInt(guiName + ".size", 27);
    }

    /**
     * Item configuration class
     */
    public static class GuiItemConfig {
        
        private final int slot;
        private final Material material;
        private final String name;
        private final List<String> lore;
        /**
         * Raw material names for the open and closed states, resolved on each getMaterial(boolean)
         * call. Null means the base material is used.
         */
        private final String materialOpen;
        private final String materialClosed;
        private final String nameOpen;
        private final String nameClosed;

        public GuiItemConfig(
                int slot,
                @Nullable Material material,
                @NotNull String name,
                @NotNull List<String> lore,
                @Nullable String materialOpen,
                @Nullable String materialClosed,
                @Nullable String nameOpen,
                @Nullable String nameClosed) {
            this.slot = slot;
            // Guarantees that getMaterial() never returns null.
            this.material = material != null ? material : Material.STONE;
            this.name = name;
            // Copied, so later changes to the caller's list do not alter this item's lore.
            this.lore = new ArrayList<>(lore);
            this.materialOpen = materialOpen;
            this.materialClosed = materialClosed;
            this.nameOpen = nameOpen;
            this.nameClosed = nameClosed;
        }

        public int getSlot() {
            return slot;
        }

        @NotNull
        public Material getMaterial() {
            return material;
        }

        @NotNull
        public Material getMaterial(boolean state) {
            // Example: with material_open set to LIME_WOOL and state true, the result is lime
            // wool. A name getMaterial cannot resolve, or no material_open at all, falls back to
            // the base material.
            if (state && materialOpen != null) {
                Material mat = Material.getMaterial(materialOpen);
                return mat != null ? mat : material;
            }
            if (!state && materialClosed != null) {
                Material mat = Material.getMaterial(materialClosed);
                return mat != null ? mat : material;
            }
            return material;
        }

        @NotNull
        public String getName() {
            return colorize(name);
        }

        @NotNull
        public String getName(boolean state) {
            // Falls back to the colorized base name when no name for this state is set.
            if (state && nameOpen != null) {
                return colorize(nameOpen);
            }
            if (!state && nameClosed != null) {
                return colorize(nameClosed);
            }
            return getName();
        }

        @NotNull
        public List<String> getLore() {
            List<String> colorized = new ArrayList<>();
            for (String line : lore) {
                colorized.add(colorize(line));
            }
            return colorized;
        }

        @NotNull
        public List<String> getLore(@NotNull Map<String, String> placeholders) {
            List<String> result = new ArrayList<>();
            // Each {key} token is replaced before colorizing, e.g. '&7Refund: {refund}' with
            // refund 500 becomes '§7Refund: 500'. Tokens with no map entry stay in the text as
            // written.
            for (String line : lore) {
                String processed = line;
                for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                    processed = processed.replace("{" + entry.getKey() + "}", entry.getValue());
                }
                result.add(colorize(processed));
            }
            return result;
        }

        private String colorize(@NotNull String text) {
            // Replaces every &, including ones meant as plain text.
            return text.replace("&", "§");
        }
    }
}
