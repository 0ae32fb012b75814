/*
 * Reads the plugin's main config, guis.yml and one language messages file from the data folder,
 * copying the bundled defaults when a file is absent. It caches every setting in typed fields,
 * using a fallback default when a key is missing or, for particle and block names, invalid. The
 * constructor runs loadConfigs once, and reload re-reads the main file from disk before running it
 * again. The load steps run in a fixed order: the upgrade levels depend on the land and jobs
 * settings, and the messages depend on the language. The landLevels map feeds getLandLevel, the
 * refund calculation and the job-name listing.
 */
package com.prilezo.mylands.config;

import com.prilezo.mylands.gui.GuiConfig;
import com.prilezo.mylands.model.JobRequirement;
import com.prilezo.mylands.model.LandLevel;
import com.prilezo.mylands.util.PluginLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Manages all plugin configuration files with typed access.
 * Supports hot-reload and provides safe defaults.
 */
public class ConfigManager {
    
    /**
     * Supplies the data folder, the main config object and the bundled resources that are copied
     * on first run.
     */
    private final Plugin plugin;
    
    /**
     * Replaced on each load with whatever the plugin's getConfig returns at that moment.
     */
    private FileConfiguration config;
    private FileConfiguration guisConfig;
    private GuiConfig guiConfig;
    private String language;
    
    // Cached config values
    private int initialSize;
    private int heightLimit;
    private int depthLimit;
    private int minFarmSize;
    private int maxFarmSize;
    private int maxFarmNameLength;
    private int sizeIncreasePerLevel;
    private int creationCost;
    private int deletionRefundPercent;
    private int maxLevel;
    private int maxCoOwners;
    private Particle zoneDisplayParticle;
    private int zoneDisplayDuration;
    private Material zoneDisplayBlock;
    private boolean economyEnabled;
    private boolean jobsEnabled;
    /**
     * Keyed by the number parsed from each upgrade_costs key. It is cleared and rebuilt on every
     * load, and it is final so the map reference stays the same across reloads.
     */
    private final Map<Integer, LandLevel> landLevels = new HashMap<>();
    /**
     * Created once in the constructor and kept across reloads; loadMessages only sets keys into it
     * and never clears it.
     */
    private final Messages messages;
    private String jobsProvider;
    
    public ConfigManager(@NotNull Plugin plugin) {
        this.plugin = plugin;
        this.messages = new Messages();
        // Loading here means every getter returns real values as soon as the object exists.
        loadConfigs();
    }
    
    /**
     * Loads all configuration files.
     */
    public void loadConfigs() {
        // Save defaults if they don't exist
        plugin.saveDefaultConfig();
        // These paths include a subfolder, which saveResourceIfNotExists creates before copying.
        saveResourceIfNotExists("guis.yml");
        saveResourceIfNotExists("languages/messages_fr.yml");
        saveResourceIfNotExists("languages/messages_en.yml");
        
        this.config = plugin.getConfig();
        this.guisConfig = loadConfigFile("guis.yml");
        // A new GuiConfig is built on every load, so callers that kept the old instance go on
        // seeing pre-reload values.
        this.guiConfig = new GuiConfig(guisConfig);
        // Defaults to "fr"; it only picks the messages file name in loadMessages.
        this.language = config.getString("language", "fr");
        
        // Order matters: loadUpgradeLevels reads sizeIncreasePerLevel, set by loadFarmSettings,
        // and jobsEnabled, set by loadJobsSettings, so both must run first.
        loadFarmSettings();
        loadCoOwnershipSettings();
        loadVisualSettings();
        loadEconomySettings();
        loadJobsSettings();
        loadUpgradeLevels();
        // Runs after language is set, because it builds the file name from it.
        loadMessages();
        
        PluginLogger.info("Configuration loaded successfully (language: {})", language);
    }
    
    /**
     * Reloads all configuration files.
     */
    public void reload() {
        // Without reloadConfig, getConfig would hand back the cached in-memory config and edits on
        // disk would be ignored.
        plugin.reloadConfig();
        loadConfigs();
        PluginLogger.info("Configuration reloaded");
    }
    
    // ==================== Config Loading ====================
    
    private void loadFarmSettings() {
        // Each getInt falls back to the given default when the key is missing, so an empty
        // config.yml still yields working values.
        this.initialSize = config.getInt("land.initial_size", 64);
        this.heightLimit = config.getInt("land.height_limit", 319);
        this.depthLimit = config.getInt("land.depth_limit", 0);
        this.minFarmSize = config.getInt("land.min_size", 32);
        this.maxFarmSize = config.getInt("land.max_size", 110);
        this.maxFarmNameLength = config.getInt("land.max_name_length", 32);
        this.sizeIncreasePerLevel = config.getInt("land.size_increase_per_level", 5);
        this.creationCost = config.getInt("land.creation_cost", 10000);
        this.deletionRefundPercent = config.getInt("land.deletion_refund_percent", 50);
        this.maxLevel = config.getInt("land.max_level", 10);
        
        PluginLogger.debug("Land settings loaded: initialSize={}, heightLimit={}, maxLevel={}",
            initialSize, heightLimit, maxLevel);
    }
    
    private void loadCoOwnershipSettings() {
        this.maxCoOwners = config.getInt("co_ownership.max_co_owners", 5);
    }
    
    private void loadVisualSettings() {
        // valueOf needs the exact enum constant name, so a misspelled or lower-case value throws
        // and the fallback below is used.
        String particleStr = config.getString("visual.zone_display_particle", "ENCHANT");
        try {
            this.zoneDisplayParticle = Particle.valueOf(particleStr);
        } catch (IllegalArgumentException e) {
            PluginLogger.warn("Invalid particle '{}', using ENCHANT", particleStr);
            this.zoneDisplayParticle = Particle.ENCHANT;
        }
        
        this.zoneDisplayDuration = config.getInt("visual.zone_display_duration", 5);
        
        String blockStr = config.getString("visual.zone_display_block", "RED_WOOL");
        try {
            this.zoneDisplayBlock = Material.valueOf(blockStr);
        } catch (IllegalArgumentException e) {
            PluginLogger.warn("Invalid material '{}', using RED_WOOL", blockStr);
            this.zoneDisplayBlock = Material.RED_WOOL;
        }
    }
    
    private void loadEconomySettings() {
        this.economyEnabled = config.getBoolean("economy.enabled", true);
    }
    
    private void loadJobsSettings() {
        // Jobs are off by default, and the provider default is "auto".
        this.jobsEnabled = config.getBoolean("jobs.enabled", false);
        this.jobsProvider = config.getString("jobs.provider", "auto");
    }
    
    public String getJobsProvider() {
        return jobsProvider;
    }
    
    /**
     * The suppression covers the cast of the raw YAML list entries to Map<String, Object> below.
     */
    @SuppressWarnings("unchecked")
    private void loadUpgradeLevels() {
        // Clearing first keeps levels that were removed from the file since the last load from
        // surviving a reload.
        landLevels.clear();
        
        ConfigurationSection upgradesSection = config.getConfigurationSection("upgrade_costs");
        ConfigurationSection jobsSection = config.getConfigurationSection("jobs.level_requirements");
        
        // With no section, the map stays empty after the clear, so getLandLevel returns empty for
        // every level.
        if (upgradesSection == null) {
            PluginLogger.warn("No upgrade_costs section found in config");
            return;
        }
        
        for (String levelKey : upgradesSection.getKeys(false)) {
            try {
                // "lvl3" and "3" both give 3. "level3" is left unchanged by the replace and throws
                // NumberFormatException, which skips the key with a warning.
                int level = Integer.parseInt(levelKey.replace("lvl", ""));
                // The cost is the value stored under the same key. The size increase is (level -
                // 1) * sizeIncreasePerLevel, so level 3 with the default 5 gives 10, and it is not
                // capped by maxFarmSize as calculateLandSize is.
                int cost = upgradesSection.getInt(levelKey);
                
                // Calculate size increase based on level
                int sizeIncrease = (level - 1) * sizeIncreasePerLevel;
                
                // Load job requirements
                List<JobRequirement> jobRequirements = new ArrayList<>();
                // Requirements load only when jobs are enabled and the section exists; otherwise
                // every level gets an empty list.
                if (jobsSection != null && jobsEnabled) {
                    // Looked up under the same key as the cost, so upgrade_costs.lvl3 pairs with
                    // jobs.level_requirements.lvl3.
                    List<?> jobList = jobsSection.getList(levelKey);
                    if (jobList != null) {
                        for (Object jobObj : jobList) {
                            // Entries that are not maps are skipped, and so is a map missing
                            // "level" or with a non-number value, with a warning.
                            if (jobObj instanceof Map) {
                                Map<String, Object> jobMap = (Map<String, Object>) jobObj;
                                String jobName = (String) jobMap.get("job");
                                // Any Number is accepted, and intValue truncates, so a level of
                                // 2.9 becomes 2.
                                if (!(jobMap.get("level") instanceof Number requiredLevel)) {
                                    PluginLogger.warn("Invalid job requirement in {}: {}", levelKey, jobMap);
                                    continue;
                                }
                                jobRequirements.add(new JobRequirement(jobName, requiredLevel.intValue()));
                            }
                        }
                    }
                }
                
                LandLevel landLevel = new LandLevel(level, cost, sizeIncrease, jobRequirements);
                // Keys that parse to the same number, such as "lvl3" and "3", overwrite each
                // other, and the one iterated last wins.
                landLevels.put(level, landLevel);
                
                PluginLogger.debug("Loaded farm level {}: cost={}, sizeIncrease={}, jobReqs={}",
                    level, cost, sizeIncrease, jobRequirements.size());
                
            } catch (NumberFormatException e) {
                PluginLogger.warn("Invalid level format: {}", levelKey);
            }
        }
        
        PluginLogger.info("Loaded {} land levels", landLevels.size());
    }
    
    private void loadMessages() {
        // With language "en" this is "languages/messages_en.yml".
        String messagesFile = "languages/messages_" + language + ".yml";
        FileConfiguration messagesConfig = loadConfigFile(messagesFile);
        
        // A null result means the file neither exists nor ships with the plugin.
        if (messagesConfig == null) {
            PluginLogger.warn("Messages file not found: {}, falling back to messages_fr.yml", messagesFile);
            messagesConfig = loadConfigFile("languages/messages_fr.yml");
        }
        
        // If even the French file is unavailable, messages keeps whatever it held before.
        if (messagesConfig == null) {
            PluginLogger.error("Failed to load messages!");
            return;
        }
        
        // Load all messages
        for (String key : messagesConfig.getKeys(false)) {
            // Only top-level keys are read; null values are skipped.
            String message = messagesConfig.getString(key);
            if (message != null) {
                messages.setMessage(key, message);
            }
        }
        
        PluginLogger.info("Loaded {} messages from {}", messages.size(), messagesFile);
    }
    
    // ==================== Utility Methods ====================
    
    private FileConfiguration loadConfigFile(@NotNull String fileName) {
        // The name is resolved relative to the plugin's data folder, subfolders included.
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            // No such file on disk and no bundled default: report it as missing
            try {
                // Bukkit's saveResource throws IllegalArgumentException when the jar holds no
                // resource of that name, which becomes the null "missing" result.
                plugin.saveResource(fileName, false);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        // An unparsable file gives an empty configuration here rather than an exception.
        return YamlConfiguration.loadConfiguration(file);
    }
    
    /**
     * Unlike loadConfigFile, an exception from saveResource is not caught here.
     */
    private void saveResourceIfNotExists(@NotNull String fileName) {
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            // Create parent directories if needed
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            plugin.saveResource(fileName, false);
        }
    }
    
    /**
     * Calculates the land size for a given level.
     */
    public int calculateLandSize(int level) {
        // Level 1 gets initialSize. With 64, 5 and a max of 110, level 5 gives 64 + 20 = 84, while
        // level 12 gives 64 + 55 = 119, capped to 110.
        int sizeIncrease = (level - 1) * sizeIncreasePerLevel;
        return Math.min(initialSize + sizeIncrease, maxFarmSize);
    }
    
    /**
     * Calculates the deletion refund for a farm at a given level.
     */
    public int calculateDeletionRefund(int landLevel) {
        // Sum of creation cost + all upgrade costs up to level
        int totalCost = creationCost;
        // Starts at 2 because the creation cost pays for level 1. Levels missing from landLevels
        // add nothing. With creation 10000, lvl2 5000, lvl3 8000 and 50 percent, level 3 gives
        // 23000 * 50 / 100 = 11500, rounded down by integer division.
        for (int lvl = 2; lvl <= landLevel; lvl++) {
            Optional<LandLevel> levelConfig = getLandLevel(lvl);
            if (levelConfig.isPresent()) {
                totalCost += levelConfig.get().upgradeCost();
            }
        }
        
        // Apply refund percentage
        return (totalCost * deletionRefundPercent) / 100;
    }
    
    // ==================== Getters ====================
    
    public int getInitialSize() {
        return initialSize;
    }
    
    public int getHeightLimit() {
        return heightLimit;
    }
    
    public int getDepthLimit() {
        return depthLimit;
    }
    
    public int getMinFarmSize() {
        return minFarmSize;
    }
    
    public int getMaxFarmSize() {
        return maxFarmSize;
    }
    
    public int getMaxFarmNameLength() {
        return maxFarmNameLength;
    }
    
    public int getSizeIncreasePerLevel() {
        return sizeIncreasePerLevel;
    }
    
    public int getCreationCost() {
        return creationCost;
    }
    
    public int getDeletionRefundPercent() {
        return deletionRefundPercent;
    }
    
    public int getMaxLevel() {
        return maxLevel;
    }
    
    public int getMaxCoOwners() {
        return maxCoOwners;
    }
    
    public Particle getZoneDisplayParticle() {
        return zoneDisplayParticle;
    }
    
    public int getZoneDisplayDuration() {
        return zoneDisplayDuration;
    }
    
    public Material getZoneDisplayBlock() {
        return zoneDisplayBlock;
    }
    
    public boolean isEconomyEnabled() {
        return economyEnabled;
    }
    
    public boolean isJobsEnabled() {
        return jobsEnabled;
    }
    
    /**
     * Empty for any level that is absent from upgrade_costs or had a malformed key.
     */
    public Optional<LandLevel> getLandLevel(int level) {
        return Optional.ofNullable(landLevels.get(level));
    }
    
    /**
     * Gets the raw main plugin config.
     */
    public FileConfiguration getDatabaseConfig() {
        // Returns the whole main config, not a database-only section.
        return config;
    }
    
    public FileConfiguration getGuisConfig() {
        return guisConfig;
    }
    
    public GuiConfig getGuiConfig() {
        return guiConfig;
    }
    
    public String getLanguage() {
        return language;
    }
    
    public Messages getMessages() {
        return messages;
    }
    
    /**
     * Gets all unique job names used in land level requirements.
     *
     * @return Set of job names
     */
    public Set<String> getAllConfiguredJobNames() {
        // Built fresh on each call from the loaded requirements, so it is empty when jobs are
        // disabled.
        Set<String> jobNames = new HashSet<>();
        
        landLevels.values().forEach(level -> {
            for (JobRequirement req : level.jobRequirements()) {
                jobNames.add(req.jobName());
            }
        });
        
        return jobNames;
    }
}
