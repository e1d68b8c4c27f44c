/*
 * Handles the change-password command for a player who is already logged in. After checking that
 * the sender is a player, that two arguments are given and that LoginModule reports a session, it
 * passes the old and new password to LoginModule.changePassword and reports its boolean result.
 */
package com.evratro.commands;

import com.evratro.EvraTro;
import com.evratro.modules.LoginModule;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChangePasswordCommand implements CommandExecutor {

    private final EvraTro plugin;

    public ChangePasswordCommand(EvraTro plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "player-only");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage("Usage: /changepassword <oldpassword> <newpassword>");
            return true;
        }

        LoginModule loginModule = plugin.getLoginModule();
        if (!loginModule.isLoggedIn(player.getUniqueId())) {
            plugin.getMessageManager().send(player, "login-required");
            return true;
        }

        // Arguments after the second are ignored, and a false result reuses the "login-failed"
        // message key rather than a message of its own.
        boolean success = loginModule.changePassword(player, args[0], args[1]);
        if (success) {
            plugin.getMessageManager().send(player, "changepassword-success");
        } else {
            plugin.getMessageManager().send(player, "login-failed");
        }

        return true;
    }
}
