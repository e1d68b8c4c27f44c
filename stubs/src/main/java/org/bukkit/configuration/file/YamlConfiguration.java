// Stand-in for Bukkit's YamlConfiguration, on snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration() {
        super(new LinkedHashMap<>());
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(map);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        // Read errors and bad YAML are thrown here; Bukkit logs them and returns what it has.
        try {
            Map<String, Object> loaded = new Yaml().load(Files.readString(file.toPath()));
            if (loaded != null) config.map.putAll(loaded);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
