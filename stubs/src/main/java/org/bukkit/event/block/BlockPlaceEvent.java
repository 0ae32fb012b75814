// Stand-in for the Paper 1.21 API: only the members that MyLands, bStats and the stand-in server call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event implements Cancellable {
    private final Block placed;
    private final Player player;
    private boolean cancel;

    /**
     * Keeps only the placed block and player; Paper also stores the replaced state, against-block,
     * hand item and canBuild.
     */
    @Deprecated
    public BlockPlaceEvent(Block placedBlock, BlockState replacedBlockState, Block placedAgainst,
                           ItemStack itemInHand, Player thePlayer, boolean canBuild) {
        this.placed = placedBlock;
        this.player = thePlayer;
    }

    public Block getBlock() {
        return placed;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
