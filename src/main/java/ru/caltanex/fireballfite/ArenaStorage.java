/*
 * Keeps the arenas held in the game manager's map in sync with arenas.yml in the plugin data
 * folder. saveArenas rebuilds the whole file from memory, and loadArenas reads the file back into
 * the map. deleteArena drops one entry straight from the file and does not touch memory. Each call
 * replaces the config field, so it only holds what the last call produced.
 */
package ru.caltanex.fireballfite;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ArenaStorage {
    private final Main plugin;
    private final File file;
    private FileConfiguration config;

    public ArenaStorage(Main plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "arenas.yml");
    }

    public void saveArenas() {
        // A fresh configuration means arenas no longer in memory vanish from the file on save,
        // instead of lingering from an earlier load.
        config = new YamlConfiguration();
        for (Arena arena : plugin.getGameManager().getArenas().values()) {
            String path = "arenas." + arena.getName();
            config.set(path + ".pos1", arena.getPos1());
            config.set(path + ".pos2", arena.getPos2());
            config.set(path + ".spectator", arena.getSpectator());
            // Teams are taken from the spawn map, so a bed is written only for a team that also
            // has a spawn entry.
            for (String team : arena.getTeamSpawns().keySet()) {
                config.set(path + ".teams." + team + ".spawn", arena.getTeamSpawns().get(team));
                config.set(path + ".teams." + team + ".bed", arena.getTeamBeds().get(team));
            }
        }
        try { config.save(file); } catch (IOException e) {
            plugin.getLogger().severe("Не удалось сохранить арены!");
        }
    }

    public void loadArenas() {
        config = YamlConfiguration.loadConfiguration(file);
        // A missing or empty file yields an empty configuration, so nothing is loaded.
        if (!config.contains("arenas")) return;
        for (String name : config.getConfigurationSection("arenas").getKeys(false)) {
            Arena arena = new Arena(name);
            String path = "arenas." + name;
            arena.setPos1(config.getLocation(path + ".pos1"));
            arena.setPos2(config.getLocation(path + ".pos2"));
            arena.setSpectator(config.getLocation(path + ".spectator"));
            if (config.contains(path + ".teams")) {
                for (String team : config.getConfigurationSection(path + ".teams").getKeys(false)) {
                    arena.getTeamSpawns().put(team, config.getLocation(path + ".teams." + team + ".spawn"));
                    if (config.contains(path + ".teams." + team + ".bed")) arena.getTeamBeds().put(team, config.getLocation(path + ".teams." + team + ".bed"));
                }
            }
            // Arenas are put into the existing map and replace any arena with the same name;
            // arenas that are in memory but not in the file remain.
            plugin.getGameManager().getArenas().put(name, arena);
        }
    }
    public void deleteArena(String name) {
        config = YamlConfiguration.loadConfiguration(file);
        config.set("arenas." + name, null);
        try { config.save(file); } catch (IOException e) { e.printStackTrace(); }
    }
}
