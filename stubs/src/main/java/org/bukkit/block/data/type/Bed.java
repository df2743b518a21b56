// Stand-in for the Minecraft server's API: the data of a bed block: which half it is and where the head points.
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public class Bed implements BlockData {
    public enum Part { HEAD, FOOT }

    private final Part part;
    private final BlockFace facing;

    public Bed(Part part, BlockFace facing) { this.part = part; this.facing = facing; }

    public Part getPart() { return part; }
    public BlockFace getFacing() { return facing; }
    @Override public String toString() { return part + " " + facing; }
}
