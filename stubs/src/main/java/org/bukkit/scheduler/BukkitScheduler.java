// Stand-in for the Minecraft server's API: tasks run on the server ticks that the host advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public static class Task {
        private final Runnable run;
        private final long period;
        private long next;
        private boolean cancelled;

        private Task(Runnable run, long next, long period) { this.run = run; this.next = next; this.period = period; }

        public void cancel() { cancelled = true; }
    }

    /**
     * Returns nothing, where Bukkit returns the scheduled task.
     */
    public void runTaskLater(JavaPlugin plugin, Runnable run, long delay) { schedule(run, delay, 0); }

    /** A delay of 0 runs on the next tick; a period of 0 runs once. */
    public Task schedule(Runnable run, long delay, long period) {
        Task task = new Task(run, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** One server tick: runs the tasks that fall due; a task that throws is reported. */
    public void tick() {
        tick++;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.next > tick) continue;
            if (t.period > 0) t.next += t.period; else t.cancelled = true;
            try { t.run.run(); } catch (RuntimeException e) { e.printStackTrace(); }
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
