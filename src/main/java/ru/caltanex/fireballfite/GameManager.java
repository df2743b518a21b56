/*
 * Runs the arena lifecycle: join puts a player into a waiting lobby, a repeating one-second
 * countdown starts once two players are present, and startGame spreads players over team spawns
 * and hands out the kit. The game ends through checkWinner, when at most one team still has a
 * survival-mode player, and stopGame resets players and restores the arena's blocks. The arenas
 * map and the countdowns set are the shared state, and the countdowns set keeps each arena to at
 * most one running countdown.
 */
package ru.caltanex.fireballfite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class GameManager {

    /**
     * Supplies config locations, messages and the scoreboard manager for every operation here.
     */
    private final Main plugin;
    /**
     * Keyed by arena name and filled through getArenas; getPlayerArena scans every value to find a
     * player's arena.
     */
    private final Map<String, Arena> arenas = new HashMap<>();
    /**
     * The boolean result of add is what gates a second countdown, and the overridden cancel
     * removes the entry so a later join can start a new one.
     */
    private final Set<Arena> countdowns = new HashSet<>();

    public GameManager(Main plugin) {
        this.plugin = plugin;
    }

    public void join(Player player, Arena arena) {
        if (arena.isStarted()) {
            player.sendMessage(plugin.getMsg().getWithPrefix("game-already-started"));
            return;
        }
        // A player already in any arena is ignored without a message, and this check runs before
        // the inventory is cleared.
        if (getPlayerArena(player) != null) return;

        arena.getPlayers().add(player.getUniqueId());
        player.getInventory().clear();
        player.setGameMode(GameMode.SURVIVAL);
        player.setHealth(20);

        ItemStack leaveItem = new ItemStack(Material.RED_BED);
        ItemMeta meta = leaveItem.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§c§lПокинуть игру §7(ПКМ)");
            leaveItem.setItemMeta(meta);
        }
        // Slot 8 is the last hotbar slot, so the leave bed sits apart from the kit slots 0 to 6.
        player.getInventory().setItem(8, leaveItem);

        Location lobby = plugin.getConfig().getLocation("locations.lobby");
        if (lobby != null) player.teleport(lobby);

        // %min% is fixed at "2" to match the threshold below; a third joiner sees current 3.
        broadcast(arena, plugin.getMsg().getWithPrefix("player-join")
                .replace("%player%", player.getName())
                .replace("%current%", String.valueOf(arena.getPlayers().size()))
                .replace("%min%", "2"));

        plugin.getScoreboardManager().update(player, arena);

        // A join at two or more players starts a countdown unless one already runs for this arena.
        if (arena.getPlayers().size() >= 2 && !arena.isStarted() && countdowns.add(arena)) {
            startCountdown(arena);
        }
    }

    public void leave(Player player) {
        Arena arena = getPlayerArena(player);
        if (arena == null) return;

        // The team entry is removed here, before checkWinner runs, so the leaver's team no longer
        // counts as active.
        arena.getPlayers().remove(player.getUniqueId());
        arena.getPlayerTeams().remove(player.getUniqueId());
        
        player.getInventory().clear();
        player.setGameMode(GameMode.SURVIVAL);
        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        
        Location ret = plugin.getConfig().getLocation("locations.return");
        if (ret != null) player.teleport(ret);

        // Before the start, only the remaining players are told; during a game, a leave may leave
        // a single team standing, so the winner is checked.
        if (!arena.isStarted()) {
            broadcast(arena, plugin.getMsg().getWithPrefix("player-leave")
                    .replace("%player%", player.getName())
                    .replace("%current%", String.valueOf(arena.getPlayers().size()))
                    .replace("%min%", "2"));
        } else {
            checkWinner(arena);
        }
    }

    private void startCountdown(Arena arena) {
        new BukkitRunnable() {
            // Read once when the task is created, defaulting to 30 seconds.
            int time = plugin.getConfig().getInt("countdown-seconds", 30);
            // Every exit path below calls cancel, so the arena is always released from countdowns.
            @Override public void cancel() { countdowns.remove(arena); super.cancel(); }
            @Override
            public void run() {
                // The game has already started
                if (arena.isStarted()) {
                    cancel();
                    return;
                }
                if (arena.getPlayers().size() < 2) {
                    broadcast(arena, plugin.getMsg().getWithPrefix("countdown-cancelled"));
                    cancel();
                    return;
                }
                // With 30 seconds, messages go out at 30, 20, 10, 5, 4, 3, 2 and 1, and the game
                // starts on the run after 1.
                if (time <= 0) {
                    startGame(arena);
                    cancel();
                    return;
                }
                if (time % 10 == 0 || time <= 5) {
                    broadcast(arena, plugin.getMsg().getWithPrefix("countdown-msg").replace("%time%", String.valueOf(time)));
                    // The pitch rises to 2 for the last five seconds, which sets them apart from
                    // the ten-second ticks.
                    playSound(arena, Sound.BLOCK_NOTE_BLOCK_PLING, 1, time <= 5 ? 2 : 1);
                }
                time--;
            }
        }.runTaskTimer(plugin, 0, 20L);
    }

    private void startGame(Arena arena) {
        arena.setStarted(true);
        playSound(arena, Sound.ENTITY_PLAYER_LEVELUP, 1, 1);

        // Team order follows the key order of the spawn map.
        List<String> teams = new ArrayList<>(arena.getTeamSpawns().keySet());
        int index = 0;
        for (UUID id : new ArrayList<>(arena.getPlayers())) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) {
                // index advances only for online players, so with teams [A, B] and players P1
                // online, P2 offline, P3 online, P1 gets A and P3 gets B, and P2 gets no team.
                String team = teams.get(index % teams.size());
                arena.getPlayerTeams().put(id, team);
                p.teleport(arena.getTeamSpawns().get(team));
                giveItems(p);
                plugin.getScoreboardManager().update(p, arena);
                index++;
            }
        }
    }

    /**
     * The clear also removes the lobby leave bed before the fixed kit fills slots 0 to 6.
     */
    public void giveItems(Player p) {
        p.getInventory().clear();
        p.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
        p.getInventory().setItem(1, new ItemStack(Material.IRON_PICKAXE));
        p.getInventory().setItem(2, new ItemStack(Material.SHEARS));
        p.getInventory().setItem(3, new ItemStack(Material.FIRE_CHARGE, 32));
        p.getInventory().setItem(4, new ItemStack(Material.TNT, 5));
        p.getInventory().setItem(5, new ItemStack(Material.FLINT_AND_STEEL));
        p.getInventory().setItem(6, new ItemStack(Material.WHITE_WOOL, 64));
    }

    public void checkWinner(Arena arena) {
        Set<String> activeTeams = new HashSet<>();
        for (UUID id : arena.getPlayers()) {
            Player p = Bukkit.getPlayer(id);
            // Only online players in survival mode count, so players in any other game mode no
            // longer keep their team alive.
            if (p != null && p.getGameMode() == GameMode.SURVIVAL) {
                activeTeams.add(arena.getPlayerTeams().get(id));
            }
        }

        // The isStarted check stops a lobby with one player from being declared won; with no
        // active team the winner text is the fixed no-one string.
        if (activeTeams.size() <= 1 && arena.isStarted()) {
            String winner = activeTeams.isEmpty() ? "Никто" : activeTeams.iterator().next();
            broadcast(arena, plugin.getMsg().getWithPrefix("victory-msg").replace("%winner%", winner));
            playSound(arena, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1, 1);
            stopGame(arena);
        }
    }

    public void stopGame(Arena arena) {
        // The arena is marked not started first, so isStarted is already false during the rest of
        // the reset.
        arena.setStarted(false);
        Location ret = plugin.getConfig().getLocation("locations.return");
        for (UUID id : new ArrayList<>(arena.getPlayers())) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) {
                p.getInventory().clear();
                p.setGameMode(GameMode.SURVIVAL);
                p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
                if (ret != null) p.teleport(ret);
            }
        }
        // Blocks placed during the game become air, and broken ones are rewritten from their saved
        // states, forced, without physics updates.
        for (Location loc : arena.getPlacedBlocks()) loc.getBlock().setType(Material.AIR);
        for (BlockState state : arena.getBrokenBlocks().values()) state.update(true, false);
        arena.getPlacedBlocks().clear();
        arena.getBrokenBlocks().clear();
        // Clearing every per-arena collection leaves the arena empty for the next join.
        arena.getPlayers().clear();
        arena.getPlayerTeams().clear();
        arena.getBrokenBeds().clear();
    }

    public void broadcast(Arena arena, String msg) {
        // Player ids with no online player are skipped.
        arena.getPlayers().stream().map(Bukkit::getPlayer).filter(Objects::nonNull).forEach(p -> p.sendMessage(msg));
    }

    public void playSound(Arena arena, Sound sound, float volume, float pitch) {
        arena.getPlayers().stream().map(Bukkit::getPlayer).filter(Objects::nonNull).forEach(p -> p.playSound(p.getLocation(), sound, volume, pitch));
    }

    public Arena getPlayerArena(Player p) {
        // Returns the first arena listing the player's id, or null when none does.
        return arenas.values().stream().filter(a -> a.getPlayers().contains(p.getUniqueId())).findFirst().orElse(null);
    }

    /**
     * Returns the live map itself, so changes made by callers affect this manager.
     */
    public Map<String, Arena> getArenas() { return arenas; }
}
