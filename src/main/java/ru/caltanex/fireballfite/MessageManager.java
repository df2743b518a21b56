package ru.caltanex.fireballfite;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** Player-facing texts from messages.yml in the data folder, copied there from the jar on first start. */
public class MessageManager {
    private final File file;
    private FileConfiguration messages;

    public MessageManager(Main plugin) {
        this.file = new File(plugin.getDataFolder(), "messages.yml");
        // Copied only when absent, so edits to messages.yml survive restarts.
        if (!file.exists()) plugin.saveResource("messages.yml", false);
        reload();
    }

    public void reload() { messages = YamlConfiguration.loadConfiguration(file); }

    // A missing key shows the key itself.
    public String get(String key) { return messages.getString(key, key); }

    /**
     * Each part falls back to its own key, so a missing prefix puts the word prefix in front.
     */
    public String getWithPrefix(String key) { return get("prefix") + get(key); }
}
