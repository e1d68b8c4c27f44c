/*
 * Checks that the sender is a player and gave a password, then passes the first argument to
 * LoginModule.register and reports the result by its boolean.
 */
package com.evratro.commands;

import com.evratro.EvraTro;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /register <password> for players with no account yet. Registering logs the player in.
 */
public class RegisterCommand implements CommandExecutor {

    private final EvraTro plugin;

    public RegisterCommand(EvraTro plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "player-only");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage("Usage: /register <password>");
            return true;
        }

        // Only args[0] is used, so any further words are ignored. A false result is reported as an
        // existing account, and AccountTest expects that message for a second /register.
        if (plugin.getLoginModule().register(player, args[0])) {
            plugin.getMessageManager().send(player, "register-success");
        } else {
            plugin.getMessageManager().send(player, "register-already");
        }

        return true;
    }
}
