// Stand-in for the Paper 1.21 API: only the members that MyLands, bStats and the stand-in server call.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values by key, a nested section for each nested map; defaults are kept by the root section. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String fullPath;
    private MemorySection defaults;

    protected MemorySection() {
        this.root = this;
        this.fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        MemorySection section = (MemorySection) parent;
        this.root = section.root;
        this.fullPath = section.fullPath.isEmpty() ? path : section.fullPath + "." + path;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // Lists own keys only, unlike Bukkit, which also lists default keys when copyDefaults is
        // on.
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection section) {
                section.getKeys(true).forEach(key -> keys.add(entry.getKey() + "." + key));
            }
        }
        return keys;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        getKeys(deep).forEach(key -> values.put(key, get(key)));
        return values;
    }

    @Override
    public boolean isSet(String path) {
        // Never counts defaults, unlike Bukkit's isSet, which counts them when copyDefaults is on.
        return getOwn(path) != null;
    }

    private Object getOwn(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return map.get(path);
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof MemorySection section ? section.getOwn(path.substring(dot + 1)) : null;
    }

    @Override
    public Object get(String path) {
        Object value = getOwn(path);
        if (value == null && root.defaults != null && root.defaults != this) {
            value = root.defaults.getOwn(fullPath.isEmpty() ? path : fullPath + "." + path);
        }
        return value;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                map.remove(path);
            } else {
                map.put(path, value instanceof Map<?, ?> raw ? toSection(this, path, raw) : value);
            }
            return;
        }
        String head = path.substring(0, dot);
        if (!(map.get(head) instanceof MemorySection)) {
            map.put(head, new MemorySection(this, head));
        }
        ((MemorySection) map.get(head)).set(path.substring(dot + 1), value);
    }

    protected static MemorySection toSection(MemorySection parent, String key, Map<?, ?> raw) {
        MemorySection section = new MemorySection(parent, key);
        raw.forEach((k, v) -> section.set(String.valueOf(k), v));
        return section;
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection section ? section.toMap() : v));
        return out;
    }

    @Override
    public void addDefault(String path, Object value) {
        if (root.defaults == null) {
            root.defaults = new MemorySection();
        }
        root.defaults.set(fullPath.isEmpty() ? path : fullPath + "." + path, value);
    }

    protected MemorySection getDefaultSection() {
        return defaults;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value != null && !(value instanceof ConfigurationSection) ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    @Override
    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            // Drops characters, unlike Bukkit, which keeps every primitive wrapper.
            list.stream().filter(o -> o instanceof String || o instanceof Number || o instanceof Boolean)
                    .forEach(o -> out.add(String.valueOf(o)));
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }
}
