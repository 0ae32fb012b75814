// Stand-in for the Paper 1.21 API: only the members that MyLands, bStats and the stand-in server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions(this);

    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public String saveToString() {
        Map<String, Object> values = toMap();
        MemorySection defaults = getDefaultSection();
        // Copied defaults are written into this configuration, where they stay after saving;
        // Bukkit's save leaves the section unchanged.
        if (options.copyDefaults() && defaults != null) {
            for (String key : defaults.getKeys(true)) {
                if (!(defaults.get(key) instanceof MemorySection) && !isSet(key)) {
                    set(key, defaults.get(key));
                }
            }
            values = toMap();
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder out = new StringBuilder();
        if (options.header() != null) {
            for (String line : options.header().split("\n")) {
                out.append("# ").append(line).append('\n');
            }
        }
        return out.append(values.isEmpty() ? "" : new Yaml(dumper).dump(values)).toString();
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Object loaded = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            // A non-map top level is ignored silently here; Bukkit logs it as an invalid
            // configuration.
            if (loaded instanceof Map<?, ?> raw) {
                raw.forEach((k, v) -> config.set(String.valueOf(k), v));
            }
        } catch (java.nio.file.NoSuchFileException e) {
            return config;
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }
}
