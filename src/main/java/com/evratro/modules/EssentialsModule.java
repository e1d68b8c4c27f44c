/*
 * Holds the essentials settings and state. It reads per-command cooldown lengths and the home
 * limit from config, owns one shared CooldownManager, and keeps pending teleport requests in
 * memory.
 */
package com.evratro.modules;

import com.evratro.EvraTro;
import com.evratro.utils.CooldownManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EssentialsModule {

    private final EvraTro plugin;
    private final CooldownManager cooldownManager;
    /**
     * Keyed by target, so each target holds at most one pending request. A later setTpaRequest for
     * the same target replaces the earlier requester.
     */
    private final Map<UUID, UUID> tpaRequests = new HashMap<>(); // target -> requester

    public EssentialsModule(EvraTro plugin) {
        this.plugin = plugin;
        this.cooldownManager = new CooldownManager();
    }

    public void init() {
        plugin.getLogger().info("Essentials module initialized.");
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public int getCooldown(String command) {
        // A command with no configured key gets 0 seconds. The key is built by appending the name,
        // e.g. essentials.cooldowns.home.
        return plugin.getConfigManager().getInt("essentials.cooldowns." + command, 0);
    }

    public int getMaxHomes() {
        return plugin.getConfigManager().getInt("essentials.max-homes", 5);
    }

    public void setTpaRequest(UUID requester, UUID target) {
        tpaRequests.put(target, requester);
    }

    public UUID getTpaRequest(UUID target) {
        return tpaRequests.get(target);
    }

    public void clearTpaRequest(UUID target) {
        tpaRequests.remove(target);
    }
}
