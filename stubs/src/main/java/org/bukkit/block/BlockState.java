// Stand-in for the Minecraft server's API: a snapshot of a block's type and data that can be put back.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class BlockState {
    private final Block block;
    private final Material type;
    private final BlockData data;

    public BlockState(Block block) { this.block = block; this.type = block.getType(); this.data = block.getBlockData(); }

    /**
     * Restores even when force is false; Bukkit then skips a block whose type changed.
     */
    public boolean update(boolean force, boolean applyPhysics) {
        block.setType(type);
        block.setBlockData(data);
        return true;
    }
}
