package com.evratro.utils;

import com.evratro.EvraTro;

/**
 * Reads settings from the plugin's config.yml. A missing setting gives the default the caller
 * passes.
 */
public class ConfigManager {

    private final EvraTro plugin;

    public ConfigManager(EvraTro plugin) {
        this.plugin = plugin;
    }

    public int getInt(String path, int def) {
        return plugin.getConfig().getInt(path, def);
    }

    public boolean getBoolean(String path, boolean def) {
        return plugin.getConfig().getBoolean(path, def);
    }

    public double getDouble(String path, double def) {
        return plugin.getConfig().getDouble(path, def);
    }

    public String getString(String path, String def) {
        return plugin.getConfig().getString(path, def);
    }
}
