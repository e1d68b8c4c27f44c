/*
 * Throttles join floods and can challenge players with a captcha. handleJoin increments a join
 * counter, and a task that repeats every second reads it and resets it to zero. That task turns
 * protection mode on when the count reaches the configured maximum and off when the count falls
 * below half of it. In protection mode, or when the current second's count exceeds the maximum,
 * the joiner's IP is blacklisted for a set time and the join is refused. A second timer and each
 * lookup drop expired blacklist entries. With captcha enabled, an allowed player gets a
 * six-character code to type in chat before a timeout kicks them.
 */
package com.evratro.modules;

import com.evratro.EvraTro;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class AntiBotModule {

    private final EvraTro plugin;
    /**
     * Incremented by handleJoin and reset by the timer each second, so it holds the joins of the
     * current second.
     */
    private final AtomicInteger joinsThisSecond = new AtomicInteger(0);
    private BukkitTask joinCounterReset;
    /**
     * Maps an IP string to the epoch millisecond at which its block ends.
     */
    private final Map<String, Long> blacklistedIPs = new HashMap<>();
    private boolean protectionMode = false;
    private final Map<UUID, String> pendingCaptcha = new HashMap<>();
    /**
     * Holds the timeout task for each pending captcha, so a correct answer or a newer captcha can
     * cancel it.
     */
    private final Map<UUID, BukkitTask> captchaTimeouts = new HashMap<>();

    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    public AntiBotModule(EvraTro plugin) {
        this.plugin = plugin;
    }

    public void init() {
        // The first run is after 20 ticks and it repeats every 20 ticks, roughly once a second.
        joinCounterReset = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            int count = joinsThisSecond.getAndSet(0);
            int maxJoins = plugin.getConfigManager().getInt("anti-bot.max-joins-per-second", 5);

            // With a maximum of 5, five joins in one second turn protection on; it stays on at 2
            // to 4 and turns off only at 0 or 1, because 5 / 2 is 2 in integer division.
            if (count >= maxJoins) {
                // With auto-protection disabled, protection mode never turns on here, though
                // checkJoinRate still refuses joins beyond the maximum.
                if (plugin.getConfigManager().getBoolean("anti-bot.auto-protection-mode", true)) {
                    if (!protectionMode) {
                        protectionMode = true;
                        plugin.getLogger().warning("[AntiBot] Bot attack detected! Protection mode activated.");
                    }
                }
            } else {
                if (protectionMode && count < maxJoins / 2) {
                    protectionMode = false;
                    plugin.getLogger().info("[AntiBot] Bot attack subsided. Protection mode deactivated.");
                }
            }
        }, 20L, 20L);

        // Blacklist cleanup
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long now = System.currentTimeMillis();
            // Runs every 600 ticks (about 30 s) and drops entries whose end time has passed.
            blacklistedIPs.entrySet().removeIf(entry -> entry.getValue() < now);
        }, 600L, 600L);

        plugin.getLogger().info("Anti-Bot module initialized.");
    }

    public void shutdown() {
        if (joinCounterReset != null) joinCounterReset.cancel();
        captchaTimeouts.values().forEach(BukkitTask::cancel);
    }

    public boolean handleJoin(Player player) {
        // The increment comes before every check, so refused and blacklisted joins still count
        // toward the rate.
        joinsThisSecond.incrementAndGet();

        String ip = getPlayerIP(player);
        if (ip != null && isBlacklisted(ip)) {
            if (plugin.getConfigManager().getBoolean("anti-bot.log-blocked", true)) {
                plugin.getLogger().info("[AntiBot] Blocked join from blacklisted IP: " + ip);
            }
            return false;
        }

        // With a maximum of 5, the sixth join within the same second is refused, even before the
        // timer has switched protection mode on.
        if (protectionMode || checkJoinRate()) {
            // With no address the join is still refused, but nothing is blacklisted.
            if (ip != null) blacklistIP(ip);

            if (plugin.getConfigManager().getBoolean("anti-bot.log-blocked", true)) {
                plugin.getLogger().info("[AntiBot] Blocked bot join from " + player.getName() + " (" + ip + ")");
            }
            return false;
        }

        // Only joins that pass every check get a captcha; the join itself is still allowed.
        if (plugin.getConfigManager().getBoolean("anti-bot.captcha-enabled", false)) {
            startCaptcha(player);
            return true;
        }

        return true;
    }

    private boolean checkJoinRate() {
        int maxJoins = plugin.getConfigManager().getInt("anti-bot.max-joins-per-second", 5);
        return joinsThisSecond.get() > maxJoins;
    }

    private void blacklistIP(String ip) {
        int blacklistTime = plugin.getConfigManager().getInt("anti-bot.blacklist-time", 300);
        // The default of 300 s stores now + 300000 ms.
        blacklistedIPs.put(ip, System.currentTimeMillis() + blacklistTime * 1000L);
        plugin.getLogger().info("[AntiBot] Blacklisted IP: " + ip + " for " + blacklistTime + " seconds.");
    }

    public boolean isBlacklisted(String ip) {
        Long unblockTime = blacklistedIPs.get(ip);
        if (unblockTime == null) return false;
        // An expired entry is removed on lookup, so the result is correct between sweeps.
        if (System.currentTimeMillis() >= unblockTime) {
            blacklistedIPs.remove(ip);
            return false;
        }
        return true;
    }

    private String getPlayerIP(Player player) {
        InetSocketAddress addr = player.getAddress();
        if (addr == null) return null;
        InetAddress inet = addr.getAddress();
        return inet != null ? inet.getHostAddress() : null;
    }

    private void startCaptcha(Player player) {
        UUID uuid = player.getUniqueId();
        String captcha = generateCaptcha();
        pendingCaptcha.put(uuid, captcha);

        int timeout = plugin.getConfigManager().getInt("anti-bot.captcha-timeout", 30);
        // The kick runs only if the code is still pending and the player is still online; a solved
        // captcha has already been removed from pendingCaptcha.
        BukkitTask timeoutTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (pendingCaptcha.containsKey(uuid) && player.isOnline()) {
                pendingCaptcha.remove(uuid);
                captchaTimeouts.remove(uuid);
                player.kickPlayer(plugin.getMessageManager().getRawNoPrefix("bot-captcha-failed"));
            }
        }, timeout * 20L);
        // A captcha from an earlier session of the player gives way to this one.
        BukkitTask previous = captchaTimeouts.put(uuid, timeoutTask);
        if (previous != null) previous.cancel();

        plugin.getMessageManager().send(player, "bot-captcha", Map.of("captcha", captcha));
    }

    public boolean verifyCaptcha(Player player, String input) {
        UUID uuid = player.getUniqueId();
        String expected = pendingCaptcha.get(uuid);
        // A player with no pending code counts as verified.
        if (expected == null) return true;

        // The whole message must equal the code, ignoring case, so "ab3cd9" is accepted for
        // "AB3CD9" but extra spaces are not.
        if (input.equalsIgnoreCase(expected)) {
            pendingCaptcha.remove(uuid);
            BukkitTask task = captchaTimeouts.remove(uuid);
            if (task != null) task.cancel();
            return true;
        }
        // A wrong answer leaves the code and its timeout in place.
        return false;
    }

    public boolean hasPendingCaptcha(UUID uuid) {
        return pendingCaptcha.containsKey(uuid);
    }

    private String generateCaptcha() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(6);
        for (int i = 0; i < 6; i++) {
            sb.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        return sb.toString();
    }

    public boolean isProtectionMode() {
        return protectionMode;
    }

    public Map<String, Long> getBlacklistedIPs() {
        // The view is read-only and still shows later changes to the blacklist.
        return Collections.unmodifiableMap(blacklistedIPs);
    }
}
