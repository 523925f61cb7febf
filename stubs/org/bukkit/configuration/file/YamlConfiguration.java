// Stand-in for Bukkit's YamlConfiguration: a configuration read from and written to YAML text with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    // a missing file gives an empty configuration
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                config.load(in);
            } catch (IOException e) {
                // A read failure throws here, while Bukkit logs it and still returns the
                // configuration.
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return config;
    }

    @SuppressWarnings("unchecked")
    public void load(InputStream in) {
        Object data = fromYaml(new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8)));
        // Top-level data that is not a map is silently ignored in this stub, while Bukkit throws
        // InvalidConfigurationException for it.
        if (data instanceof Map) {
            root.putAll((Map<String, Object>) data);
        }
    }

    @Override
    protected String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(toYaml(root));
    }

    // item stacks become tagged maps and arrays become lists
    private static Object toYaml(Object value) {
        if (value instanceof ItemStack) {
            return ((ItemStack) value).serialize();
        }
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof Map) {
            Map<Object, Object> copy = new LinkedHashMap<Object, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(entry.getKey(), toYaml(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<Object>();
            for (Object item : (List<?>) value) {
                copy.add(toYaml(item));
            }
            return copy;
        }
        return value;
    }

    // tagged maps become item stacks again
    @SuppressWarnings("unchecked")
    private static Object fromYaml(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) value;
            if (map.containsKey("==")) {
                return ItemStack.deserialize(map);
            }
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                entry.setValue(fromYaml(entry.getValue()));
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, fromYaml(list.get(i)));
            }
        }
        return value;
    }
}
