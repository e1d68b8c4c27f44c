/*
 * Dispatches the skin subcommands set, clear and update to SkinModule after the player and
 * permission checks. The subcommand is lower-cased first, so "SET" and "set" behave the same, and
 * anything unrecognised falls through to the usage message.
 */
package com.evratro.commands;

import com.evratro.EvraTro;
import com.evratro.modules.SkinModule;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SkinCommand implements CommandExecutor {

    private final EvraTro plugin;

    public SkinCommand(EvraTro plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "player-only");
            return true;
        }

        if (!player.hasPermission("usc.skin")) {
            plugin.getMessageManager().send(player, "no-permission");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage("Usage: /skin <set <playername>|clear|update>");
            return true;
        }

        SkinModule skinModule = plugin.getSkinModule();

        switch (args[0].toLowerCase()) {
            case "set" -> {
                if (args.length < 2) {
                    player.sendMessage("Usage: /skin set <playername>");
                    return true;
                }
                String targetName = args[1];
                // "skin-fetching" goes out before the fetch starts. The outcome is reported only
                // by whichever of the two callbacks fetchAndApplySkin runs, the first on success
                // and the second on failure, and both name the requested player.
                plugin.getMessageManager().send(player, "skin-fetching");
                skinModule.fetchAndApplySkin(player, targetName,
                        () -> plugin.getMessageManager().send(player, "skin-set", Map.of("player", targetName)),
                        () -> plugin.getMessageManager().send(player, "skin-fetch-failed", Map.of("player", targetName)));
            }
            case "clear" -> {
                // Clear runs without checking for a saved skin, and its confirmation is sent after
                // clearSkin returns.
                skinModule.clearSkin(player);
                plugin.getMessageManager().send(player, "skin-cleared");
            }
            case "update" -> {
                // Update needs a skin record in DataManager; it reapplies that stored skin rather
                // than fetching a new one.
                if (!plugin.getDataManager().hasSkin(player.getUniqueId())) {
                    player.sendMessage(plugin.getMessageManager().colorize("&cYou have no saved skin to update."));
                    return true;
                }
                skinModule.applySavedSkin(player);
                plugin.getMessageManager().send(player, "skin-updated");
            }
            default -> player.sendMessage("Usage: /skin <set <playername>|clear|update>");
        }

        return true;
    }
}
