/*
 * Teleports players to each other and hands anything that looks like vanilla syntax to the
 * built-in minecraft:tp command. The one-name and two-name forms are resolved with
 * Bukkit.getPlayer. Every other argument shape, and any name that does not resolve, is dispatched
 * to vanilla with the original arguments.
 */
package com.evratro.commands;

import com.evratro.EvraTro;
import com.evratro.modules.EssentialsModule;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TpCommand implements CommandExecutor {

    private final EvraTro plugin;

    public TpCommand(EvraTro plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("usc.tp")) {
            plugin.getMessageManager().send(sender, "no-permission");
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage("Usage: /tp <player> [target] or /tp <x> <y> <z>");
            return true;
        }

        // Selectors and coordinate triples go straight to vanilla before the usc.tp.others check
        // or the cooldown; only usc.tp has been checked at this point.
        if (looksLikeVanillaArgs(args)) {
            Bukkit.dispatchCommand(sender, "minecraft:tp " + String.join(" ", args));
            return true;
        }

        Player target, toPlayer;
        // One argument teleports the sending player to the named player, so the console is
        // refused. Two arguments move the first named player to the second and require
        // usc.tp.others.
        if (args.length == 1) {
            if (!(sender instanceof Player p)) {
                plugin.getMessageManager().send(sender, "player-only");
                return true;
            }
            target = p;
            toPlayer = Bukkit.getPlayer(args[0]);
        } else if (args.length == 2) {
            if (!sender.hasPermission("usc.tp.others")) {
                plugin.getMessageManager().send(sender, "no-permission");
                return true;
            }
            target = Bukkit.getPlayer(args[0]);
            toPlayer = Bukkit.getPlayer(args[1]);
        } else {
            Bukkit.dispatchCommand(sender, "minecraft:tp " + String.join(" ", args));
            return true;
        }

        if (target == null || toPlayer == null) {
            Bukkit.dispatchCommand(sender, "minecraft:tp " + String.join(" ", args));
            return true;
        }

        EssentialsModule ess = plugin.getEssentialsModule();

        // The cooldown applies only to player senders. It is keyed on the sender rather than on
        // the moved player, and it is started before the teleport.
        if (sender instanceof Player p) {
            int cooldown = ess.getCooldown("tp");
            if (cooldown > 0 && ess.getCooldownManager().isOnCooldown("tp", p.getUniqueId())) {
                long remaining = ess.getCooldownManager().getRemainingSeconds("tp", p.getUniqueId());
                plugin.getMessageManager().send(p, "cooldown", Map.of("seconds", String.valueOf(remaining)));
                return true;
            }
            if (cooldown > 0) {
                ess.getCooldownManager().setCooldown("tp", p.getUniqueId(), cooldown);
            }
        }

        target.teleport(toPlayer.getLocation());
        plugin.getMessageManager().send(target, "teleported", Map.of("player", toPlayer.getName()));

        return true;
    }

    /**
     * Treats the arguments as vanilla when any argument is an @ selector or when the last three
     * all pass isCoordinate. For example, "10 64 -5" and "Steve ~ ~1 ~" both match, while "Steve
     * Alex" does not.
     */
    private boolean looksLikeVanillaArgs(String[] args) {
        if (args[0].startsWith("@")) return true;
        if (args.length >= 3) {
            String x = args[args.length - 3], y = args[args.length - 2], z = args[args.length - 1];
            if (isCoordinate(x) && isCoordinate(y) && isCoordinate(z)) return true;
        }
        for (String arg : args) {
            if (arg.startsWith("@")) return true;
        }
        return false;
    }

    /**
     * Any string starting with ~ or ^ counts without checking the rest, and so does anything
     * Double.parseDouble accepts, such as "-5" or "12.5".
     */
    private boolean isCoordinate(String s) {
        if (s.startsWith("~") || s.startsWith("^")) return true;
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
