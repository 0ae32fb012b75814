// Stand-in for the Paper 1.21 API: only the members that MyLands, bStats and the stand-in server call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Read from plugin.yml; the real constructor throws InvalidDescriptionException, here a plain runtime error. */
public final class PluginDescriptionFile {
    private final Map<?, ?> raw;

    public PluginDescriptionFile(InputStream stream) {
        this.raw = new Yaml().load(stream);
    }

    public String getName() {
        // A missing key gives the text "null", while Bukkit rejects such a file when it loads the
        // plug-in.
        return String.valueOf(raw.get("name"));
    }

    public String getVersion() {
        return String.valueOf(raw.get("version"));
    }

    public String getMain() {
        return String.valueOf(raw.get("main"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = raw.get("commands");
        return commands instanceof Map ? (Map<String, Map<String, Object>>) commands : new LinkedHashMap<>();
    }
}
