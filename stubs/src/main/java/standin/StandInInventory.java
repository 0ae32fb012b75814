// Stand-in server part: a small in-memory Paper server that runs MyLands without Minecraft.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A chest inventory that keeps its items and the title it was made with. */
public class StandInInventory implements Inventory {
    private final ItemStack[] items;
    private final String title;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        }
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    /** What a player sees of this inventory: the view of one open window. */
    public record View(StandInInventory inventory, HumanEntity player) implements InventoryView {
        @Override
        public Inventory getTopInventory() {
            return inventory;
        }

        @Override
        public HumanEntity getPlayer() {
            return player;
        }

        @Override
        public ItemStack getItem(int slot) {
            return slot >= 0 && slot < inventory.getSize() ? inventory.getItem(slot) : null;
        }

        @Override
        public String getTitle() {
            return inventory.title;
        }
    }
}
