/*
 * Builds a new sidebar scoreboard for one player on each call, showing the arena name and the
 * player's team, and sets it as that player's scoreboard.
 */
package ru.caltanex.fireballfite;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class ScoreboardManager {
    private final Main plugin;

    public ScoreboardManager(Main plugin) {
        this.plugin = plugin;
    }

    public void update(Player player, Arena arena) {
        org.bukkit.scoreboard.ScoreboardManager manager = Bukkit.getScoreboardManager();
        // Returns without changes when the server gives no scoreboard manager.
        if (manager == null) return;

        Scoreboard board = manager.getNewScoreboard();
        Objective objective = board.registerNewObjective("game", "dummy", "§6§lFireballFite");
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);

        // Строки скорборда
        objective.getScore("§7----------------").setScore(4);
        objective.getScore("§fАрена: §e" + arena.getName()).setScore(3);
        
        // Получаем команду игрока
        String team = arena.getPlayerTeams().get(player.getUniqueId());
        // Before startGame assigns teams there is no entry, so the waiting placeholder is shown.
        objective.getScore("§fКоманда: " + (team != null ? team : "§7Ожидание...")).setScore(2);
        
        objective.getScore("§7---------------- ").setScore(1);

        player.setScoreboard(board);
    }
}
