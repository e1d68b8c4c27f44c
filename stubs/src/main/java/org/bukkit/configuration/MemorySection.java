// Stand-in for Bukkit's MemorySection: nested maps read and written by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map;

    protected MemorySection(Map<String, Object> map) {
        this.map = map;
    }

    private Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section)) return null;
            value = section.get(key);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            // A non-map value on the way makes this cast throw; Bukkit replaces it with a new
            // section.
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        if (value == null) section.remove(keys[keys.length - 1]);
        else section.put(keys[keys.length - 1], value);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /** Only the keys of this level: nothing here asks for the deep ones. */
    @Override
    public Set<String> getKeys(boolean deep) {
        return map.keySet();
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new MemorySection((Map<String, Object>) section) : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? String.valueOf(value) : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        // Every element becomes text here; Bukkit keeps only strings and primitive wrappers.
        if (get(path) instanceof List<?> values) values.forEach(value -> list.add(String.valueOf(value)));
        return list;
    }
}
