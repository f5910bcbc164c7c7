// Stand-in for the Paper server API, not the real one: settings read by dotted paths such as "storage.file".
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FileConfiguration {
    /**
     * The values as nested maps, one level for each part of a dotted path.
     */
    protected Map<String, Object> values = new LinkedHashMap<>();
    /**
     * Defaults by their whole dotted path, answered where the values have none.
     */
    protected final Map<String, Object> defaults = new LinkedHashMap<>();

    private Object get(String path) {
        Object value = find(path);
        return value == null ? defaults.get(path) : value;
    }

    /**
     * Walks the nested maps along the dotted path, leaving the defaults aside.
     */
    private Object find(String path) {
        Object current = values;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> map)) {
                return null;
            }
            current = map.get(part);
        }
        return current;
    }

    /**
     * Creates the nested maps that the path passes through.
     */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = values;
        for (int index = 0; index < parts.length - 1; index++) {
            Object child = section.get(parts[index]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                section.put(parts[index], child);
            }
            section = (Map<String, Object>) child;
        }
        section.put(parts[parts.length - 1], value);
    }

    /**
     * True only for a value of its own, not for a default.
     */
    public boolean isSet(String path) {
        return find(path) != null;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String fallback) {
        Object value = get(path);
        return value == null ? fallback : value.toString();
    }

    public int getInt(String path, int fallback) {
        return get(path) instanceof Number number ? number.intValue() : fallback;
    }

    public long getLong(String path, long fallback) {
        return get(path) instanceof Number number ? number.longValue() : fallback;
    }

    public boolean getBoolean(String path, boolean fallback) {
        return get(path) instanceof Boolean value ? value : fallback;
    }
}
