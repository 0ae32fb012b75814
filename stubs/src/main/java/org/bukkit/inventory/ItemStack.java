// Stand-in for the Paper 1.21 API: only the members that MyLands, bStats and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** A copy: changes show on the item only once given back through setItemMeta. */
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : (meta == null ? new StandInItemMeta() : meta.clone());
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        // This always returns true, while Bukkit returns false for meta that does not fit the item
        // type.
        return true;
    }
}
