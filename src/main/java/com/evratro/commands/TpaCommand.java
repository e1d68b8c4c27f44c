/*
 * Checks the sender, the usc.tpa permission and the argument in that order, and each failed check
 * ends with a message. It then records the request in EssentialsModule by the two UUIDs and tells
 * both players, with %player% filled by the other player's name.
 */
package com.evratro.commands;

import com.evratro.EvraTro;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /tpa <player>: files a request that the target accepts with /tpaccept.
 */
public class TpaCommand implements CommandExecutor {

    private final EvraTro plugin;

    public TpaCommand(EvraTro plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "player-only");
            return true;
        }

        if (!player.hasPermission("usc.tpa")) {
            plugin.getMessageManager().send(player, "no-permission");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage("Usage: /tpa <player>");
            return true;
        }

        // Bukkit.getPlayer finds only online players, so an offline or unknown name gives null.
        // EssentialsTest expects "That player is not online." for /tpa Nobody.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            plugin.getMessageManager().send(player, "player-not-found");
            return true;
        }

        // The request is stored before either message goes out, so the target can answer with
        // /tpaccept as soon as the notice arrives.
        plugin.getEssentialsModule().setTpaRequest(player.getUniqueId(), target.getUniqueId());
        plugin.getMessageManager().send(player, "tpa-sent", Map.of("player", target.getName()));
        plugin.getMessageManager().send(target, "tpa-received", Map.of("player", player.getName()));

        return true;
    }
}
