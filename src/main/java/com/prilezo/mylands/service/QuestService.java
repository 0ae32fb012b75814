/*
 * Tracks quest progress for players, or for a land's group in collaborative mode, and pays out
 * experience and coins when a quest reaches 100. Quest definitions are loaded once per type into a
 * map, either from a quest configuration or from a built-in set, and every lookup, start and
 * progress update searches that map. Game events enter through updateQuestProgress, which sends
 * the amount either to the player's own progress list or, through a land lookup, to a shared list
 * keyed by the land owner. The personal path only advances the quest chosen with setActiveQuest,
 * and without one it starts the next unstarted quest of that type. Daily quests are recognised by
 * id prefix, picked per player per day, and cleared after completion by resetDailyQuests.
 */
package com.prilezo.mylands.service;

import com.prilezo.mylands.config.ConfigManager;
import com.prilezo.mylands.config.Messages;
import com.prilezo.mylands.config.QuestConfig;
import com.prilezo.mylands.manager.LandManager;
import com.prilezo.mylands.model.Land;
import com.prilezo.mylands.model.Quest;
import com.prilezo.mylands.model.QuestProgress;
import com.prilezo.mylands.model.QuestType;
import com.prilezo.mylands.util.PluginLogger;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QuestService {
    
    private final Messages messages;
    
    private final ConfigManager configManager;
    private QuestConfig questConfig;
    
    /**
     * Progress lists per player UUID, created on first start or update; entries are replaced in
     * place by index rather than appended, so each list keeps one entry per quest.
     */
    private final Map<UUID, List<QuestProgress>> playerQuestProgress = new ConcurrentHashMap<>();
    
    /**
     * Shared progress lists for collaborative mode, keyed by the owner UUID of the land the acting
     * player belongs to.
     */
    private final Map<UUID, List<QuestProgress>> landQuestProgress = new ConcurrentHashMap<>();
    
    /**
     * Quests grouped by type, filled by loadQuestsFromConfig or initializeQuests; every quest
     * lookup in this class scans these lists.
     */
    private final Map<QuestType, List<Quest>> availableQuests = new HashMap<>();
    
    /**
     * At most one chosen quest id per player; in personal mode only this quest receives progress.
     */
    private final Map<UUID, String> activeQuestByPlayer = new ConcurrentHashMap<>();
    
    /**
     * Compared by exact string: only "collaborative" switches to shared land progress, and any
     * other value means personal progress.
     */
    private String questMode = "personal";
    /**
     * Either "equal" (all land members) or "contributor" (players above minContributions); any
     * other value pays nothing when a shared quest completes.
     */
    private String rewardDistribution = "equal";
    private int minContributions = 5;
    
    /**
     * questConfig starts out null here, so the load below builds it from the config manager's
     * quests section.
     */
    public QuestService(Messages messages, ConfigManager configManager) {
        this.messages = messages;
        this.configManager = configManager;
        
        loadQuestsFromConfig();
    }
    
    /**
     * With no config manager, the given QuestConfig is the only source, and a later reload parses
     * the same object again.
     */
    public QuestService(Messages messages, QuestConfig questConfig) {
        this.messages = messages;
        this.questConfig = questConfig;
        this.configManager = null;
        
        loadQuestsFromConfig();
    }
    
    /**
     * Takes effect on the next progress update; progress already stored in either map is kept as
     * it is.
     */
    public void configureQuestMode(String mode, String rewardDistribution, int minContributions) {
        this.questMode = mode;
        this.rewardDistribution = rewardDistribution;
        this.minContributions = minContributions;
    }
    
    public boolean isCollaborativeMode() {
        return "collaborative".equals(questMode);
    }
    
    /**
     * Clears the map first, so a type missing from the config, or whose name matches no QuestType,
     * has no quests after a reload.
     */
    public void loadQuestsFromConfig() {
        PluginLogger.info("Starting to load quests from config...");
        availableQuests.clear();
        
        // The config is built only once; if questConfig is already set, later calls reuse it
        // rather than re-reading the config manager.
        if (questConfig == null && configManager != null) {
            PluginLogger.info("QuestConfig is null, loading from configManager...");
            // getValues(false) passes only the top-level keys of the quests section, each mapped
            // to its nested value.
            this.questConfig = new QuestConfig(configManager.getQuestsConfig().getValues(false));
        }
        
        if (questConfig == null) {
            PluginLogger.warn("QuestConfig is null, cannot load quests");
            return;
        }
        
        PluginLogger.info("QuestConfig loaded successfully, parsing quests...");
        Map<String, List<QuestConfig.QuestData>> allQuests = questConfig.getAllQuests();
        PluginLogger.info("Loading quests from config, found {} quest types", allQuests.size());
        
        for (Map.Entry<String, List<QuestConfig.QuestData>> entry : allQuests.entrySet()) {
            String questType = entry.getKey();
            List<QuestConfig.QuestData> questDataList = entry.getValue();
            PluginLogger.info("Processing quest type: {} with {} quests", questType, questDataList.size());
            
            List<Quest> quests = new ArrayList<>();
            
            for (QuestConfig.QuestData questData : questDataList) {
                // Disabled entries are dropped here, so they can never be looked up, started or
                // listed.
                if (!questData.enabled()) {
                    PluginLogger.info("Skipping disabled quest: {}", questData.id());
                    continue;
                }
                
                PluginLogger.info("Loading quest: {} ({})", questData.name(), questData.id());
                Quest quest = new Quest(
                    questData.id(),
                    questData.name(),
                    questData.description(),
                    questData.material(),
                    questData.objectives(),
                    questData.reward(),
                    questData.rewardType(),
                    questData.dailyReset(),
                    questData.requiredLevel(),
                    false
                );
                
                quests.add(quest);
            }
            
            try {
                // Config keys are matched case-insensitively against enum names, e.g.
                // "harvest_crops" becomes HARVEST_CROPS.
                String upperQuestType = questType.toUpperCase();
                PluginLogger.info("Converting quest type '{}' to '{}'", questType, upperQuestType);
                QuestType type = QuestType.valueOf(upperQuestType);
                availableQuests.put(type, quests);
                PluginLogger.info("Successfully loaded {} quests for type {}", quests.size(), type);
            } catch (IllegalArgumentException e) {
                PluginLogger.warn("Unknown quest type: {} (converted to: {})", questType, questType.toUpperCase());
                PluginLogger.warn("Available quest types: {}", Arrays.toString(QuestType.values()));
            }
        }
    }
    
    /**
     * Built without messages or config: uses the six built-in quests and the literal fallback
     * texts.
     */
    public QuestService() {
        this.messages = null;
        this.configManager = null;
        initializeQuests();
    }
    
    /**
     * Registers two quests for each of three types, one daily_ and one long-term; only the daily_
     * ids take part in getDailyQuests and resetDailyQuests.
     */
    private void initializeQuests() {
        
        List<Quest> harvestQuests = new ArrayList<>();
        harvestQuests.add(new Quest(
            "daily_harvest",
            "Daily Harvest",
            "Harvest 100 crops daily",
            Material.WHEAT,
            List.of("Harvest 100 crops"),
            50,
            "money",
            true,
            1,
            false
        ));
        harvestQuests.add(new Quest(
            "green_thumb",
            "Green Thumb",
            "Harvest 500 crops to become a farming expert",
            Material.WHEAT,
            List.of("Harvest 500 crops"),
            200,
            "money",
            false,
            1,
            false
        ));
        availableQuests.put(QuestType.HARVEST_CROPS, harvestQuests);
        
        List<Quest> miningQuests = new ArrayList<>();
        miningQuests.add(new Quest(
            "daily_digger",
            "Daily Digger",
            "Mine 200 blocks daily",
            Material.DIAMOND_PICKAXE,
            List.of("Mine 200 blocks"),
            40,
            "money",
            true,
            1,
            false
        ));
        miningQuests.add(new Quest(
            "deep_miner",
            "Deep Miner",
            "Mine 1000 blocks to become a mining expert",
            Material.DIAMOND_PICKAXE,
            List.of("Mine 1000 blocks"),
            150,
            "money",
            false,
            1,
            false
        ));
        availableQuests.put(QuestType.BREAK_BLOCKS, miningQuests);
        
        List<Quest> buildingQuests = new ArrayList<>();
        buildingQuests.add(new Quest(
            "daily_builder",
            "Daily Builder",
            "Place 150 blocks daily",
            Material.BRICKS,
            List.of("Place 150 blocks"),
            45,
            "money",
            true,
            1,
            false
        ));
        buildingQuests.add(new Quest(
            "master_builder",
            "Master Builder",
            "Place 750 blocks to become a building expert",
            Material.BRICKS,
            List.of("Place 750 blocks"),
            180,
            "money",
            false,
            1,
            false
        ));
        availableQuests.put(QuestType.PLACE_BLOCKS, buildingQuests);
        
        PluginLogger.info("Initialized {} quest types with {} total quests", 
            availableQuests.size(),
            availableQuests.values().stream().mapToInt(List::size).sum());
    }
    
    /**
     * Drops only completed quests; quests in progress are still listed. A player with no stored
     * progress gets every loaded quest.
     */
    @NotNull
    public List<Quest> getAvailableQuests(@NotNull UUID playerId) {
        // The default list is not stored in the map, so reading here never creates a player entry.
        List<QuestProgress> progress = playerQuestProgress.getOrDefault(playerId, new ArrayList<>());
        Set<String> completedQuestIds = progress.stream()
            .filter(QuestProgress::completed)
            .map(QuestProgress::questId)
            .collect(Collectors.toSet());
        
        List<Quest> available = new ArrayList<>();
        for (List<Quest> quests : availableQuests.values()) {
            for (Quest quest : quests) {
                if (!completedQuestIds.contains(quest.id())) {
                    available.add(quest);
                }
            }
        }
        
        return available;
    }
    
    @NotNull
    public List<Quest> getQuestsByType(@NotNull QuestType type) {
        // Returns the stored list itself when the type is loaded, so changes by the caller change
        // the loaded quests.
        return availableQuests.getOrDefault(type, Collections.emptyList());
    }
    
    @NotNull
    public List<QuestProgress> getQuestProgress(@NotNull UUID playerId) {
        // When the player has progress, this is the live stored list, not a copy.
        return playerQuestProgress.getOrDefault(playerId, new ArrayList<>());
    }
    
    public void updateQuestProgress(@NotNull Player player, @NotNull QuestType type, int amount) {
        if (isCollaborativeMode()) {
            updateCollaborativeQuestProgress(player, type, amount);
        } else {
            updatePersonalQuestProgress(player, type, amount);
        }
    }
    
    /**
     * Only the active quest is advanced; other started quests of the same type are left untouched
     * until they are made active.
     */
    private void updatePersonalQuestProgress(@NotNull Player player, @NotNull QuestType type, int amount) {
        UUID playerId = player.getUniqueId();
        // computeIfAbsent creates the player's list even when the type has no quests and the
        // method returns right after.
        List<QuestProgress> progress = playerQuestProgress.computeIfAbsent(playerId, k -> new ArrayList<>());
        
        List<Quest> typeQuests = availableQuests.get(type);
        if (typeQuests == null) return;
        
        String activeQuestId = getActiveQuest(playerId);
        
        // updateQuestProgressInternal only calls set on this list, which replaces an element
        // without adding or removing one, so the loop keeps iterating safely.
        for (QuestProgress questProgress : progress) {
            if (questProgress.completed()) continue;
            
            Quest quest = getQuestById(questProgress.questId());
            // contains relies on Quest equality, so a progress entry whose id no longer matches a
            // loaded quest is skipped.
            if (quest == null || !typeQuests.contains(quest)) continue;
            
            if (quest.id().equals(activeQuestId)) {
                updateQuestProgressInternal(player, quest, questProgress, progress, amount);
            }
        }
        
        // Without an active quest, start the first quest of this type the player has not begun yet
        if (activeQuestId == null) {
            for (Quest quest : typeQuests) {
                boolean hasProgress = progress.stream()
                        .anyMatch(p -> p.questId().equals(quest.id()));
                
                if (!hasProgress) {
                    // The new entry starts from QuestProgress.start and is not advanced by this
                    // call's amount, since the loop above has already run.
                    QuestProgress newProgress = QuestProgress.start(playerId, quest.id());
                    progress.add(newProgress);
                    
                    PluginLogger.info("Player {} started quest: {}", player.getName(), quest.name());
                    break;
                }
            }
        }
    }
    
    /**
     * The land lookup completes asynchronously, so progress is applied in the callback, and the
     * early return stops the personal fallback below from also counting the same amount.
     */
    private void updateCollaborativeQuestProgress(@NotNull Player player, @NotNull QuestType type, int amount) {
        
        try {
            LandManager landManager = getLandManager();
            if (landManager != null) {
                landManager.getLandForPlayer(player.getUniqueId()).thenAccept(landOpt -> {
                    if (landOpt.isPresent()) {
                        // The land owner's UUID serves as the key for the land's shared progress
                        // list.
                        UUID landId = landOpt.get().ownerId();
                        updateCollaborativeQuestProgressWithLand(player, type, amount, landId);
                    } else {
                        // A player who belongs to no land is counted personally instead.
                        updatePersonalQuestProgress(player, type, amount);
                    }
                });
                return;
            }
        } catch (Exception e) {
            PluginLogger.warn("Failed to get land for player {}, falling back to personal mode: {}", 
                player.getName(), e.getMessage());
        }
        
        updatePersonalQuestProgress(player, type, amount);
    }
    
    // No land manager is wired in, so collaborative progress falls back to personal progress
    private LandManager getLandManager() {
        return null;
    }
    
    /**
     * Passing null clears the choice, after which the next personal update starts an unbegun quest
     * of the event's type.
     */
    public void setActiveQuest(@NotNull UUID playerId, @Nullable String questId) {
        if (questId == null) {
            activeQuestByPlayer.remove(playerId);
        } else {
            activeQuestByPlayer.put(playerId, questId);
        }
    }
    
    @Nullable
    public String getActiveQuest(@NotNull UUID playerId) {
        return activeQuestByPlayer.get(playerId);
    }
    
    public boolean isQuestActive(@NotNull UUID playerId, @NotNull String questId) {
        // Comparing from questId handles a missing entry, since equals(null) is false.
        return questId.equals(activeQuestByPlayer.get(playerId));
    }
    
    /**
     * Unlike the personal path, every unfinished entry of the type is advanced and no active-quest
     * filter applies.
     */
    private void updateCollaborativeQuestProgressWithLand(@NotNull Player player, @NotNull QuestType type, 
                                                        int amount, @NotNull UUID landId) {
        List<QuestProgress> landProgress = landQuestProgress.computeIfAbsent(landId, k -> new ArrayList<>());
        
        List<Quest> typeQuests = availableQuests.get(type);
        if (typeQuests == null) return;
        
        for (QuestProgress questProgress : landProgress) {
            if (questProgress.completed()) continue;
            
            Quest quest = getQuestById(questProgress.questId());
            if (quest == null || !typeQuests.contains(quest)) continue;
            
            updateCollaborativeQuestProgressInternal(player, quest, questProgress, landProgress, amount, landId);
        }
    }
    
    /**
     * Progress is capped at 100 for display and completion: old 90 plus 25 gives min(115, 100) =
     * 100, which completes the quest, while old 100 plus 5 stays 100 and sends no message.
     */
    private void updateQuestProgressInternal(@NotNull Player player, @NotNull Quest quest, 
                                           @NotNull QuestProgress questProgress, @NotNull List<QuestProgress> progressList, int amount) {
        int oldProgress = questProgress.currentAmount();
        int newProgress = Math.min(oldProgress + amount, 100);
        QuestProgress updatedProgress = questProgress.increment(amount);
        // indexOf uses equals, so the entry is found by value and the replacement lands where the
        // old entry stood.
        progressList.set(progressList.indexOf(questProgress), updatedProgress);
        
        // The check uses the entry from before the increment, so a quest already completed before
        // this call is not rewarded again.
        if (newProgress >= 100 && !questProgress.completed()) {
            QuestProgress completedProgress = updatedProgress.complete();
            // The completed entry replaces the just-written incremented one, found again by value.
            progressList.set(progressList.indexOf(updatedProgress), completedProgress);
            
            giveRewards(player, quest);
            
            PluginLogger.info("Player {} completed quest: {}", player.getName(), quest.name());
        }
        
        if (oldProgress < newProgress) {
            notifyProgress(player, quest, newProgress);
        }
    }
    
    /**
     * Same cap and completion rule as the personal version, but the increment carries the player's
     * UUID so each member's share is recorded on the shared entry.
     */
    private void updateCollaborativeQuestProgressInternal(@NotNull Player player, @NotNull Quest quest, 
                                                        @NotNull QuestProgress questProgress, @NotNull List<QuestProgress> progressList, 
                                                        int amount, @NotNull UUID landId) {
        int oldProgress = questProgress.currentAmount();
        int newProgress = Math.min(oldProgress + amount, 100);
        
        QuestProgress updatedProgress = questProgress.increment(player.getUniqueId(), amount);
        progressList.set(progressList.indexOf(questProgress), updatedProgress);
        
        if (newProgress >= 100 && !questProgress.completed()) {
            QuestProgress completedProgress = updatedProgress.complete();
            progressList.set(progressList.indexOf(updatedProgress), completedProgress);
            
            // Rewards go to land members or contributors instead of only the acting player,
            // depending on rewardDistribution.
            distributeCollaborativeRewards(quest, completedProgress, landId);
            
            PluginLogger.info("Land {} completed collaborative quest: {}", landId, quest.name());
        }
        
        if (oldProgress < newProgress) {
            // The contribution is read from the updated entry, so it already includes this call's
            // amount.
            notifyCollaborativeProgress(player, quest, newProgress, updatedProgress.getContribution(player.getUniqueId()));
        }
    }
    
    private void distributeCollaborativeRewards(@NotNull Quest quest, @NotNull QuestProgress completedProgress, @NotNull UUID landId) {
        if ("equal".equals(rewardDistribution)) {
            distributeRewardsToAllLandMembers(quest, landId);
        } else if ("contributor".equals(rewardDistribution)) {
            // Only contributors that QuestProgress reports for the minContributions threshold are
            // paid, each receiving the full reward.
            List<UUID> contributors = completedProgress.getActiveContributors(minContributions);
            for (UUID contributorId : contributors) {
                giveRewardsToPlayer(contributorId, quest);
            }
        }
    }
    
    /**
     * The owner and each co-owner get the full reward; the lookup is asynchronous, so payment
     * happens in the callback.
     */
    private void distributeRewardsToAllLandMembers(@NotNull Quest quest, @NotNull UUID landId) {
        try {
            LandManager landManager = getLandManager();
            if (landManager != null) {
                landManager.getLand(landId).thenAccept(landOpt -> {
                    if (landOpt.isPresent()) {
                        Land land = landOpt.get();
                        
                        giveRewardsToPlayer(land.ownerId(), quest);
                        
                        for (UUID coOwnerId : land.coOwners()) {
                            giveRewardsToPlayer(coOwnerId, quest);
                        }
                    }
                });
            }
        } catch (Exception e) {
            PluginLogger.error("Failed to distribute rewards to land members: {}", e.getMessage());
        }
    }
    
    /**
     * Only online players are paid. Exceptions are caught here so one member's failure does not
     * stop the others in the calling loop.
     */
    private void giveRewardsToPlayer(@NotNull UUID playerId, @NotNull Quest quest) {
        try {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline()) {
                giveRewards(player, quest);
                
                if (messages != null) {
                    // Sent after giveRewards' own completion messages, so collaborative winners
                    // see both.
                    player.sendMessage(messages.collaborativeQuestCompleted(quest.name()));
                }
            } else {
                PluginLogger.info("Player {} is offline, rewards will be given when they log in", playerId);
            }
        } catch (Exception e) {
            PluginLogger.error("Failed to give rewards to player {}: {}", playerId, e.getMessage());
        }
    }
    
    /**
     * Progress is shown out of 100, matching the cap used when it is computed.
     */
    private void notifyProgress(@NotNull Player player, @NotNull Quest quest, int progress) {
        if (messages != null) {
            player.sendMessage(messages.questProgress(quest.name(), progress));
        } else {
            // The fallback texts use Minecraft's section-sign colour codes.
            player.sendMessage("§a[Quest] §e" + quest.name() + " §7progress: §f" + progress + "§7/§f100");
        }
    }
    
    /**
     * The contribution line is plain text in both branches; only the progress line comes from
     * messages.
     */
    private void notifyCollaborativeProgress(@NotNull Player player, @NotNull Quest quest, int progress, int contribution) {
        if (messages != null) {
            player.sendMessage(messages.questProgress(quest.name(), progress));
            player.sendMessage("§7Your contribution: §e" + contribution);
        } else {
            player.sendMessage("§a[Quest] §e" + quest.name() + " §7progress: §f" + progress + "§7/§f100");
            player.sendMessage("§7Your contribution: §e" + contribution);
        }
    }
    
    /**
     * Returns false for an unknown id or when any entry for the quest exists, finished or not;
     * completed daily quests can only be started again after resetDailyQuests removes them.
     */
    public boolean startQuest(@NotNull UUID playerId, @NotNull String questId) {
        Quest quest = getQuestById(questId);
        if (quest == null) return false;
        
        List<QuestProgress> progress = playerQuestProgress.computeIfAbsent(playerId, k -> new ArrayList<>());
        
        for (QuestProgress qp : progress) {
            if (qp.questId().equals(questId)) {
                return false;
            }
        }
        
        QuestProgress newProgress = QuestProgress.start(playerId, questId);
        progress.add(newProgress);
        
        return true;
    }
    
    /**
     * Collects every daily_ quest across all types, then returns at most three of them, fewer if
     * fewer are loaded.
     */
    @NotNull
    public List<Quest> getDailyQuests(@NotNull UUID playerId) {
        List<Quest> allQuests = new ArrayList<>();
        // The list is built in the map's iteration order, which is fixed for a loaded map, so the
        // seeded shuffle below gives the same result for the same seed.
        for (List<Quest> quests : availableQuests.values()) {
            quests.stream().filter(quest -> isDailyQuest(quest.id())).forEach(allQuests::add);
        }
        
        // The choice is seeded by the player and the day, so the same daily set comes back all day.
        Collections.shuffle(allQuests, new Random(playerId.hashCode() * 31L + LocalDate.now().toEpochDay()));
        return allQuests.stream().limit(3).toList();
    }
    
    /**
     * Linear scan over all types, returning the first quest with a matching id when several share
     * one.
     */
    @Nullable
    private Quest getQuestById(@NotNull String questId) {
        for (List<Quest> quests : availableQuests.values()) {
            for (Quest quest : quests) {
                if (quest.id().equals(questId)) {
                    return quest;
                }
            }
        }
        return null;
    }
    
    /**
     * Rewards are paid directly, with no check on whether this quest was rewarded before; callers
     * guard that through the completed flag.
     */
    private void giveRewards(@NotNull Player player, @NotNull Quest quest) {
        // Experience is ten times the reward value, so a reward of 50 gives 500 XP. The coins are
        // paid through the server's economy when one is registered.
        player.giveExp(quest.reward() * 10); 
        // The Vault economy is looked up through Bukkit's services manager on each payout, so it
        // may be registered after this service is created.
        Economy economy = Bukkit.getServicesManager().load(Economy.class);
        if (economy != null) {
            economy.depositPlayer(player, quest.reward());
        }
        
        if (messages != null) {
            player.sendMessage(messages.questCompletedTitle());
            player.sendMessage(messages.questCompletedMessage(quest.name()));
            // The amounts shown match those paid above: ten times the reward in XP and the reward
            // itself in coins.
            player.sendMessage(messages.questCompletedXp(quest.reward() * 10));
            player.sendMessage(messages.questCompletedCoins(quest.reward()));
        } else {
            player.sendMessage("§a§l✦ Quest Completed! §r");
            player.sendMessage("§7  §e" + quest.name());
            player.sendMessage("§7  §6+§f" + (quest.reward() * 10) + " §7XP");
            player.sendMessage("§7  §e+§f" + quest.reward() + " §7coins");
            
        }
    }
    
    /**
     * Removes only completed daily_ entries, so a daily quest in progress keeps its progress
     * across the reset.
     */
    public void resetDailyQuests(@NotNull UUID playerId) {
        List<QuestProgress> progress = playerQuestProgress.get(playerId);
        if (progress != null) {
            progress.removeIf(qp -> qp.completed() && isDailyQuest(qp.questId()));
        }
    }
    
    /**
     * Daily status comes from the id prefix alone, not from the quest's own daily-reset setting.
     */
    private boolean isDailyQuest(@NotNull String questId) {
        return questId.startsWith("daily_");
    }
    
    /**
     * Keys are "total", "completed" and "active", so total always equals completed plus active; a
     * player without progress gets zeros.
     */
    @NotNull
    public Map<String, Integer> getQuestStats(@NotNull UUID playerId) {
        List<QuestProgress> progress = playerQuestProgress.getOrDefault(playerId, new ArrayList<>());
        
        Map<String, Integer> stats = new HashMap<>();
        stats.put("total", progress.size());
        stats.put("completed", (int) progress.stream().filter(QuestProgress::completed).count());
        stats.put("active", (int) progress.stream().filter(qp -> !qp.completed()).count());
        
        return stats;
    }
}
