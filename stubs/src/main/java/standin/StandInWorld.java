// Stand-in server part: a small in-memory Paper server that runs MyLands without Minecraft.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/** A flat world: solid GRASS_BLOCK up to y = 64, AIR above; changed blocks are remembered. */
public class StandInWorld implements World {
    private final String name;
    private final Map<String, Material> changed = new ConcurrentHashMap<>();

    public StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        // Every chunk counts as loaded, while a real world answers by which chunks are actually in
        // memory.
        return true;
    }

    private final class StandInBlock implements Block {
        private final int x;
        private final int y;
        private final int z;

        private StandInBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Material getType() {
            return changed.getOrDefault(x + "," + y + "," + z, y <= 64 ? Material.GRASS_BLOCK : Material.AIR);
        }

        @Override
        public void setType(Material type) {
            changed.put(x + "," + y + "," + z, type);
        }

        @Override
        public Location getLocation() {
            return new Location(StandInWorld.this, x, y, z);
        }
    }
}
