/*
 * Spots server advertising in text and applies a penalty chosen in config. init fills the
 * detection list with a built-in IPv4 pattern, a built-in domain pattern and any custom patterns
 * from config. detectAdvertise reports whether any of them matches anywhere in a message, and
 * punishPlayer mutes, kicks, bans or just warns, then may also freeze. Mute and freeze are only
 * membership in in-memory UUID sets, removed again by delayed scheduler tasks; other code has to
 * query isMuted and isFrozen to enforce them. Until init runs the list is empty and nothing is
 * detected.
 */
package com.evratro.modules;

import com.evratro.EvraTro;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class AntiAdvertiseModule {

    private final EvraTro plugin;
    /**
     * UUIDs that are muted now; each is removed by the task scheduled when it was added.
     */
    private final Set<UUID> mutedPlayers = new HashSet<>();
    private final Set<UUID> frozenPlayers = new HashSet<>();
    /**
     * Filled only by init; the order is built-ins first, then custom patterns in config order.
     */
    private final List<Pattern> detectionPatterns = new ArrayList<>();

    // IP address pattern
    private static final Pattern IP_PATTERN = Pattern.compile(
            "\\b(?:(?:25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\b"
    );

    // Common server domain patterns
    private static final Pattern DOMAIN_PATTERN = Pattern.compile(
            "(?i)\\b(?:play|join|mc|server|pvp)\\.[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.[a-z]{2,}\\b"
    );

    public AntiAdvertiseModule(EvraTro plugin) {
        this.plugin = plugin;
    }

    public void init() {
        detectionPatterns.add(IP_PATTERN);
        detectionPatterns.add(DOMAIN_PATTERN);

        List<String> customPatterns = plugin.getConfig().getStringList("anti-advertise.custom-patterns");
        for (String patternStr : customPatterns) {
            try {
                // Custom patterns are compiled case-insensitive; a pattern that fails to compile
                // is logged and skipped, and the rest still load.
                detectionPatterns.add(Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE));
            } catch (Exception e) {
                plugin.getLogger().warning("Invalid pattern in config: " + patternStr);
            }
        }

        // The count includes the two built-in patterns, so a config with three valid custom
        // patterns reports 5.
        plugin.getLogger().info("Anti-Advertise module initialized with " + detectionPatterns.size() + " patterns.");
    }

    public boolean detectAdvertise(String message) {
        for (Pattern pattern : detectionPatterns) {
            if (pattern.matcher(message).find()) {
                return true;
            }
        }
        return false;
    }

    public void punishPlayer(Player player) {
        // The value is upper-cased, so "mute" in config works; anything other than MUTE, KICK or
        // BAN falls to the default, which only warns.
        String punishment = plugin.getConfigManager().getString("anti-advertise.punishment", "MUTE").toUpperCase();
        boolean shouldLog = plugin.getConfigManager().getBoolean("anti-advertise.log-detections", true);

        if (shouldLog) {
            plugin.getLogger().info("[AntiAdvertise] " + player.getName() + " detected for advertising. Action: " + punishment);
        }

        switch (punishment) {
            case "MUTE":
                mutePlayer(player);
                plugin.getMessageManager().send(player, "advertise-muted");
                break;
            case "KICK":
                player.kickPlayer(plugin.getMessageManager().getRawNoPrefix("advertise-kicked"));
                break;
            case "BAN":
                // Bans by name with a null expiry, which Bukkit treats as permanent.
                Bukkit.getBanList(BanList.Type.NAME).addBan(
                        player.getName(), "Advertising", null, "EvraTro");
                player.kickPlayer(plugin.getMessageManager().getRawNoPrefix("advertise-kicked"));
                break;
            default:
                plugin.getMessageManager().send(player, "advertise-detected");
                break;
        }

        // Freezing is checked after every punishment, so a kicked or banned player can also be
        // added to the frozen set.
        if (plugin.getConfigManager().getBoolean("anti-advertise.freeze-player", false)) {
            freezePlayer(player);
        }
    }

    private void mutePlayer(Player player) {
        UUID uuid = player.getUniqueId();
        mutedPlayers.add(uuid);

        int muteTime = plugin.getConfigManager().getInt("anti-advertise.mute-time", 900);

        // Seconds times 20 gives ticks; the default 900 s becomes 18000 ticks, about fifteen
        // minutes at 20 ticks per second.
        Bukkit.getScheduler().runTaskLater(plugin, () -> mutedPlayers.remove(uuid), muteTime * 20L);
    }

    private void freezePlayer(Player player) {
        UUID uuid = player.getUniqueId();
        frozenPlayers.add(uuid);
        plugin.getMessageManager().send(player, "advertise-frozen");

        int freezeTime = plugin.getConfigManager().getInt("anti-advertise.freeze-time", 30);
        // The default 30 s becomes 600 ticks.
        Bukkit.getScheduler().runTaskLater(plugin, () -> frozenPlayers.remove(uuid), freezeTime * 20L);
    }

    public boolean isMuted(UUID uuid) {
        return mutedPlayers.contains(uuid);
    }

    public boolean isFrozen(UUID uuid) {
        return frozenPlayers.contains(uuid);
    }
}
