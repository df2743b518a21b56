// Stand-in for the Minecraft server's API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * A class here; Bukkit's Entity is an interface.
 */
public class Entity {
    protected Location location;
    private Vector velocity = new Vector(0, 0, 0);

    public Entity(Location location) { this.location = location; }

    public Location getLocation() { return location; }
    public Vector getVelocity() { return velocity; }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
}
