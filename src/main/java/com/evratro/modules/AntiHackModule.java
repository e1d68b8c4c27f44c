/*
 * Flags suspicious movement and combat with fixed thresholds and turns repeated flags into a kick
 * or a ban. All three checks skip players with the bypass permission and players in creative or
 * spectator mode. The movement checks also skip players who are flying, allowed to fly, or in a
 * vehicle. Every flag goes through addViolation, which keeps one count per player, warns below the
 * limit and punishes at it. A repeating task started in init clears the counts of players with no
 * recent flag. Last positions are stored separately by trackLocation, and removePlayer drops all
 * of a player's state.
 */
package com.evratro.modules;

import com.evratro.EvraTro;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class AntiHackModule {

    private final EvraTro plugin;
    private final Map<UUID, Integer> violations = new HashMap<>();
    private final Map<UUID, Long> lastViolationTime = new HashMap<>();
    private final Map<UUID, Location> lastLocations = new HashMap<>();
    private final Map<UUID, Long> lastMoveTime = new HashMap<>();

    public AntiHackModule(EvraTro plugin) {
        this.plugin = plugin;
    }

    public void init() {
        plugin.getLogger().info("Anti-Hack module initialized.");

        // Violation reset task
        int resetTime = plugin.getConfigManager().getInt("anti-hack.violation-reset-time", 60);
        // The period is read once here; resetViolations reads the value again on every run to
        // decide which counts are old.
        Bukkit.getScheduler().runTaskTimer(plugin, this::resetViolations, resetTime * 20L, resetTime * 20L);
    }

    public boolean checkSpeedHack(Player player, Location from, Location to) {
        if (!plugin.getConfigManager().getBoolean("anti-hack.detect-speed", true)) return false;
        if (player.hasPermission("usc.bypass.antihack")) return false;
        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) return false;
        if (player.isFlying() || player.getAllowFlight()) return false;
        if (player.isInsideVehicle()) return false;

        double threshold = plugin.getConfigManager().getDouble("anti-hack.speed-threshold", 1.5);
        // With the default threshold, 0.6 × 1.5 = 0.9 blocks is the largest horizontal step
        // allowed per move.
        double maxSpeed = 0.6 * threshold;

        // Only horizontal distance counts; for example dx 0.6 and dz 0.8 give 1.0, which is above
        // 0.9 and is flagged.
        double horizontal = Math.sqrt(Math.pow(to.getX() - from.getX(), 2) + Math.pow(to.getZ() - from.getZ(), 2));

        if (horizontal > maxSpeed) {
            addViolation(player, "Speed");
            return true;
        }
        return false;
    }

    public boolean checkFlyHack(Player player, Location from, Location to) {
        if (!plugin.getConfigManager().getBoolean("anti-hack.detect-fly", true)) return false;
        if (player.hasPermission("usc.bypass.antihack")) return false;
        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) return false;
        if (player.isFlying() || player.getAllowFlight()) return false;
        if (player.isInsideVehicle()) return false;

        if (player.isOnGround()) return false;

        // Only upward moves can trip this: with the default, 0.42 × 1.8 = 0.756 blocks of climb in
        // one move while off the ground is flagged, and level or downward moves never are.
        double yDiff = to.getY() - from.getY();
        double threshold = plugin.getConfigManager().getDouble("anti-hack.fly-threshold", 1.8);

        // Upward movement in the air beyond the scaled jump height
        if (yDiff > 0.42 * threshold) {
            addViolation(player, "Fly");
            return true;
        }
        return false;
    }

    public boolean checkKillAura(Player attacker, Player target) {
        if (!plugin.getConfigManager().getBoolean("anti-hack.detect-killaura", true)) return false;
        if (attacker.hasPermission("usc.bypass.antihack")) return false;
        if (attacker.getGameMode() == GameMode.CREATIVE || attacker.getGameMode() == GameMode.SPECTATOR) return false;

        // Check hit distance
        double distance = attacker.getLocation().distance(target.getLocation());
        double maxDist = plugin.getConfigManager().getDouble("anti-hack.max-hit-distance", 4.5);
        if (distance > maxDist) {
            addViolation(attacker, "KillAura");
            return true;
        }

        return false;
    }

    private void addViolation(Player player, String type) {
        UUID uuid = player.getUniqueId();
        // One shared count for all check types, so any mix of five flags reaches the default
        // limit.
        int vl = violations.getOrDefault(uuid, 0) + 1;
        violations.put(uuid, vl);
        lastViolationTime.put(uuid, System.currentTimeMillis());

        int maxVl = plugin.getConfigManager().getInt("anti-hack.violations-before-punishment", 5);
        boolean shouldLog = plugin.getConfigManager().getBoolean("anti-hack.log-violations", true);

        if (shouldLog) {
            plugin.getLogger().info("[AntiHack] " + player.getName() + " - " + type + " violation #" + vl);
        }

        // At the limit the count is removed, so the next flag starts again at 1; the time of the
        // last violation is kept.
        if (vl >= maxVl) {
            punish(player, type);
            violations.remove(uuid);
        } else {
            plugin.getMessageManager().send(player, "hack-violation");
        }
    }

    private void punish(Player player, String type) {
        String punishment = plugin.getConfigManager().getString("anti-hack.punishment", "KICK").toUpperCase();
        plugin.getLogger().info("[AntiHack] Punishing " + player.getName() + " for " + type + " (" + punishment + ")");

        switch (punishment) {
            case "KICK":
                // runTask defers the kick to the main server thread on a later tick, after the
                // current handler has returned.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    player.kickPlayer(plugin.getMessageManager().getRawNoPrefix("hacked-client"));
                });
                break;
            case "BAN":
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Bukkit.getBanList(BanList.Type.NAME).addBan(
                            player.getName(), "Hacked client: " + type, null, "EvraTro");
                    player.kickPlayer(plugin.getMessageManager().getRawNoPrefix("hacked-client"));
                });
                break;
            // An unknown punishment is still logged above, and the caller still clears the count.
            default:
                break;
        }
    }

    private void resetViolations() {
        // The default 60 s becomes 60000 ms; a count whose last flag was 61 s ago is removed, and
        // a count with no recorded time is always removed.
        int resetMillis = plugin.getConfigManager().getInt("anti-hack.violation-reset-time", 60) * 1000;
        long now = System.currentTimeMillis();
        violations.entrySet().removeIf(e -> {
            Long lastViolation = lastViolationTime.get(e.getKey());
            return lastViolation == null || (now - lastViolation) > resetMillis;
        });
    }

    public void trackLocation(Player player) {
        // The clone keeps the stored position separate from the Location object that was returned.
        lastLocations.put(player.getUniqueId(), player.getLocation().clone());
        lastMoveTime.put(player.getUniqueId(), System.currentTimeMillis());
    }

    public Location getLastLocation(UUID uuid) {
        return lastLocations.get(uuid);
    }

    /**
     * Clears every per-player map, so a returning player starts with no count and no stored
     * position.
     */
    public void removePlayer(UUID uuid) {
        violations.remove(uuid);
        lastLocations.remove(uuid);
        lastMoveTime.remove(uuid);
        lastViolationTime.remove(uuid);
    }
}
