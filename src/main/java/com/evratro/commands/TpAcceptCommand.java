/*
 * Accepts the pending teleport request addressed to the player and moves the requester to that
 * player's location. EssentialsModule keeps each request keyed by the accepting player's UUID and
 * returns the requester's UUID.
 */
package com.evratro.commands;

import com.evratro.EvraTro;
import com.evratro.modules.EssentialsModule;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TpAcceptCommand implements CommandExecutor {

    private final EvraTro plugin;

    public TpAcceptCommand(EvraTro plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "player-only");
            return true;
        }

        if (!player.hasPermission("usc.tpaccept")) {
            plugin.getMessageManager().send(player, "no-permission");
            return true;
        }

        EssentialsModule ess = plugin.getEssentialsModule();
        UUID requesterUUID = ess.getTpaRequest(player.getUniqueId());

        if (requesterUUID == null) {
            plugin.getMessageManager().send(player, "tpa-no-request");
            return true;
        }

        Player requester = Bukkit.getPlayer(requesterUUID);
        // The request is cleared before the online check, so a request from a player who has since
        // left is still used up and cannot be accepted again.
        ess.clearTpaRequest(player.getUniqueId());

        if (requester == null || !requester.isOnline()) {
            plugin.getMessageManager().send(player, "player-not-found");
            return true;
        }

        // The requester moves to the accepter, not the other way round. Both players get a
        // message, and the requester's message names the accepter.
        requester.teleport(player.getLocation());
        plugin.getMessageManager().send(player, "tpa-accepted");
        plugin.getMessageManager().send(requester, "teleported", Map.of("player", player.getName()));

        return true;
    }
}
