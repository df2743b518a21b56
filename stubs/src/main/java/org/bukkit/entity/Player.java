// Stand-in for the Minecraft server's API: a player; what the player is shown is printed behind their name.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final UUID id = UUID.randomUUID();
    private final PrintStream out;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20;
    private Scoreboard scoreboard;

    public Player(String name, Location location, PrintStream out) { super(location); this.name = name; this.out = out; }

    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public void setOp(boolean op) { this.op = op; }
    /** Operators hold every permission, as plugin.yml's op default gives them ff.admin. */
    @Override public boolean hasPermission(String permission) { return op; }
    @Override public void sendMessage(String message) { out.println(name + ": " + message); }
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { out.println(name + ": title " + title + " / " + subtitle); }
    public void playSound(Location at, Sound sound, float volume, float pitch) { out.println(name + ": sound " + sound + " " + volume + " " + pitch); }
    public void teleport(Location to) { location = to; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public double getHealth() { return health; }
    public void setHealth(double health) { this.health = health; }
    /**
     * Only lowers health, floored at 0; unlike Bukkit, no damage event fires and the player does
     * not die.
     */
    public void damage(double amount) { health = Math.max(0, health - amount); }
    public PlayerInventory getInventory() { return inventory; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    public boolean isOnGround() { return location.getWorld().getBlockAt(location.getBlockX(), location.getBlockY() - 1, location.getBlockZ()).getType() != Material.AIR; }

    /**
     * Always makes a Fireball; a type it can't be cast to throws ClassCastException, where Bukkit
     * launches the asked type.
     */
    public <T extends Entity> T launchProjectile(Class<T> type) {
        T projectile = type.cast(new Fireball(location));
        location.getWorld().getEntities().add(projectile);
        return projectile;
    }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        /** Brings a dead player back at the world spawn. */
        public void respawn() { health = 20; location = new Location(location.getWorld(), 0, 64, 0); }
    }
}
