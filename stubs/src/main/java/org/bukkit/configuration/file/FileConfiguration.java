// Stand-in for Bukkit's FileConfiguration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.MemorySection;

/**
 * Saves saveToString output, creating missing parent folders first.
 */
public abstract class FileConfiguration extends MemorySection {

    protected FileConfiguration(Map<String, Object> map) {
        super(map);
    }

    public abstract String saveToString();

    public void save(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString());
    }
}
