/*
 * Holds one YamlConfiguration, loaded once at construction. Every read goes to that in-memory
 * copy, and every setter writes the whole copy back to disk. A location is stored as a world name
 * plus x, y and z under one path, and getLocation rebuilds it. Homes sit under
 * homes.<uuid>.<name>, so listing and counting them are key look-ups.
 */
package com.evratro.utils;

import com.destroystokyo.paper.profile.ProfileProperty;
import com.evratro.EvraTro;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps accounts, homes, skins, the spawn and the warps in data.yml in the data folder. The file is
 * written whenever something changes; the spawn and the warps are only read.
 */
public class DataManager {

    private final EvraTro plugin;
    private final File file;
    private final YamlConfiguration data;

    public DataManager(EvraTro plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
        // loadConfiguration gives an empty configuration when the file is missing, and saving
        // right away creates the folder and the file on first start.
        save();
    }

    public boolean hasAccount(UUID uuid) {
        return data.contains("accounts." + uuid);
    }

    public String getPassword(UUID uuid) {
        // Returns null for a player without an account.
        return data.getString("accounts." + uuid);
    }

    public void setPassword(UUID uuid, String hash) {
        data.set("accounts." + uuid, hash);
        save();
    }

    public Set<String> getHomes(UUID uuid) {
        return getKeys("homes." + uuid);
    }

    public Location getHome(UUID uuid, String name) {
        return getLocation("homes." + uuid + "." + name);
    }

    public int getHomeCount(UUID uuid) {
        // The count is the number of names directly under homes.<uuid>. Setting an existing name
        // again does not raise it, and EssentialsTest relies on this when it overwrites mine at
        // the limit of two.
        return getHomes(uuid).size();
    }

    public void setHome(UUID uuid, String name, Location location) {
        String path = "homes." + uuid + "." + name;
        // Yaw and pitch are not stored, so a location rebuilt by getLocation has the default
        // facing.
        data.set(path + ".world", location.getWorld().getName());
        data.set(path + ".x", location.getX());
        data.set(path + ".y", location.getY());
        data.set(path + ".z", location.getZ());
        save();
    }

    public Location getSpawn() {
        return getLocation("spawn");
    }

    public Set<String> getWarps() {
        return getKeys("warps");
    }

    public Location getWarp(String name) {
        return getLocation("warps." + name);
    }

    public boolean hasSkin(UUID uuid) {
        return data.contains("skins." + uuid);
    }

    public ProfileProperty getSkin(UUID uuid) {
        // Checking first makes an unknown player give null rather than a property whose value is
        // null.
        if (!hasSkin(uuid)) return null;
        return new ProfileProperty("textures", data.getString("skins." + uuid + ".value"),
                data.getString("skins." + uuid + ".signature"));
    }

    public void setSkin(UUID uuid, ProfileProperty textures) {
        data.set("skins." + uuid + ".value", textures.getValue());
        data.set("skins." + uuid + ".signature", textures.getSignature());
        save();
    }

    public void removeSkin(UUID uuid) {
        // Setting the section to null removes value and signature together.
        data.set("skins." + uuid, null);
        save();
    }

    private Set<String> getKeys(String path) {
        ConfigurationSection section = data.getConfigurationSection(path);
        // getKeys(false) lists only the direct children, such as the home names and not their
        // world, x, y and z keys. A missing section gives an empty set.
        return section == null ? Set.of() : section.getKeys(false);
    }

    private Location getLocation(String path) {
        if (!data.contains(path)) return null;
        // A missing coordinate reads as 0, and a world that is not loaded gives a null world. For
        // example, warps.market {world: world, x: 100, y: 65, z: -20} becomes 100.0 65.0 -20.0.
        return new Location(Bukkit.getWorld(data.getString(path + ".world")), data.getDouble(path + ".x", 0),
                data.getDouble(path + ".y", 0), data.getDouble(path + ".z", 0));
    }

    private void save() {
        try {
            data.save(file);
        } catch (IOException e) {
            // A failed save is only logged. The change stays in memory and reaches the disk with
            // the next successful save.
            plugin.getLogger().severe("Could not save data.yml: " + e.getMessage());
        }
    }
}
