// Stand-in for Bukkit's FileConfiguration: values under dotted paths, over defaults, saved to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FileConfiguration {

    protected final Map<String, Object> root = new LinkedHashMap<String, Object>();
    private FileConfiguration defaults;

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> section = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[i]);
        }
        // A null value is stored here as a null entry, while Bukkit removes the key when set is
        // given null.
        section.put(keys[keys.length - 1], value);
    }

    public FileConfiguration options() {
        return this;
    }

    // copies the defaults' values that this configuration lacks into it, so that a save writes them too
    public FileConfiguration copyDefaults(boolean value) {
        if (value && defaults != null) {
            for (Map.Entry<String, Object> entry : defaults.root.entrySet()) {
                // Only top-level keys are compared, so a default nested under a section this
                // configuration already has is not copied, unlike Bukkit, which merges nested
                // defaults.
                if (!root.containsKey(entry.getKey())) {
                    root.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return this;
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    protected abstract String saveToString();
}
