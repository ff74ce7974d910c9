// Stand-in of the Bukkit/Paper API (no registry here serves it): only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration {
    private final Map<?, ?> root;

    private YamlConfiguration(Map<?, ?> root) {
        this.root = root;
    }

    /** Reads a YAML file with SnakeYAML; an unreadable or invalid file gives an empty one. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new YamlConfiguration(new Yaml().load(r) instanceof Map<?, ?> m ? m : Map.of());
        } catch (IOException | YAMLException e) {
            return new YamlConfiguration(Map.of());
        }
    }

    /** Follows a dotted path through nested sections; a missing or non-boolean value gives def. */
    public boolean getBoolean(String path, boolean def) {
        Object value = root;
        for (String key : path.split("\\.")) value = value instanceof Map<?, ?> m ? m.get(key) : null;
        return value instanceof Boolean b ? b : def;
    }
}
