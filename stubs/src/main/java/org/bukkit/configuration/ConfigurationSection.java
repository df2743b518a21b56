// Stand-in for the Minecraft server's API: values under dotted paths over nested maps.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class ConfigurationSection {
    protected final Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) { this.map = map; }

    public Object get(String path) {
        Object node = map;
        for (String key : path.split("\\.")) node = node instanceof Map<?, ?> m ? m.get(key) : null;
        return node;
    }

    /** Null removes the path; a Location is kept as its world name and coordinates. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = map;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map)) {
                if (value == null) return;
                node.put(keys[i], new LinkedHashMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(keys[i]);
        }
        String last = keys[keys.length - 1];
        if (value == null) node.remove(last);
        else if (value instanceof Location l) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("world", l.getWorld().getName()); m.put("x", l.getX()); m.put("y", l.getY()); m.put("z", l.getZ());
            m.put("yaw", (double) l.getYaw()); m.put("pitch", (double) l.getPitch());
            node.put(last, m);
        } else node.put(last, value);
    }

    public boolean contains(String path) { return get(path) != null; }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public String getString(String path, String def) { Object v = get(path); return v != null ? String.valueOf(v) : def; }
    /**
     * Ignores deep and returns the live top-level key set; Bukkit returns a new set, with nested
     * paths when deep.
     */
    public Set<String> getKeys(boolean deep) { return map.keySet(); }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> l) l.forEach(v -> list.add(String.valueOf(v)));
        return list;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new ConfigurationSection((Map<String, Object>) m) : null;
    }

    public Location getLocation(String path) {
        if (!(get(path) instanceof Map<?, ?> m)) return null;
        return new Location(Bukkit.getWorld(String.valueOf(m.get("world"))), number(m.get("x")), number(m.get("y")), number(m.get("z")),
                (float) number(m.get("yaw")), (float) number(m.get("pitch")));
    }

    private static double number(Object v) { return v instanceof Number n ? n.doubleValue() : 0; }
}
