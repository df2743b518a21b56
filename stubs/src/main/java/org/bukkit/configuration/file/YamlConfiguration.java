// Stand-in for the Minecraft server's API: a YAML configuration; a missing file loads empty.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration() { this(new LinkedHashMap<>()); }
    private YamlConfiguration(Map<String, Object> map) { super(map); }

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration();
        try {
            // Unreadable or malformed YAML throws here; Bukkit logs it and returns an empty
            // configuration.
            Map<String, Object> map = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            return map == null ? new YamlConfiguration() : new YamlConfiguration(map);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
