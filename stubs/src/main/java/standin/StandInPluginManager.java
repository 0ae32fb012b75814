// Stand-in server part: a small in-memory Paper server that runs MyLands without Minecraft.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.StandInPluginLoader;

/** Keeps the loaded plug-ins and calls the @EventHandler methods whose parameter fits an event. */
public class StandInPluginManager implements PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    private final StandInServicesManager services;
    private final Map<String, JavaPlugin> plugins = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public StandInPluginManager(StandInServicesManager services) {
        this.services = services;
    }

    void add(JavaPlugin plugin) {
        plugins.put(plugin.getName().toLowerCase(), plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase());
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found; Paper also registers the listener class's own non-public
        // @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order, ignoring the EventHandler priority and
        // ignoreCancelled settings that Paper applies.
        for (Handler handler : handlers) {
            if (handler.plugin.isEnabled() && handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Logger.getLogger("Server").log(Level.SEVERE, "Could not pass event "
                            + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), e);
                }
            }
        }
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        StandInPluginLoader.setEnabled((JavaPlugin) plugin, true);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        // Paper also cancels the plug-in's scheduled tasks here; they are left alone.
        if (plugin.isEnabled()) {
            StandInPluginLoader.setEnabled((JavaPlugin) plugin, false);
            handlers.removeIf(h -> h.plugin == plugin);
            services.unregisterAll(plugin);
        }
    }
}
