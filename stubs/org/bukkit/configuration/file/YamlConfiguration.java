// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** YAML on SnakeYAML; a Location is written as a real server writes it, tagged with "==". */
@SuppressWarnings("unchecked")
public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE_KEY = "==";

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object root = new Yaml().load(reader);
            if (root instanceof Map) {
                config.map.putAll((Map<String, Object>) fromYaml(root));
            }
        } catch (IOException e) {
            // Bukkit logs a read failure and returns the empty configuration. This stub throws
            // instead.
            throw new IllegalArgumentException("Cannot load " + file, e);
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Bukkit creates missing parent folders before writing. This stub does not, so saving into
        // an absent folder fails.
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(toYaml(map), writer);
        }
    }

    private static Object fromYaml(Object value) {
        if (!(value instanceof Map)) return value;
        Map<Object, Object> source = (Map<Object, Object>) value;
        if (Location.class.getName().equals(source.get(TYPE_KEY))) {
            return new Location(Bukkit.getWorld((String) source.get("world")), number(source, "x"), number(source, "y"),
                    number(source, "z"), (float) number(source, "yaw"), (float) number(source, "pitch"));
        }
        Map<String, Object> section = new LinkedHashMap<>();
        source.forEach((key, child) -> section.put(String.valueOf(key), fromYaml(child)));
        return section;
    }

    private static Object toYaml(Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (value instanceof Location) {
            Location location = (Location) value;
            data.put(TYPE_KEY, Location.class.getName());
            data.put("world", location.getWorld().getName());
            data.put("x", location.getX());
            data.put("y", location.getY());
            data.put("z", location.getZ());
            data.put("pitch", location.getPitch());
            data.put("yaw", location.getYaw());
            return data;
        }
        if (!(value instanceof Map)) return value;
        ((Map<String, Object>) value).forEach((key, child) -> data.put(key, toYaml(child)));
        return data;
    }

    private static double number(Map<Object, Object> source, String key) {
        return ((Number) source.get(key)).doubleValue();
    }
}
