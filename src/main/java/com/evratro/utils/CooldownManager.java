/*
 * Tracks per-command, per-player cooldowns as absolute expiry times in milliseconds. setCooldown
 * stores the current time plus the duration. isOnCooldown and getRemainingSeconds compare that
 * expiry with the clock, and expired entries stay until they are overwritten or cleared.
 */
package com.evratro.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CooldownManager {

    private final Map<String, Map<UUID, Long>> cooldowns = new HashMap<>();

    public boolean isOnCooldown(String command, UUID uuid) {
        if (!cooldowns.containsKey(command)) return false;
        Map<UUID, Long> cmdCooldowns = cooldowns.get(command);
        if (!cmdCooldowns.containsKey(uuid)) return false;
        // The comparison is strict, so a 0-second cooldown is already over.
        return System.currentTimeMillis() < cmdCooldowns.get(uuid);
    }

    public long getRemainingSeconds(String command, UUID uuid) {
        if (!cooldowns.containsKey(command)) return 0;
        Map<UUID, Long> cmdCooldowns = cooldowns.get(command);
        if (!cmdCooldowns.containsKey(uuid)) return 0;
        long remaining = cmdCooldowns.get(uuid) - System.currentTimeMillis();
        // Rounds up. For example, 1500 ms left gives (1500+999)/1000 = 2, and 1 ms left still
        // gives 1.
        return remaining > 0 ? (remaining + 999) / 1000 : 0;
    }

    public void setCooldown(String command, UUID uuid, int seconds) {
        // Multiplying by 1000L does the arithmetic in long, so large second counts do not overflow
        // int.
        cooldowns.computeIfAbsent(command, k -> new HashMap<>())
                .put(uuid, System.currentTimeMillis() + (seconds * 1000L));
    }

    public void clearCooldown(String command, UUID uuid) {
        if (cooldowns.containsKey(command)) {
            cooldowns.get(command).remove(uuid);
        }
    }
}
