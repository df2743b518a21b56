package ru.caltanex.fireballfite;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.BlockState;

/**
 * One arena: its corners, spectator spawn, team spawns and beds, and the state of the game in it.
 * Teams and players keep the order they were added in, which is the order teams are dealt.
 */
public class Arena {
    private final String name;
    private Location pos1, pos2, spectator;
    private final Map<String, Location> teamSpawns = new LinkedHashMap<>(), teamBeds = new LinkedHashMap<>();
    private final Set<UUID> players = new LinkedHashSet<>();
    private final Map<UUID, String> playerTeams = new HashMap<>();
    private boolean started;
    /**
     * Location keys match on world, exact coordinates, yaw and pitch, so entries and lookups must
     * use the same kind of location.
     */
    private final Set<Location> placedBlocks = new HashSet<>();
    private final Map<Location, BlockState> brokenBlocks = new HashMap<>();
    private final Set<String> brokenBeds = new HashSet<>();

    public Arena(String name) { this.name = name; }

    /** Inside the block box spanned by the corners, bounds included; an arena missing a corner has no boundary. */
    public boolean isInside(Location loc) {
        if (pos1 == null || pos2 == null) return true;
        // Compares block coordinates, so x 20.9 floors to 20 and stays inside a corner at 20,
        // while -20.1 floors to -21 and is out. Another world is always outside.
        return Objects.equals(loc.getWorld(), pos1.getWorld()) && between(loc.getBlockX(), pos1.getBlockX(), pos2.getBlockX())
                && between(loc.getBlockY(), pos1.getBlockY(), pos2.getBlockY()) && between(loc.getBlockZ(), pos1.getBlockZ(), pos2.getBlockZ());
    }

    /**
     * Min and max let the two corners be set in either order.
     */
    private static boolean between(int v, int a, int b) { return v >= Math.min(a, b) && v <= Math.max(a, b); }

    public String getName() { return name; }
    public Location getPos1() { return pos1; }
    public void setPos1(Location pos1) { this.pos1 = pos1; }
    public Location getPos2() { return pos2; }
    public void setPos2(Location pos2) { this.pos2 = pos2; }
    public Location getSpectator() { return spectator; }
    public void setSpectator(Location spectator) { this.spectator = spectator; }
    /**
     * These return the live maps and sets, so callers change the arena's state through them.
     */
    public Map<String, Location> getTeamSpawns() { return teamSpawns; }
    public Map<String, Location> getTeamBeds() { return teamBeds; }
    public Set<UUID> getPlayers() { return players; }
    public Map<UUID, String> getPlayerTeams() { return playerTeams; }
    public boolean isStarted() { return started; }
    public void setStarted(boolean started) { this.started = started; }
    public Set<Location> getPlacedBlocks() { return placedBlocks; }
    public Map<Location, BlockState> getBrokenBlocks() { return brokenBlocks; }
    public Set<String> getBrokenBeds() { return brokenBeds; }
}
