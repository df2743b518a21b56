// Stand-in for the Minecraft server's API: hands each event to every handler whose parameter type accepts it.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<Listener> listeners = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    /** A handler that throws is reported, and the others still run. */
    public <E extends Event> E callEvent(E event) {
        // Handlers run without priorities, and Bukkit's callEvent returns nothing.
        for (Listener listener : listeners) {
            for (Method m : listener.getClass().getMethods()) {
                if (!m.isAnnotationPresent(EventHandler.class) || m.getParameterCount() != 1 || !m.getParameterTypes()[0].isInstance(event)) continue;
                try { m.invoke(listener, event); } catch (InvocationTargetException e) { e.getCause().printStackTrace(); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
            }
        }
        return event;
    }
}
