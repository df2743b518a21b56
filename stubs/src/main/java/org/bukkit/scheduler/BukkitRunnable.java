// Stand-in for the Minecraft server's API.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitScheduler.Task task;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) { task = Bukkit.getScheduler().schedule(this, delay, period); }
    /**
     * Unscheduled, this throws NullPointerException, not Bukkit's IllegalStateException.
     */
    public void cancel() { task.cancel(); }
}
