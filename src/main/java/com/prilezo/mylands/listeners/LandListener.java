/*
 * Sends block break, block place and block interaction events through one check. The check cancels
 * the event when the block lies inside a land and LandManager denies the player access at that
 * location. The player is then sent the "land_protected" message.
 */
package com.prilezo.mylands.listeners;

import com.prilezo.mylands.manager.LandManager;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Protects lands: only the owner and co-owners may break, place or use blocks inside one.
 */
public class LandListener implements Listener {

    /**
     * Provides the land lookup, the access test and the messages.
     */
    private final LandManager landManager;

    public LandListener(@NotNull LandManager landManager) {
        this.landManager = landManager;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        protect(event.getPlayer(), event.getBlock(), event);
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        protect(event.getPlayer(), event.getBlock(), event);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Clicks in the air have no block and nothing to protect.
        if (event.getClickedBlock() != null) {
            protect(event.getPlayer(), event.getClickedBlock(), event);
        }
    }

    private void protect(@NotNull Player player, @NotNull Block block, @NotNull Cancellable event) {
        // Blocks outside every land are never cancelled; inside one, LandManager's access test
        // alone decides.
        if (landManager.getLandAtLocation(block.getLocation()) != null
                && !landManager.hasAccessToLocation(player.getUniqueId(), block.getLocation())) {
            event.setCancelled(true);
            // If the language file has no "land_protected" entry, the player sees the key itself.
            player.sendMessage(landManager.getMessages().get("land_protected"));
        }
    }
}
