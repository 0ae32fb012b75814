package com.prilezo.mylands.listeners;

import com.prilezo.mylands.manager.LandManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Takes the next chat line of a player awaiting a land name as that name.
 */
public class ChatListener implements Listener {

    private final LandManager landManager;

    public ChatListener(@NotNull LandManager landManager) {
        this.landManager = landManager;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Other players' chat and ordinary chat pass through untouched.
        if (!landManager.isAwaitingLandName(player.getUniqueId())) {
            return;
        }
        // Cancelled so the typed name is not broadcast as chat.
        event.setCancelled(true);
        // Cleared at once, so only the first line is taken and the next one is ordinary chat.
        landManager.removeAwaitingLandName(player.getUniqueId());
        // Chat arrives off the server thread; the command runs on it, with the command's own checks.
        String name = event.getMessage().trim();
        // A name with spaces reaches the command as several arguments.
        Bukkit.getScheduler().runTask(landManager.getPlugin(), () -> player.performCommand("lands create " + name));
    }
}
