/*
 * Lists the server's warps when run without arguments, and otherwise teleports the player to the
 * named warp from DataManager. The listing path returns before the cooldown is consulted, so
 * listing is never blocked by the "warp" cooldown and never starts it.
 */
package com.evratro.commands;

import com.evratro.EvraTro;
import com.evratro.modules.EssentialsModule;

import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WarpCommand implements CommandExecutor {

    private final EvraTro plugin;

    public WarpCommand(EvraTro plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "player-only");
            return true;
        }

        if (!player.hasPermission("usc.warp")) {
            plugin.getMessageManager().send(player, "no-permission");
            return true;
        }

        if (args.length == 0) {
            Set<String> warps = plugin.getDataManager().getWarps();
            if (warps.isEmpty()) {
                player.sendMessage(plugin.getMessageManager().colorize("&eNo warps available."));
            } else {
                player.sendMessage(plugin.getMessageManager().colorize("&eWarps: &a" + String.join(", ", warps)));
            }
            return true;
        }

        EssentialsModule ess = plugin.getEssentialsModule();
        int cooldown = ess.getCooldown("warp");
        // A cooldown of zero or below skips both this check and the later setCooldown.
        if (cooldown > 0 && ess.getCooldownManager().isOnCooldown("warp", player.getUniqueId())) {
            long remaining = ess.getCooldownManager().getRemainingSeconds("warp", player.getUniqueId());
            plugin.getMessageManager().send(player, "cooldown", Map.of("seconds", String.valueOf(remaining)));
            return true;
        }

        String warpName = args[0];
        // The name is passed as typed, and a null result means there is no such warp. Returning
        // there leaves the cooldown unstarted, so a mistyped name can be retried at once.
        Location loc = plugin.getDataManager().getWarp(warpName);

        if (loc == null) {
            plugin.getMessageManager().send(player, "warp-not-found", Map.of("warp", warpName));
            return true;
        }

        player.teleport(loc);
        plugin.getMessageManager().send(player, "warp-teleport", Map.of("warp", warpName));
        // The cooldown starts only after a successful teleport. For example, with a cooldown of
        // 30, a second warp within 30 seconds gets the "cooldown" message with the remaining
        // seconds.
        if (cooldown > 0) {
            ess.getCooldownManager().setCooldown("warp", player.getUniqueId(), cooldown);
        }

        return true;
    }
}
