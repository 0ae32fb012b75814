package com.prilezo.mylands;

import com.prilezo.mylands.commands.LandCommand;
import com.prilezo.mylands.gui.GuiManager;
import com.prilezo.mylands.integration.MyLandProvider;
import com.prilezo.mylands.listeners.ChatListener;
import com.prilezo.mylands.listeners.LandListener;
import com.prilezo.mylands.manager.LandManager;
import com.prilezo.mylands.util.PluginLogger;

import fr.prilezo.mycore.api.lands.LandProvider;

import org.bstats.bukkit.Metrics;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * MyLands - land protection plugin.
 * 
 * <p>Sets up metrics, the land and GUI managers, and registers the command
 * and listeners once the land manager has finished initializing.</p>
 */
public class LandsPlugin extends JavaPlugin {
    
    private LandManager landManager;
    private GuiManager guiManager;
    
    @Override
    public void onEnable() {
        try {
            PluginLogger.info("Initializing MyLands...");
            
            // Enable bStats metrics (bStats plugin id)
            new Metrics(this, 0);
            PluginLogger.info("bStats metrics initialized");
            
            // Initialize core components
            this.landManager = new LandManager(this);
            // The GUI manager must exist before the land manager receives it, so construction
            // order here matters.
            this.guiManager = new GuiManager();
            landManager.setGuiManager(guiManager); // Inject GUI manager
            
            // Initialize managers
            landManager.initialize().thenRun(() -> {
                // Register commands
                LandCommand landCommand = new LandCommand(landManager);
                // getCommand returns null if "mylands" is not declared in the plugin descriptor,
                // which would fail inside this callback and be routed to exceptionally().
                getCommand("mylands").setExecutor(landCommand);
                getCommand("mylands").setTabCompleter(landCommand);
                
                // Register listeners
                getServer().getPluginManager().registerEvents(new LandListener(landManager), this);
                getServer().getPluginManager().registerEvents(new ChatListener(landManager), this);
                getServer().getPluginManager().registerEvents(guiManager, this);
                registerLandProvider();
                
                PluginLogger.info("MyLands v{} enabled successfully!", getDescription().getVersion());
                    
            }).exceptionally(ex -> {
                PluginLogger.error("Failed to initialize MyLands", ex);
                getServer().getPluginManager().disablePlugin(this);
                return null;
            });
            
        } catch (Exception e) {
            PluginLogger.error("Critical error during plugin initialization", e);
            getServer().getPluginManager().disablePlugin(this);
        }
    }
    
    /**
     * Hands the lands to myCORE through the services manager when its API is on the server.
     */
    private void registerLandProvider() {
        try {
            Class.forName("fr.prilezo.mycore.api.lands.LandProvider");
        } catch (ClassNotFoundException e) {
            return;
        }
        getServer().getServicesManager().register(LandProvider.class, new MyLandProvider(this, landManager),
                this, ServicePriority.Normal);
        PluginLogger.info("myCORE land provider registered");
    }

    @Override
    public void onDisable() {
        // Null when onEnable threw before the land manager was built.
        if (landManager != null) {
            // Wait for the shutdown to complete
            landManager.shutdown().join();
        }
        
        PluginLogger.info("MyLands disabled");
    }
}
