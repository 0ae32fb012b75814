// Stand-in server part (not in the real API): builds a plug-in's main class and switches it on and off.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class StandInPluginLoader {
    private StandInPluginLoader() {
    }

    public static JavaPlugin create(Server server, PluginDescriptionFile description, File pluginsFolder,
                                    ClassLoader classLoader) throws ReflectiveOperationException {
        Class<?> main = Class.forName(description.getMain(), true, classLoader);
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(pluginsFolder, description.getName()), classLoader);
        return plugin;
    }

    public static void setEnabled(JavaPlugin plugin, boolean enabled) {
        plugin.setEnabled(enabled);
    }
}
