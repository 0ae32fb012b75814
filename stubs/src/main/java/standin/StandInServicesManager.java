// Stand-in server part: a small in-memory Paper server that runs MyLands without Minecraft.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

/** Providers by service type; the one of highest priority answers. */
public class StandInServicesManager implements ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new ConcurrentHashMap<>();

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> list = providers.computeIfAbsent(service, s -> new ArrayList<>());
        synchronized (list) {
            // No ServiceRegisterEvent is fired, while Bukkit announces each registration with one.
            list.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
            list.sort(Comparator.comparing((RegisteredServiceProvider<?> p) -> p.getPriority()).reversed());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> list = providers.get(service);
        if (list == null) {
            return null;
        }
        synchronized (list) {
            return list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0);
        }
    }

    @Override
    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }

    /** A disabled plug-in's services go with it. */
    void unregisterAll(Plugin plugin) {
        providers.values().forEach(list -> {
            synchronized (list) {
                // No ServiceUnregisterEvent is fired for the removed providers, unlike Bukkit.
                list.removeIf(p -> p.getPlugin() == plugin);
            }
        });
    }
}
