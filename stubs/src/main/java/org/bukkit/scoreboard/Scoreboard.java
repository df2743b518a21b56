// Stand-in for the Minecraft server's API.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.Map;

public class Scoreboard {
    final Map<DisplaySlot, Objective> slots = new EnumMap<>(DisplaySlot.class);

    /**
     * Name and criteria are ignored; duplicates never throw, unlike Bukkit.
     */
    public Objective registerNewObjective(String name, String criteria, String displayName) { return new Objective(this, displayName); }
    public Objective getObjective(DisplaySlot slot) { return slots.get(slot); }
}
