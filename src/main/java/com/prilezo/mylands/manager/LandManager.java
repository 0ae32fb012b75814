package com.prilezo.mylands.manager;

import com.prilezo.mylands.config.ConfigManager;
import com.prilezo.mylands.config.Messages;
import com.prilezo.mylands.database.DatabaseManager;
import com.prilezo.mylands.database.LandRepository;
import com.prilezo.mylands.gui.ConfigurableLandMenuGui;
import com.prilezo.mylands.gui.GuiManager;
import com.prilezo.mylands.model.JobRequirement;
import com.prilezo.mylands.model.Land;
import com.prilezo.mylands.model.LandLevel;
import com.prilezo.mylands.service.ActivityLogService;
import com.prilezo.mylands.service.EconomyService;
import com.prilezo.mylands.service.GradeService;
import com.prilezo.mylands.service.JobsService;
import com.prilezo.mylands.service.LandService;
import com.prilezo.mylands.util.PluginLogger;
import com.prilezo.mylands.util.ZoneVisualizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Main manager for the land system.
 * Coordinates all services and provides the main API for the plugin.
 */
public class LandManager {

    private final Plugin plugin;
    private final ConfigManager configManager;
    private final DatabaseManager databaseManager;
    private final LandRepository landRepository;
    private final LandService landService;
    private final EconomyService economyService;
    private final JobsService jobsService;
    private final GradeService gradeService;
    private final ZoneVisualizer zoneVisualizer;
    private final ActivityLogService activityLogService = new ActivityLogService();
    private GuiManager guiManager;

    /**
     * This is a concurrent set, because it is touched from the scheduler task and from callers on
     * other threads.
     */
    private final Set<UUID> awaitingFarmName = ConcurrentHashMap.newKeySet();
    private final Map<UUID, BukkitTask> awaitingFarmNameTimers = new ConcurrentHashMap<>();

    /**
     * Creates a new LandManager.
     *
     * @param plugin The plugin instance
     */
    public LandManager(@NotNull Plugin plugin) {
        this.plugin = plugin;

        // Initialize configuration
        this.configManager = new ConfigManager(plugin);

        // Initialize database
        this.databaseManager = new DatabaseManager(plugin, configManager.getDatabaseConfig());
        this.landRepository = new LandRepository(databaseManager);

        // Initialize services (LandService with configuration values)
        this.landService = new LandService(
                plugin,
                landRepository,
                configManager.getInitialSize(),
                configManager.getHeightLimit(),
                configManager.getDepthLimit(),
                configManager.getMaxFarmSize(),
                configManager.getSizeIncreasePerLevel(),
                configManager.getMaxLevel(),
                configManager.getMaxCoOwners()
        );
        this.economyService = new EconomyService(plugin, configManager.isEconomyEnabled());
        this.jobsService = new JobsService(configManager.isJobsEnabled(), configManager.getJobsProvider());
        // The grade service is created with 10 grades, a fixed number that does not come from
        // config.
        this.gradeService = new GradeService(10); // 10 grades
        this.zoneVisualizer = new ZoneVisualizer(plugin);

        // Validate configured job names
        if (jobsService.isEnabled()) {
            jobsService.validateJobNames(configManager.getAllConfiguredJobNames());
        }

        PluginLogger.info("LandManager initialized");
    }

    /**
     * Initializes the land manager asynchronously.
     *
     * @return A future that completes when initialization is done
     */
    @NotNull
    public CompletableFuture<Void> initialize() {
        // Services initialize only after the database is ready, since landService.initialize() is
        // composed onto the database future.
        return databaseManager.initialize(configManager.getDatabaseConfig())
                .thenCompose(v -> landService.initialize())
                .thenRun(() -> PluginLogger.info("LandManager fully initialized"));
    }

    /**
     * Shuts down the land manager.
     *
     * @return A future that completes when shutdown is done
     */
    @NotNull
    public CompletableFuture<Void> shutdown() {
        // Temporary blocks are restored on the calling server thread, which may load their
        // chunks; the database then shuts down on the common pool.
        zoneVisualizer.shutdown();
        return CompletableFuture.runAsync(() -> {
            databaseManager.shutdown();
            PluginLogger.info("LandManager shutdown complete");
        });
    }

    /**
     * Reloads the configuration.
     */
    public void reload() {
        // Only the config is reloaded. Services built in the constructor keep the size, level and
        // economy values they were given then.
        configManager.reload();
        PluginLogger.info("Configuration reloaded");
    }

    // === Land Management ===

    /**
     * Creates a new land for a player.
     *
     * @param player   The player creating the land
     * @param landName The name of the land
     * @return A future containing the created land
     */
    @NotNull
    public CompletableFuture<Land> createLand(@NotNull Player player, @NotNull String landName) {
        UUID playerId = player.getUniqueId();

        // Validate name
        if (!isValidLandName(landName)) {
            return CompletableFuture.failedFuture(new IllegalArgumentException("Invalid land name"));
        }

        // Check economy if enabled
        if (economyService.isEnabled()) {
            // The balance check and the withdrawal are separate async steps, and the land is
            // created only after the withdrawal succeeds. If createLand then fails, the withdrawn
            // cost is deposited back.
            return economyService.has(player, configManager.getCreationCost())
                    .thenCompose(has -> {
                        if (!has) {
                            return CompletableFuture.failedFuture(new IllegalStateException("Insufficient funds"));
                        }
                        return economyService.withdraw(player, configManager.getCreationCost());
                    })
                    .thenCompose(success -> {
                        if (!success) {
                            return CompletableFuture.failedFuture(new IllegalStateException("Failed to withdraw funds"));
                        }
                        return refundOnFailure(player, configManager.getCreationCost(),
                                landService.createLand(playerId, landName, player.getLocation()));
                    })
                    .thenApply(land -> {
                        // Initialize default grades
                        gradeService.initializeDefaultGrades(playerId);
                        activityLogService.logLandCreation(playerId, playerId, player.getName(), landName);
                        return land;
                    });
        }

        return landService.createLand(playerId, landName, player.getLocation())
                .thenApply(land -> {
                    // Initialize default grades
                    gradeService.initializeDefaultGrades(playerId);
                    activityLogService.logLandCreation(playerId, playerId, player.getName(), landName);
                    return land;
                });
    }

    /**
     * Deletes a player's land.
     *
     * @param player The player deleting the land
     * @return A future indicating success
     */
    @NotNull
    public CompletableFuture<Boolean> deleteLand(@NotNull Player player) {
        return landService.getLand(player.getUniqueId())
                .thenCompose(landOpt -> {
                    if (landOpt.isEmpty()) {
                        return CompletableFuture.completedFuture(false);
                    }

                    Land land = landOpt.get();
                    // The refund is computed from the level before deletion, while the land record
                    // is still available.
                    int refundAmount = configManager.calculateDeletionRefund(land.level());

                    return landService.deleteLand(player.getUniqueId())
                            .thenCompose(success -> {
                                // The refund is paid only when the delete succeeded and economy is
                                // enabled. Without economy the player is told of a refund of 0.
                                if (success && economyService.isEnabled()) {
                                    return economyService.deposit(player, refundAmount)
                                            .thenApply(v -> {
                                                // This runs on whatever thread completes the deposit
                                                // future, not necessarily the server thread.
                                                player.sendMessage(getMessages().get("delete_success",
                                                        Map.of("refund", String.valueOf(refundAmount))));
                                                return true;
                                            });
                                }
                                if (success) {
                                    player.sendMessage(getMessages().get("delete_success", Map.of("refund", "0")));
                                }
                                return CompletableFuture.completedFuture(success);
                            });
                });
    }

    /**
     * Gets a player's land.
     *
     * @param playerId The player's UUID
     * @return A future containing the land if found
     */
    @NotNull
    public CompletableFuture<Optional<Land>> getLand(@NotNull UUID playerId) {
        return landService.getLand(playerId);
    }

    /**
     * Gets a player's land, including lands where they are a co-owner.
     *
     * @param playerId The player's UUID
     * @return A future containing the first accessible land if found
     */
    @NotNull
    public CompletableFuture<Optional<Land>> getLandForPlayer(@NotNull UUID playerId) {
        // First try to get the player's own land
        return landService.getLand(playerId).thenCompose(landOpt -> {
            if (landOpt.isPresent()) {
                return CompletableFuture.completedFuture(landOpt);
            }
            // If no own land, check if player is a co-owner of any land
            return CompletableFuture.supplyAsync(() -> {
                return landService.getAllLands().stream()
                        .filter(land -> land.isCoOwner(playerId))
                        .findFirst();
            });
        });
    }

    /**
     * Upgrades a player's land.
     *
     * @param player The player upgrading the land
     * @return A future containing the upgraded land
     */
    @NotNull
    public CompletableFuture<Land> upgradeLand(@NotNull Player player) {
        UUID playerId = player.getUniqueId();

        return landService.getLand(playerId)
                .thenCompose(landOpt -> {
                    if (landOpt.isEmpty()) {
                        return CompletableFuture.failedFuture(new IllegalStateException("No land found"));
                    }

                    Land land = landOpt.get();
                    // The next level's config decides the upgrade. An empty lookup is treated as
                    // "max level reached", so a gap in the configured levels also stops upgrades.
                    int nextLevel = land.level() + 1;
                    Optional<LandLevel> levelOpt = configManager.getLandLevel(nextLevel);

                    if (levelOpt.isEmpty()) {
                        return CompletableFuture.failedFuture(new IllegalStateException("Max level reached"));
                    }

                    LandLevel nextLevelConfig = levelOpt.get();

                    // Check job requirements if enabled and there are requirements
                    if (jobsService.isEnabled() && !nextLevelConfig.jobRequirements().isEmpty()) {
                        return checkJobRequirements(player, nextLevelConfig)
                                .thenCompose(meetsReqs -> {
                                    if (!meetsReqs) {
                                        return CompletableFuture.failedFuture(
                                                new IllegalStateException("Job requirements not met"));
                                    }
                                    // Requirements met, proceed with upgrade
                                    return processUpgrade(player, playerId, nextLevelConfig);
                                });
                    }

                    // No job requirements or Jobs integration not active, proceed directly
                    return processUpgrade(player, playerId, nextLevelConfig);
                })
                .thenApply(upgradedLand -> {
                    // Upgrades go one level at a time, so the old level is the one below.
                    activityLogService.logLandUpgrade(playerId, playerId, player.getName(),
                            upgradedLand.level() - 1, upgradedLand.level());
                    // Show zone after upgrade
                    zoneVisualizer.displayWithParticles(player, upgradedLand.cuboid(),
                            configManager.getZoneDisplayParticle(), 10);
                    return upgradedLand;
                });
    }

    /**
     * Checks if a player meets all job requirements for a land level.
     *
     * @param player The player to check
     * @param level  The land level requirements to check against
     * @return A future containing true if all requirements are met
     */
    @NotNull
    private CompletableFuture<Boolean> checkJobRequirements(@NotNull Player player, @NotNull LandLevel level) {
        List<CompletableFuture<Boolean>> checks = new ArrayList<>();

        for (JobRequirement req : level.jobRequirements()) {
            CompletableFuture<Boolean> check = jobsService.getJobLevel(player, req.jobName())
                    .thenApply(currentLevel -> {
                        // The comparison is inclusive, so a player exactly at the required level
                        // passes.
                        boolean meets = currentLevel >= req.requiredLevel();
                        if (!meets) {
                            player.sendMessage(getMessages().jobsLevelTooLow(
                                    currentLevel, req.jobName(), level.level()));
                        }
                        return meets;
                    });
            checks.add(check);
        }

        // allOf waits for every check before any result is read, so join() in allMatch never
        // blocks. Every failing requirement sends its own message, because allMatch runs only
        // after all checks have finished. If any single lookup fails, the whole future fails
        // rather than returning false.
        return CompletableFuture.allOf(checks.toArray(new CompletableFuture[0]))
                .thenApply(v -> checks.stream().allMatch(CompletableFuture::join));
    }

    /**
     * Processes the land upgrade after all requirements are met.
     *
     * @param player   The player upgrading
     * @param playerId The player's UUID
     * @param level    The target land level
     * @return A future containing the upgraded land
     */
    @NotNull
    private CompletableFuture<Land> processUpgrade(@NotNull Player player, @NotNull UUID playerId,
                                                    @NotNull LandLevel level) {
        if (economyService.isEnabled()) {
            // Money is taken only after the job requirements have passed, and before
            // landService.upgradeLand. If the upgrade itself fails, the withdrawal is deposited
            // back.
            return economyService.has(player, level.upgradeCost())
                    .thenCompose(has -> {
                        if (!has) {
                            return CompletableFuture.failedFuture(new IllegalStateException("Insufficient funds"));
                        }
                        return economyService.withdraw(player, level.upgradeCost());
                    })
                    .thenCompose(success -> {
                        if (!success) {
                            return CompletableFuture.failedFuture(new IllegalStateException("Failed to withdraw funds"));
                        }
                        return refundOnFailure(player, level.upgradeCost(), landService.upgradeLand(playerId, level));
                    });
        }

        return landService.upgradeLand(playerId, level);
    }

    /**
     * Deposits a withdrawn cost back when the land step after the withdrawal fails.
     *
     * @param player   The player who paid
     * @param amount   The amount withdrawn
     * @param landStep The land step that followed the withdrawal
     * @return A future that fails as the land step did, once the cost is back
     */
    @NotNull
    private <T> CompletableFuture<T> refundOnFailure(@NotNull Player player, double amount,
                                                     @NotNull CompletableFuture<T> landStep) {
        return landStep.exceptionallyCompose(ex -> economyService.deposit(player, amount)
                .thenCompose(deposited -> CompletableFuture.<T>failedFuture(ex)));
    }

    /**
     * Sets the home point for a land.
     *
     * @param player   The player setting the home
     * @param location The new home location
     * @return A future containing the updated land
     */
    @NotNull
    public CompletableFuture<Land> setHome(@NotNull Player player, @NotNull Location location) {
        return landService.setHome(player.getUniqueId(), location);
    }

    /**
     * Teleports a player to their land's home.
     *
     * @param player The player to teleport
     * @return A future indicating success
     */
    @NotNull
    public CompletableFuture<Boolean> teleportHome(@NotNull Player player) {
        return landService.getLand(player.getUniqueId())
                .thenApply(landOpt -> {
                    if (landOpt.isEmpty()) {
                        return false;
                    }

                    Land land = landOpt.get();
                    // A land can exist without a home, in which case teleporting reports false
                    // rather than failing.
                    if (land.home() == null) {
                        return false;
                    }

                    // teleport is called from the future's completion thread, which may be off the
                    // main server thread.
                    player.teleport(land.home());
                    return true;
                });
    }

    /**
     * Sets the visits open state for a land.
     *
     * @param ownerId The owner's UUID
     * @param open    Whether visits are open
     * @return A future containing the updated land
     */
    @NotNull
    public CompletableFuture<Land> setVisitsOpen(@NotNull UUID ownerId, boolean open) {
        return landService.setVisitsOpen(ownerId, open);
    }

    /**
     * Allows a visitor to join another player's land.
     *
     * @param visitor The visitor player
     * @param ownerId The land owner's UUID
     * @return A future indicating success
     */
    @NotNull
    public CompletableFuture<Boolean> visitLand(@NotNull Player visitor, @NotNull UUID ownerId) {
        return landService.getLand(ownerId)
                .thenApply(landOpt -> {
                    if (landOpt.isEmpty()) {
                        return false;
                    }

                    Land land = landOpt.get();
                    // Visits must be open and a home must be set; otherwise false is returned,
                    // with no way to tell which condition failed.
                    if (!land.visitsOpen()) {
                        return false;
                    }

                    if (land.home() == null) {
                        return false;
                    }

                    visitor.teleport(land.home());
                    activityLogService.logVisit(ownerId, visitor.getUniqueId(), visitor.getName());
                    return true;
                });
    }

    /**
     * Shows the zone of a player.
     *
     * @param player      The player receiving the display
     * @param displayType Either "particles" or "blocks"
     */
    public void showZone(@NotNull Player player, @NotNull String displayType) {
        landService.getLand(player.getUniqueId())
                .thenAccept(landOpt -> {
                    if (landOpt.isEmpty()) {
                        return;
                    }

                    Land land = landOpt.get();

                    // Any displayType other than "particles" or "blocks" (matched
                    // case-insensitively) is silently ignored, as is a player with no land.
                    if (displayType.equalsIgnoreCase("particles")) {
                        zoneVisualizer.displayWithParticles(player, land.cuboid(),
                                configManager.getZoneDisplayParticle(),
                                configManager.getZoneDisplayDuration());
                    } else if (displayType.equalsIgnoreCase("blocks")) {
                        zoneVisualizer.displayWithBlocks(player, land.cuboid(),
                                configManager.getZoneDisplayBlock(),
                                configManager.getZoneDisplayDuration());
                    }
                });
    }

    // === Co-Owner Management ===

    /**
     * Invites a player to be a co-owner.
     *
     * @param ownerId The owner's UUID
     * @param targetId The target player's UUID
     * @return true if the invitation was sent
     */
    public boolean inviteCoOwner(@NotNull UUID ownerId, @NotNull UUID targetId) {
        return landService.inviteCoOwner(ownerId, targetId);
    }

    /**
     * Accepts a land invitation.
     *
     * @param playerId The player accepting
     * @return A future containing the land if successful
     */
    @NotNull
    public CompletableFuture<Land> acceptInvitation(@NotNull UUID playerId) {
        return landService.acceptInvitation(playerId).thenApply(land -> {
            activityLogService.logCoOwnerAdded(land.ownerId(), playerId, playerName(land.ownerId()), playerName(playerId));
            return land;
        });
    }

    /**
     * Removes a co-owner from a land.
     *
     * @param ownerId The owner's UUID
     * @param coOwnerId The co-owner to remove
     * @return A future containing the updated land
     */
    @NotNull
    public CompletableFuture<Land> removeCoOwner(@NotNull UUID ownerId, @NotNull UUID coOwnerId) {
        return landService.removeCoOwner(ownerId, coOwnerId).thenApply(land -> {
            activityLogService.logCoOwnerRemoved(ownerId, coOwnerId, playerName(ownerId), playerName(coOwnerId));
            return land;
        });
    }

    /**
     * Removes a player from their co-owned land.
     *
     * @param playerId The player quitting
     * @return A future indicating success
     */
    @NotNull
    public CompletableFuture<Void> quitLand(@NotNull UUID playerId) {
        // The land is looked up first, since quitting answers nothing about it.
        Optional<Land> land = landService.getAllLands().stream().filter(l -> l.isCoOwner(playerId)).findFirst();
        return landService.quitLand(playerId).thenRun(() -> land.ifPresent(l -> activityLogService.logCoOwnerRemoved(
                l.ownerId(), playerId, playerName(l.ownerId()), playerName(playerId))));
    }

    /**
     * The player's last known name, or the id when the server has never seen them.
     */
    @NotNull
    public String playerName(@NotNull UUID playerId) {
        String name = Bukkit.getOfflinePlayer(playerId).getName();
        return name != null ? name : playerId.toString();
    }

    /**
     * Checks if a player has a pending invitation.
     *
     * @param playerId The player's UUID
     * @return true if there's a pending invitation
     */
    public boolean hasPendingInvitation(@NotNull UUID playerId) {
        return landService.hasPendingInvitation(playerId);
    }

    /**
     * Checks if a player has land access at a location.
     *
     * @param playerId The player's UUID
     * @param location The location to check
     * @return true if the player has access there
     */
    public boolean hasAccessToLocation(@NotNull UUID playerId, @NotNull Location location) {
        return landService.hasAccessToLocation(playerId, location);
    }

    /**
     * Gets the land at a location.
     *
     * @param location The location
     * @return The land if found
     */
    public Land getLandAtLocation(@NotNull Location location) {
        return landService.getLandAtLocation(location);
    }

    // === Farm Name Handling ===

    /**
     * Adds a player as awaiting land name input.
     *
     * @param playerId The player's UUID
     */
    public void addAwaitingLandName(@NotNull UUID playerId) {
        awaitingFarmName.add(playerId);
        // Auto-remove after 30 seconds, counted from the latest add
        BukkitTask earlier = awaitingFarmNameTimers.put(playerId,
                Bukkit.getScheduler().runTaskLater(plugin, () -> awaitingFarmName.remove(playerId), 600L));
        if (earlier != null) {
            earlier.cancel();
        }
    }

    /**
     * Checks if a player is awaiting land name input.
     *
     * @param playerId The player's UUID
     * @return true if the player is awaiting input
     */
    public boolean isAwaitingLandName(@NotNull UUID playerId) {
        return awaitingFarmName.contains(playerId);
    }

    /**
     * Removes a player from awaiting land name state.
     *
     * @param playerId The player's UUID
     */
    public void removeAwaitingLandName(@NotNull UUID playerId) {
        awaitingFarmName.remove(playerId);
    }

    /**
     * Validates a land name.
     *
     * @param name The name to validate
     * @return true if the name is valid
     */
    public boolean isValidLandName(@NotNull String name) {
        int maxLength = configManager.getMaxFarmNameLength();
        // The length range comes from config, so a max of 0 makes the pattern {1,0}, which throws
        // PatternSyntaxException. isBlank() is still needed because spaces are allowed, so a name
        // of only spaces passes the pattern. The null check never fires for callers that honour
        // @NotNull.
        return name != null && name.matches("^[a-zA-Z0-9_\\- ]{1," + maxLength + "}$") && !name.isBlank();
    }

    // === Getters ===

    /**
     * Sets the GUI manager.
     *
     * @param guiManager The GUI manager
     */
    public void setGuiManager(@NotNull GuiManager guiManager) {
        this.guiManager = guiManager;
    }

    /**
     * Opens the land menu for a player.
     *
     * @param player The player to open the GUI for
     * @param land   The player's land
     */
    public void openLandMenu(@NotNull Player player, @NotNull Land land) {
        // The GUI manager is injected after construction through setGuiManager, so until then the
        // menu cannot open.
        if (guiManager == null) {
            player.sendMessage("§cGUI system not initialized!");
            return;
        }

        ConfigurableLandMenuGui gui = new ConfigurableLandMenuGui(
                guiManager,
                configManager.getGuiConfig(),
                land,
                landService,
                gradeService,
                activityLogService,
                configManager
        );

        guiManager.openGui(player, gui);
    }

    @NotNull
    public ConfigManager getConfigManager() {
        return configManager;
    }

    @NotNull
    public Messages getMessages() {
        return configManager.getMessages();
    }

    @NotNull
    public LandService getLandService() {
        return landService;
    }

    @NotNull
    public EconomyService getEconomyService() {
        return economyService;
    }

    @NotNull
    public JobsService getJobsService() {
        return jobsService;
    }

    @NotNull
    public GradeService getGradeService() {
        return gradeService;
    }

    @NotNull
    public Plugin getPlugin() {
        return plugin;
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }
}
