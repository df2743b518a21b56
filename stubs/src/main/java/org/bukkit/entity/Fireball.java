// Stand-in for the Minecraft server's API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Fireball extends Entity {
    private float yield = 1;
    private boolean incendiary = true;

    public Fireball(Location location) { super(location); }

    /**
     * Yield and incendiary only show in toString; nothing explodes.
     */
    public void setYield(float yield) { this.yield = yield; }
    public void setIsIncendiary(boolean incendiary) { this.incendiary = incendiary; }
    @Override public String toString() { return "fireball yield " + yield + ", incendiary " + incendiary + ", velocity " + getVelocity(); }
}
