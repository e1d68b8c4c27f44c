/*
 * Teleports a player to the spawn stored in DataManager, or to their current world's spawn when
 * none is stored. It uses the same cooldown pattern as the other teleport commands under the
 * "spawn" key: the cooldown is checked after the permission test and started only after the
 * teleport.
 */
package com.evratro.commands;

import com.evratro.EvraTro;
import com.evratro.modules.EssentialsModule;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpawnCommand implements CommandExecutor {

    private final EvraTro plugin;

    public SpawnCommand(EvraTro plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "player-only");
            return true;
        }

        if (!player.hasPermission("usc.spawn")) {
            plugin.getMessageManager().send(player, "no-permission");
            return true;
        }

        EssentialsModule ess = plugin.getEssentialsModule();
        int cooldown = ess.getCooldown("spawn");
        // A cooldown of zero or below disables both this check and the later setCooldown.
        // Otherwise a player still cooling down gets the "cooldown" message with the remaining
        // seconds, for example 12.
        if (cooldown > 0 && ess.getCooldownManager().isOnCooldown("spawn", player.getUniqueId())) {
            long remaining = ess.getCooldownManager().getRemainingSeconds("spawn", player.getUniqueId());
            plugin.getMessageManager().send(player, "cooldown", Map.of("seconds", String.valueOf(remaining)));
            return true;
        }

        Location spawnLoc = plugin.getDataManager().getSpawn();
        if (spawnLoc == null) {
            spawnLoc = player.getWorld().getSpawnLocation();
        }

        player.teleport(spawnLoc);
        plugin.getMessageManager().send(player, "spawned");
        if (cooldown > 0) {
            ess.getCooldownManager().setCooldown("spawn", player.getUniqueId(), cooldown);
        }

        return true;
    }
}
