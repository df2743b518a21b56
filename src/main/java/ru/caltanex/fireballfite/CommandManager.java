/*
 * Handles the /ff command and its tab completion for players only. Help, join and leave are open
 * to everyone, and every other subcommand requires ff.admin. Each admin's selection corners are
 * kept per player UUID in two maps until create turns them into a new arena. Arena edits go into
 * the game manager's map and are persisted through ArenaStorage.saveArenas, and delete also
 * removes the entry from arenas.yml. Lobby and return points go into the main plugin config
 * instead.
 */
package ru.caltanex.fireballfite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class CommandManager implements CommandExecutor, TabCompleter {
    private final Main plugin;
    /**
     * Selection corners per player, kept for the plugin's lifetime and overwritten by each pos1 or
     * pos2; a player who never set one passes null to create.
     */
    private final Map<UUID, Location> pos1 = new HashMap<>(), pos2 = new HashMap<>();

    public CommandManager(Main plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender s, Command c, String l, String[] args) {
        // Console and other non-player senders get no output, and returning true keeps Bukkit from
        // printing the usage line.
        if (!(s instanceof Player p)) return true;
        // Returning false makes Bukkit send the command's usage message.
        if (args.length == 0) return false;
        String cmd = args[0].toLowerCase();

        if (cmd.equals("help")) {
            p.sendMessage("§6§l--- FireballFite Помощь ---");
            p.sendMessage("§e/ff join [арена] §7- Войти в игру");
            p.sendMessage("§e/ff leave §7- Покинуть игру");
            if (p.hasPermission("ff.admin")) {
                p.sendMessage("§c/ff pos1 / pos2 §7- Выделить границы арены");
                p.sendMessage("§c/ff create [арена] §7- Создать арену");
                p.sendMessage("§c/ff delete [арена] §7- Удалить арену");
                p.sendMessage("§c/ff setlobby §7- Установить главное лобби");
                p.sendMessage("§c/ff setreturn §7- Точка возврата после игры");
                p.sendMessage("§c/ff setspawn [арена] [команда] §7- Спавн команды");
                p.sendMessage("§c/ff [арена] team add [команда] §7- Создать команду");
                p.sendMessage("§c/ff [арена] team setbed [команда] §7- Указать кровать");
                p.sendMessage("§c/ff [арена] setspectator §7- Спавн наблюдателей");
                p.sendMessage("§c/ff [арена] list §7- Инфо об арене");
                p.sendMessage("§c/ff reload §7- Перезагрузить конфиги");
            }
            return true;
        }

        if (cmd.equals("join")) {
            if (args.length < 2) return false;
            // The arena lookup is case-sensitive on the raw argument, and an unknown name is
            // silently ignored.
            Arena a = plugin.getGameManager().getArenas().get(args[1]);
            if (a != null) plugin.getGameManager().join(p, a);
            return true;
        }

        if (cmd.equals("leave")) { plugin.getGameManager().leave(p); return true; }

        // Everything past this point is admin-only, including the arena-named subcommands handled
        // in default.
        if (!p.hasPermission("ff.admin")) { p.sendMessage(plugin.getMsg().getWithPrefix("no-permission")); return true; }

        switch (cmd) {
            case "pos1" -> { pos1.put(p.getUniqueId(), p.getLocation()); p.sendMessage("§aPos1 set"); }
            case "pos2" -> { pos2.put(p.getUniqueId(), p.getLocation()); p.sendMessage("§aPos2 set"); }
            // The new arena replaces any existing one of the same name and stays only in memory
            // until a later saveArenas call, such as from setspawn or an arena subcommand, writes
            // it out.
            case "create" -> {
                if (args.length < 2) return false;
                Arena na = new Arena(args[1]);
                na.setPos1(pos1.get(p.getUniqueId()));
                na.setPos2(pos2.get(p.getUniqueId()));
                plugin.getGameManager().getArenas().put(args[1], na);
                p.sendMessage("§aArena created.");
            }
            case "delete" -> {
                if (args.length < 2) return false;
                // Removing from memory before the file matters because saveArenas rebuilds the
                // file from the map, so a later save cannot write the arena back.
                if (plugin.getGameManager().getArenas().remove(args[1]) != null) {
                    plugin.getArenaStorage().deleteArena(args[1]);
                    p.sendMessage("§aArena " + args[1] + " deleted.");
                } else p.sendMessage("§cArena not found.");
            }
            case "setlobby" -> {
                plugin.getConfig().set("locations.lobby", p.getLocation());
                plugin.saveConfig();
                p.sendMessage("§aGlobal lobby set.");
            }
            case "setreturn" -> {
                plugin.getConfig().set("locations.return", p.getLocation());
                plugin.saveConfig();
                p.sendMessage("§aGlobal return set.");
            }
            case "reload" -> {
                plugin.reloadConfig();
                plugin.getMsg().reload();
                // loadArenas overwrites same-named arenas with their file version, so unsaved
                // in-memory changes to those arenas are lost.
                plugin.getArenaStorage().loadArenas();
                p.sendMessage("§aReloaded.");
            }
            case "setspawn" -> {
                if (args.length < 3) return false;
                Arena aSpawn = plugin.getGameManager().getArenas().get(args[1]);
                if (aSpawn != null) {
                    // This uses the same map as team add, so setting a spawn also creates the team
                    // if it did not exist.
                    aSpawn.getTeamSpawns().put(args[2], p.getLocation());
                    p.sendMessage("§aSpawn set for team " + args[2]);
                    plugin.getArenaStorage().saveArenas();
                }
            }
            default -> {
                // The switch saw the lowercased word, but this lookup uses args[0] as typed, so
                // arena names match case-sensitively: /ff Arena1 list finds "Arena1" only with
                // that spelling. An arena named like a fixed subcommand, such as pos1, never
                // reaches this branch.
                if (plugin.getGameManager().getArenas().containsKey(args[0])) {
                    Arena a = plugin.getGameManager().getArenas().get(args[0]);
                    if (args.length < 2) return true;
                    String sub = args[1].toLowerCase();
                    if (sub.equals("team")) {
                        if (args.length > 3 && args[2].equalsIgnoreCase("add")) {
                            // Adding a team stores the admin's current position as its spawn, and
                            // adding it again moves the spawn.
                            a.getTeamSpawns().put(args[3], p.getLocation());
                            p.sendMessage("§aTeam " + args[3] + " added.");
                        } else if (args.length > 3 && args[2].equalsIgnoreCase("setbed")) {
                            // The bed is recorded at the admin's position; GameListener treats bed
                            // blocks broken within a distance of 3 of it as this team's bed.
                            a.getTeamBeds().put(args[3], p.getLocation());
                            p.sendMessage("§aBed set for team " + args[3]);
                        }
                    } else if (sub.equals("setspectator")) {
                        a.setSpectator(p.getLocation());
                        p.sendMessage("§aSpectator set.");
                    } else if (sub.equals("list")) {
                        p.sendMessage("§eArena info: Teams=" + a.getTeamSpawns().keySet() + ", Beds=" + a.getTeamBeds().keySet());
                    }
                    // The save runs after any second word, including unrecognised ones and
                    // incomplete team commands.
                    plugin.getArenaStorage().saveArenas();
                }
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender s, Command c, String l, String[] args) {
        List<String> list = new ArrayList<>();
        if (args.length == 1) {
            // First word suggestions are the fixed subcommands plus all arena names, since an
            // arena name can also be the first word.
            list.addAll(Arrays.asList("help", "join", "leave", "pos1", "pos2", "create", "delete", "setlobby", "setreturn", "reload", "setspawn"));
            list.addAll(plugin.getGameManager().getArenas().keySet());
        } else if (args.length == 2) {
            if (args[0].equalsIgnoreCase("setspawn") || args[0].equalsIgnoreCase("join") || args[0].equalsIgnoreCase("delete")) {
                list.addAll(plugin.getGameManager().getArenas().keySet());
            } else if (plugin.getGameManager().getArenas().containsKey(args[0])) {
                list.addAll(Arrays.asList("team", "setspectator", "list"));
            }
        } else if (args.length == 3) {
            if (args[0].equalsIgnoreCase("setspawn")) {
                Arena a = plugin.getGameManager().getArenas().get(args[1]);
                if (a != null) list.addAll(a.getTeamSpawns().keySet());
            } else if (args[1].equalsIgnoreCase("team")) {
                list.addAll(Arrays.asList("add", "setbed"));
            }
        } else if (args.length == 4) {
            Arena a = plugin.getGameManager().getArenas().get(args[0]);
            if (a != null && args[1].equalsIgnoreCase("team") && args[2].equalsIgnoreCase("setbed")) list.addAll(a.getTeamSpawns().keySet());
        }
        // Keeps only suggestions that start with the word being typed, ignoring case; for example,
        // typing "se" as the first word leaves setlobby, setreturn, setspawn and any arena
        // starting with se.
        return list.stream().filter(f -> f.toLowerCase().startsWith(args[args.length - 1].toLowerCase())).collect(Collectors.toList());
    }
}
