// Stand-in for the Minecraft server's API.
package org.bukkit.scoreboard;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
    private final Scoreboard board;
    private final String displayName;
    private final Map<String, Score> scores = new LinkedHashMap<>();

    Objective(Scoreboard board, String displayName) { this.board = board; this.displayName = displayName; }

    public String getDisplayName() { return displayName; }
    public void setDisplaySlot(DisplaySlot slot) { board.slots.put(slot, this); }
    public Score getScore(String entry) { return scores.computeIfAbsent(entry, Score::new); }
    /**
     * Not on Bukkit's Objective; scores come in first-asked order.
     */
    public Collection<Score> getScores() { return scores.values(); }
}
