// Stand-in for the Minecraft server's API: one block of a world, live: it reads and writes the world's state at its place.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private BlockData data;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public Material getType() { return type; }
    /** A new type drops the block data, as placing a fresh block would. */
    public void setType(Material type) { this.type = type; this.data = null; }
    /**
     * Null until data is set, unlike Bukkit, which always gives a block's data.
     */
    public BlockData getBlockData() { return data; }
    public void setBlockData(BlockData data) { this.data = data; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.getModX(), y, z + face.getModZ()); }
    public BlockState getState() { return new BlockState(this); }
    @Override public String toString() { return x + " " + y + " " + z + " " + type + (data != null ? " " + data : ""); }
}
