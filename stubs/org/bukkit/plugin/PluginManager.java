// Stand-in for Bukkit's PluginManager: registers the listeners' @EventHandler methods and calls them with events.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                method.setAccessible(true);
                handlers.put(method, listener);
            }
        }
    }

    // each handler whose parameter takes the event; one that throws is printed and the others still run
    public <T extends Event> T callEvent(T event) {
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getKey().invoke(handler.getValue(), event);
                } catch (Exception e) {
                    Throwable cause = e.getCause() == null ? e : e.getCause();
                    System.out.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.getKey().getName() + ": " + cause);
                }
            }
        }
        return event;
    }
}
